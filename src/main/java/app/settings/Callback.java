/*
 * A generic single-value consumer, with a nested interface for reporting errors.
 */
package app.settings;

public interface Callback<E> {

  void accept(E value);

  interface ErrorCallback<E> {
    void report(E error);
  }

}
