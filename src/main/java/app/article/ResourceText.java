/*
 * Parcelable holder of a string resource id that resolves the text through a context on first
 * demand and caches it. Only the id goes into a parcel, so an unpacked copy resolves its text
 * afresh.
 */
package app.article;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import app.util.StringUtils;

public final class ResourceText implements Parcelable {
	public static final Parcelable.Creator<ResourceText>	CREATOR	= new Parcelable.Creator<ResourceText>() {
																		@Override
																		public final ResourceText createFromParcel(Parcel source) {
																			// Reads back the single int that writeToParcel
																			// wrote.
																			int id = ParcelUtils.readIntValue(source);
																			return new ResourceText(id);
																		}

																		@Override
																		public final ResourceText[] newArray(int size) {
																			return new ResourceText[size];
																		}
																	};
	private String											cachedText	= null;
	private final int										resourceId;

	public ResourceText(int id) {
		resourceId = id;
	}

	public final String resolveText(Context context) {
		String text = cachedText;
		if (text != null)
			return text;
		// Without a context, this returns the empty string and caches nothing, so a later call
		// with a context can still resolve the text.
		if (context == null)
			return "";
		return cachedText = StringUtils.getResourceString(context, resourceId);
	}

	public final String getTextFor(AppContext context) {
		return resolveText(context.getAppContext());
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeIntValue(dest, resourceId);
	}
}
