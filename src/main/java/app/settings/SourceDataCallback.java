/*
 * A two-argument callback that receives a source together with its data.
 */
package app.settings;

public interface SourceDataCallback<SourceType, DataType> {
  void accept(SourceType source, DataType data);
}
