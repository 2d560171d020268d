/*
 * WheelPicker calls both methods around every tap-driven move, even when the tapped item is
 * already current.
 */
package wheel.widget;

/**
 * Told when a WheelPicker starts moving to another item and when it has settled there.
 */
public interface WheelScrollListener {
	void onScrollStarted(WheelPicker wheel);

	void onScrollFinished(WheelPicker wheel);
}
