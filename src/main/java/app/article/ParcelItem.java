/*
 * Parcelable record that pairs a string key and a DeliveryInfo with three optional attached
 * objects and a version number. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order (key, version, info, then the three attachments), and CREATOR, readList
 * and writeList build on that pair. parseKeyParts turns a key into a storage location, sub path
 * and bare name held in the DeliveryInfo.
 */
package app.article;

import android.os.Parcel;
import android.os.Parcelable;

import net.jalvovia.body.RequestBody;
import net.jalvovia.body.UrlAppender;
import net.ixleza.ConnectionCallback;
import app.util.StringUtils;
import app.settings.StorageLocation;

import java.util.ArrayList;
import java.util.List;

public final class ParcelItem implements Parcelable
{
	private final DeliveryInfo info;

	private String key = null;

	private UrlAppender dataA = null;

	private RequestBody dataB = null;

	private ConnectionCallback dataC = null;

	/**
	 * Stays 0 for items built with the public constructor; only the Parcel constructor assigns it,
	 * so isVersioned is true only for parceled data carrying 1 or more.
	 */
	private int version = 0;

	public ParcelItem()
	{
		info = new DeliveryInfo();
	}

	private ParcelItem(Parcel source)
	{
		key = source.readString();
		version = source.readInt();

		info = new DeliveryInfo(source);

		// Each attachment was written as a nullable parcelable, so any of the three may come back
		// null.
		dataA = (UrlAppender) ParcelUtils.readNamedParcelable(source);
		dataB = (RequestBody) ParcelUtils.readNamedParcelable(source);
		dataC = (ConnectionCallback) ParcelUtils.readNamedParcelable(source);
	}

	public static final ArrayList<ParcelItem> readList(Parcel source)
	{
		return ParcelUtils.readTypedArrayListOrEmpty(source, CREATOR);
	}

	public static final void writeList(Parcel destination, List<ParcelItem> list)
	{
		ParcelUtils.writeTypedList(destination, list);
	}

	public final ParcelItem checkValid()
	{
		// Returns this only when the key is non-empty and the info has a subtitle, otherwise null,
		// so callers can chain or filter in one expression.
		return ((StringUtils.isNotEmpty(key) == true && info.hasSubtitle() == true) ? this : null);
	}

	public final DeliveryInfo getInfo()
	{
		return info;
	}

	public UrlAppender getDataA()
	{
		return dataA;
	}

	public RequestBody getDataB()
	{
		return dataB;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public ConnectionCallback getDataC()
	{
		return dataC;
	}

	public final String getKey()
	{
		return key;
	}

	public final boolean hasKey()
	{
		return (StringUtils.isNotEmpty(key) == true);
	}

	public final boolean isVersioned()
	{
		return (version >= 1);
	}

	public final ParcelItem setKey(String key)
	{
		this.key = key;
		return this;
	}

	public final ParcelItem parseKeyParts(String key, StorageLocation storageLocation, String possibleSubPath_name_opt, boolean expectSeparator, String wrapperClassName_opt)
	{
		setKey(key);

		String path = null;

		try
		{
			// If building the path throws, the error is logged and path stays null, which leaves
			// both subPath and nakedName null below.
			path = (key == null ? null : FileUtils.buildSafePath(key, possibleSubPath_name_opt, true, expectSeparator, wrapperClassName_opt));
		}
		catch(Exception e)
		{
			ParserDebug.logError(this, e, true);
		}

		int lastSepPos = (path == null ? -1 : path.lastIndexOf(FileUtils.separatorChar));
		String subPath = null;
		String nakedName = path;

		// Splits at the last separator: for "dir", separator, "file" the sub path is "dir" and the
		// bare name "file"; with no separator subPath stays null and nakedName is the whole path.
		if (lastSepPos >= 0)
		{
			subPath  = path.substring(0, lastSepPos);
			nakedName = path.substring(lastSepPos + 1);
		}

		getInfo().update(storageLocation, subPath, nakedName);

		return this;
	}

	public final ParcelItem parseKeyShort(String key, StorageLocation storageLocation, boolean expectSeparator, String wrapperClassName_opt)
	{
		return parseKeyParts(key, storageLocation, null, expectSeparator, wrapperClassName_opt);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(key);
		dest.writeInt(version);

		info.writeToParcel(dest, flags);

		ParcelUtils.writeNullableParcelable(dest, AndroidAppUtils.cast(dataA, Parcelable.class));
		ParcelUtils.writeNullableParcelable(dest, AndroidAppUtils.cast(dataB, Parcelable.class));
		ParcelUtils.writeNullableParcelable(dest, AndroidAppUtils.cast(dataC, Parcelable.class));
	}

	public static final Parcelable.Creator<ParcelItem> CREATOR =
	new Parcelable.Creator<ParcelItem>()
	{
		@Override
		public final ParcelItem createFromParcel(Parcel source)
		{
			return new ParcelItem(source);
		}

		@Override
		public final ParcelItem[] newArray(int size)
		{
			return new ParcelItem[size];
		}
	};
}
