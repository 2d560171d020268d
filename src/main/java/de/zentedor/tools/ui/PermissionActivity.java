/*
 * Transparent activity that asks for a set of runtime permissions described by an Options object
 * carried in its launch bundle. On first creation it may show an explanation dialog (request 4)
 * before the system request (request 1). Denied names that are only excluded are filtered out of
 * the outcome. When no rationale would be shown, a dialog offering the app settings appears
 * (request 2), and returning from settings (request 3) triggers a fresh request. Subclasses decide
 * in onNothingToRequest what success means.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.base.DefaultValues;
import app.res.misc.IdRes;
import app.article.ActivityDocument;
import app.article.IntentBundle;
import app.article.ParcelUtils;
import app.article.PermissionUtils;
import app.article.PermissionUtils.Permission;
import app.util.CollectionUtils;
import app.util.IntentLauncher;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.fragment.ActivityResultData;
import de.zentedor.tools.ui.fragment.ActivityStarter;
import de.zentedor.tools.ui.fragment.ActivityStarters;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

abstract class PermissionActivity<OptionsType extends PermissionActivity.Options<?>> extends TransparentDelegate {
	/**
	 * SubType is the concrete subclass that include returns, so calls can be chained.
	 */
	abstract static class Options<SubType extends Options<?>> implements Parcelable, ActivityStarter {
		private final EnumSet<Permission> required;
		private final EnumSet<Permission> excluded;
		private int themeId;
		private int dialogStyle;
		private int themeStyle;
		private Integer messageRes;

		protected Options() {
			required = EnumSet.noneOf(Permission.class);
			excluded = EnumSet.noneOf(Permission.class);
			themeId = 0;
			dialogStyle = 0;
			themeStyle = 0;
			messageRes = null;
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing either method
		 * requires changing the other.
		 */
		Options(final Parcel source) {
			required = ParcelUtils.readEnumSetOrDefault(source, Permission.class);
			excluded = ParcelUtils.readEnumSetOrDefault(source, Permission.class);
			themeId = ParcelUtils.readIntValue(source);
			dialogStyle = ParcelUtils.readIntValue(source);
			themeStyle = ParcelUtils.readIntValue(source);
			messageRes = ParcelUtils.readIntegerNullable(source);
		}

		/**
		 * Compares each permission's platform name with the given one through equalsNullSafe, so a
		 * null name is not dereferenced here.
		 */
		private static final boolean matchesAny(final EnumSet<Permission> set, final String name) {
			for (final Permission permission : set) {
				if (StringUtils.equalsNullSafe(permission.getPermissionName(), name)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public final void start(final Activity starter, final int requestFlag, final ActivityResultData callback) {
			startRequestFor(starter, requestFlag, buildRequest(starter), callback);
		}

		/**
		 * @param extra
		 *            additional required permissions
		 * @return {@code this}
		 */
		@SuppressWarnings("unchecked")
		public final SubType include(final EnumSet<Permission> extra) {
			// Adding to required and removing from excluded keeps both sets disjoint for anything
			// added through this method.
			required.addAll(extra);
			excluded.removeAll(extra);
			return (SubType) this;
		}

		final IntentBundle buildRequest(final Context context) {
			final IntentBundle builder = createLaunchRequest(context, getTargetClass());
			// The options put themselves into the bundle so the target's onCreate2 can read them
			// back under optionsKey.
			builder.putParcelable(optionsKey, this);
			return builder;
		}

		/**
		 * Removes the names that match an excluded permission but no required one.
		 */
		final void filterPermissions(final List<String> value) {
			// With no exclusions nothing is removed. Example: value [A, B] with excluded {A} and
			// no required: A is removed, i stays 0 while size drops to 1, then B is checked and
			// kept.
			if (!excluded.isEmpty()) {
				int i = 0;
				int size = value.size();
				while (i < size) {
					final String current = value.get(i);
					if (matchesAny(excluded, current) && !matchesAny(required, current)) {
						// The index is not advanced after a removal because the next element
						// shifts into slot i.
						value.remove(i);
						--size;
					} else {
						i++;
					}
				}
			}
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		final int getDialogStyle() {
			return (themeStyle == 0 ? DefaultValues.DEFAULT_THEME_STYLE : themeStyle);
		}

		final int getThemeStyle() {
			return (dialogStyle == 0 ? DefaultValues.DEFAULT_DIALOG_STYLE : dialogStyle);
		}

		final int getMessageRes() {
			// Only null falls back to the default; an explicit zero is kept, which
			// requestPermissions treats as no message.
			return (messageRes == null ? DefaultValues.DEFAULT_MESSAGE_RES : messageRes);
		}

		public final List<PermissionGroupInfo> getPermissionGroups(final Activity activity) {
			return PermissionUtils.getPermissionGroups(activity, required, excluded);
		}

		abstract Class<? extends PermissionActivity> getTargetClass();

		final int getThemeId() {
			return (themeId == 0 ? DefaultValues.DEFAULT_THEME_ID : themeId);
		}

		/**
		 * Starts this activity
		 */
		public final void launch(final Activity context, final int reqCode) {
			ActivityStarters.start(this, context, reqCode);
		}

		final List<Permission> getAllPermissions() {
			// Required permissions come first, then excluded ones; both are requested, and the
			// excluded set only matters when denied results are filtered.
			final List<Permission> permissions = new ArrayList<>(required.size() + excluded.size());
			permissions.addAll(required);
			permissions.addAll(excluded);
			return permissions;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			ParcelUtils.writeEnumSet(dest, required);
			ParcelUtils.writeEnumSet(dest, excluded);
			ParcelUtils.writeIntValue(dest, themeId);
			ParcelUtils.writeIntValue(dest, dialogStyle);
			ParcelUtils.writeIntValue(dest, themeStyle);
			ParcelUtils.writeIntegerNullable(dest, messageRes);
		}
	}

	private static final int optionsKey = IdRes.OPTIONS;
	/**
	 * Read from the launch bundle in onCreate2 and null before that.
	 */
	OptionsType options = null;

	/**
	 * With the flag set, a non-empty message plus at least one permission group shows an
	 * explanatory dialog first and returns, its answer arriving as request 4; otherwise the system
	 * request starts directly as request 1.
	 */
	private final void requestPermissions(final boolean permissions) {
		final List<Permission> list = options.getAllPermissions();
		if (list.isEmpty()) {
			onNothingToRequest();
		} else {
			if (permissions) {
				final int messageRes = options.getMessageRes();
				// Both a zero resource id and a resource that resolves to "" skip the explanatory
				// dialog.
				if (StringUtils.isNotEmpty(messageRes == 0 ? null : getStringOrEmpty(messageRes))) {
					final List<PermissionGroupInfo> groups = options.getPermissionGroups(getActivity());
					if (!CollectionUtils.isNullOrEmpty(groups)) {
						final DialogDelegate dialog = PermissionUtils.createPermissionDialog(getContext(), groups, options.getThemeId(), messageRes, DefaultValues.DEFAULT_GROUPS_DIALOG_STYLE);
						if (dialog != null) {
							dialog.showForResult(getActivity(), 4, DialogResult.noValues);
							return;
						}
					}
				}
			}
			startPermissionRequest(1, list);
		}
	}

	@Override
	protected boolean onActivityResult2(final int requestCode, final int resultCode, final ActionData data) {
		// Codes 4, 2 and 3 belong to the explanatory dialog, the settings offer dialog and the
		// return from app settings respectively.
		switch (requestCode) {
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				requestPermissions(false);
			} else {
				finishActivity();
			}
			return true;
		case 3:
			// Any return from settings leads to a new request, this time without the explanatory
			// dialog.
			requestPermissions(false);
			return true;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				BaseActivity.startActivityForResultSafely(getActivity(), 3, IntentLauncher.createAppSettingsIntent(getContext(), false));
			} else {
				finishActivity();
			}
			return true;
		}
		return super.onActivityResult2(requestCode, resultCode, data);
	}

	@Override
	protected final void onCreate2(final ActivityDocument document) {
		super.onCreate2(document);
		// Options are read on every creation, but the request only starts when there is no saved
		// document, so recreation does not ask a second time.
		options = getLaunchParams().getParcelable(optionsKey);
		if (document == null) {
			requestPermissions(true);
		}
	}

	/**
	 * called if no upcoming permission request is required
	 */
	abstract void onNothingToRequest();

	@Override
	public final boolean onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, final boolean cancelled, final boolean denied) {
		switch (requestCode) {
		case 1:
			// A cancelled request counts as nothing left to request, not as a failure.
			if (cancelled) {
				onNothingToRequest();
			} else {
				if (denied) {
					PermissionUtils.showDeniedResults(getActivity(), permissions, grantResults);
					finishActivity();
				} else {
					final List<String> result = PermissionUtils.getDeniedPermissions(permissions, grantResults);
					// A null list is treated like an outright denial: the results are shown and
					// the activity finishes.
					if (result == null) {
						PermissionUtils.showDeniedResults(getActivity(), permissions, grantResults);
						finishActivity();
					} else {
						// Denied names that are only excluded are dropped; if none remain, the
						// request counts as complete.
						options.filterPermissions(result);
						if (result.isEmpty()) {
							onNothingToRequest();
						} else {
							// When a rationale would be shown the activity just finishes;
							// otherwise it offers the settings dialog as request 2, or reports
							// access denied if no dialog could be built.
							if (!PermissionUtils.shouldShowRationale(getActivity(), result)) {
								final DialogDelegate dialog = PermissionUtils.createDialogForPermissions(getContext(), result, options.getThemeId(), options.getThemeStyle(), options.getDialogStyle());
								if (dialog != null) {
									dialog.showForResult(getActivity(), 2, DialogResult.noValues);
								} else {
									PermissionUtils.showAccessDenied(getActivity(), result);
									finishActivity();
								}
							} else {
								finishActivity();
							}
						}
					}
				}
			}
			return true;
		}
		return super.onPermissionsResult(requestCode, permissions, grantResults, cancelled, denied);
	}
}
