/*
 * Holds one float that can be read and replaced after it is created.
 */
package app.settings;

public final class MutableFloat {

  private float value;

  public MutableFloat(float value) {
    this.value = value;
  }

  public final float getValue() {
    return value;
  }

  public final void setValue(float value) {
    this.value = value;
  }

}
