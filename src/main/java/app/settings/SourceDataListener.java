/*
 * A two-argument listener that receives a source together with its data.
 */
package app.settings;

public interface SourceDataListener<Source, Data> {
  void accept(Source source, Data data);
}
