/*
 * A single-method consumer that accepts one value of type E.
 */
package app.settings;

public interface ValueCallback<E> {
  void accept(E value);
}
