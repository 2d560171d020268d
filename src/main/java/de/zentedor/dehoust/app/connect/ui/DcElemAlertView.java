/*
 * Builds a vertical box on a pale red background. A header row holds the previous arrow, the dark
 * red title, the next arrow and an X button, and the black info text sits below it. The view keeps
 * no alarm list of its own. Callers supply the texts, decide which buttons are visible, and attach
 * the click listeners for stepping through alarms and quitting them.
 */
package de.zentedor.dehoust.app.connect.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The alarm box of the device overview: a title with arrows to the previous and next alarm and a button that
 * quits the alarm, and the alarm's text below.
 */
public final class DcElemAlertView extends LinearLayout {

	private final TextView titleView;
	private final TextView infoView;
	private final Button prev;
	private final Button next;
	private final Button quit;

	public DcElemAlertView(final Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(255, 235, 235));
		final LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		prev = new Button(context);
		prev.setText("<");
		titleView = new TextView(context);
		titleView.setTextColor(Color.rgb(180, 0, 0));
		next = new Button(context);
		next.setText(">");
		quit = new Button(context);
		quit.setText("X");
		header.addView(prev);
		// Width 0 with weight 1 lets the title fill the row between the previous arrow and the
		// right-hand buttons.
		header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(next);
		header.addView(quit);
		infoView = new TextView(context);
		infoView.setTextColor(Color.BLACK);
		addView(header);
		addView(infoView);
	}

	public final void setTitle(final String title) {
		titleView.setText(title);
	}

	public final void setInfo(final String info) {
		infoView.setText(info);
	}

	public final void setArrowVisibility(final boolean visible) {
		// GONE rather than INVISIBLE, so hidden arrows give their space to the title; both arrows
		// are always shown or hidden together.
		prev.setVisibility(visible ? View.VISIBLE : View.GONE);
		next.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setBtnXVisibility(final boolean visible) {
		// Also GONE when hidden, so the X button takes no room.
		quit.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setQuitListener(final View.OnClickListener listener) {
		// Replaces any earlier listener; passing null leaves the button with no click action.
		quit.setOnClickListener(listener);
	}

	public final void setNextListener(final View.OnClickListener listener) {
		next.setOnClickListener(listener);
	}

	public final void setPrevListener(final View.OnClickListener listener) {
		prev.setOnClickListener(listener);
	}
}
