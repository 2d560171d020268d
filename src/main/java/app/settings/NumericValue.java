/*
 * Stores one Number that can be read as an int or as a boolean. Booleans are written as 1 or 0 and
 * read as byteValue() != 0, so a stored 256 reads as false. The no-argument constructor stores 0.
 */
package app.settings;

public class NumericValue {
  private Number value;

  public NumericValue() {
    setValue(0);
  }

  public NumericValue(Number value) {
    setValue(value);
  }

  public NumericValue(boolean value) {
    setBooleanValue(value);
  }

  public final boolean getBooleanValue() {
    return value.byteValue() != 0;
  }

  public final int getIntValue() {
    return value.intValue();
  }

  public final void setValue(Number value) {
    this.value = value;
  }

  public final void setBooleanValue(boolean value) {
    setValue(value ? 1 : 0);
  }

}
