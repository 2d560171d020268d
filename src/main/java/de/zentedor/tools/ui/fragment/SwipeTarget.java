/*
 * Reports a touch slop and edge size; SwipeListener adds start, move, end and cancel events with
 * the icon view, offset dx and an edge flag.
 */
package de.zentedor.tools.ui.fragment;

import android.view.View;

public interface SwipeTarget
{
	int getTouchSlop();

	int getEdgeSize();

	interface SwipeListener extends SwipeTarget
	{
		boolean onSwipeStart(View icon, boolean edge);

		boolean onSwipeMove(View icon, int dx, boolean edge);

		boolean onSwipeEnd(View icon, int dx, boolean edge);

		boolean onSwipeCancel(View icon, boolean edge);
	}
}
