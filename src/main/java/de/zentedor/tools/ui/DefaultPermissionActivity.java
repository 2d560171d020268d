/*
 * Concrete permission activity whose options launch this same class and which finishes with
 * RESULT_OK whenever nothing is left to request.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.os.Parcel;

public final class DefaultPermissionActivity extends PermissionActivity<DefaultPermissionActivity.DefaultOptions> {
	public static final class DefaultOptions extends Options<DefaultOptions> {
		/**
		 * Used when the options are read back from the launch bundle; it reads fields in the order
		 * Options.writeToParcel writes them.
		 */
		public static final Creator<DefaultOptions> CREATOR = new Creator<DefaultOptions>() {
			@Override
			public final DefaultOptions createFromParcel(final Parcel in) {
				return new DefaultOptions(in);
			}

			@Override
			public final DefaultOptions[] newArray(final int size) {
				return new DefaultOptions[size];
			}
		};

		private DefaultOptions(final Parcel source) {
			super(source);
		}

		public DefaultOptions() {
		}

		@Override
		final Class<? extends PermissionActivity> getTargetClass() {
			return DefaultPermissionActivity.class;
		}
	}

	/**
	 * Reached on an empty permission list, a cancelled request, or when every denied name was
	 * filtered out; each case reports RESULT_OK.
	 */
	@Override
	final void onNothingToRequest() {
		finishWithResult(Activity.RESULT_OK);
	}
}
