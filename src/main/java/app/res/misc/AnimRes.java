/*
 * Pairs enter and exit animation ids for opening, closing, modal and push transitions. Android
 * transition calls such as overridePendingTransition take the enter id first and the exit id
 * second, so each pair must be passed in that order.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Activity transitions of the UI framework (ViewAnimations).
 */
public final class AnimRes
{
	public static final int OPEN_ENTER = R.anim.ui_anim_open_enter;
	public static final int OPEN_EXIT = R.anim.ui_anim_open_exit;
	public static final int CLOSE_ENTER = R.anim.ui_anim_close_enter;
	public static final int CLOSE_EXIT = R.anim.ui_anim_close_exit;
	public static final int MODAL_ENTER = R.anim.ui_anim_modal_enter;
	public static final int MODAL_EXIT = R.anim.ui_anim_modal_exit;
	public static final int PUSH_ENTER = R.anim.ui_anim_push_enter;
	public static final int PUSH_EXIT = R.anim.ui_anim_push_exit;
}
