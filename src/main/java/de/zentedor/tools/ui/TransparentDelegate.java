/*
 * Base for delegates hosted in a transparent activity that leaves no history entry and uses the
 * default system bar tint; createLaunchRequest builds a launch bundle aimed at the given delegate
 * class.
 */
package de.zentedor.tools.ui;

import android.content.Context;

import app.article.IntentBundle;
import de.zentedor.tools.ui.systembar.SystemBarTint;

public abstract class TransparentDelegate extends ActivityDelegate {
	protected static final IntentBundle createLaunchRequest(final Context context, final Class<? extends TransparentDelegate> clazz) {
		return CsReflectedActivity.SimpleActivity.OsTransparent.createIntent(context, clazz);
	}

	@Override
	protected final boolean isNoHistory() {
		return true;
	}

	@Override
	protected final boolean isTransparent() {
		return true;
	}

	@Override
	protected final SystemBarTint getStyle() {
		return SystemBarTint.createDefault();
	}
}
