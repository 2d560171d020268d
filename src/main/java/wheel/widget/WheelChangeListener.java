/*
 * oldValue and newValue are item indexes, passed after the wheel's current item has already
 * changed.
 */
package wheel.widget;

/**
 * Told when the current item of a WheelPicker changes.
 */
public interface WheelChangeListener {
	void onValueChanged(WheelPicker wheel, int oldValue, int newValue);
}
