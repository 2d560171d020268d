/*
 * Parcelable result payload that carries its own Bundle plus a list of accepted request codes, and
 * is stored inside an IntentBundle under one fixed key. attachTo puts it into a bundle; fromBundle
 * and fromAction read it back and give it the context's class loader. resolveAction attaches it to
 * an action only when the request code matches. writeToParcel and CREATOR must write and read the
 * Bundle first and the code array second, in that order.
 */
package de.zentedor.tools.ui.fragment;

import app.res.misc.IdRes;
import app.article.IntentBundle;

public final class ActivityResultData extends app.article.BundleState implements android.os.Parcelable
{
    // ===========================================================
    // Static
    // ===========================================================

	private static final int RESULT_KEY = IdRes. pRequest;

	/**
	 * An empty code list makes matches accept every request code.
	 */
	public static final int[] NO_CODES = new int[] { };

    // ===========================================================
    // Constructor
    // ===========================================================

    public ActivityResultData(int requestCode)
	{
		this(new int[] { requestCode });
	}

	public ActivityResultData(int[] codes)
	{
		this.codes = codes;
	}

	private ActivityResultData(android.os.Bundle src, int[] codes)
	{
		super(src);
		this.codes = codes;
	}

    // ===========================================================
    // Static
    // ===========================================================

    public static final ActivityResultData fromBundle(android.content.Context context, IntentBundle intentBundle)
	{
		// context is dereferenced whenever intentBundle is non-null, so it must not be null in
		// that case.
		return (intentBundle != null) ?
			   ActivityResultData.fromBundleWithLoader(context. getClassLoader(), intentBundle) :
			   null;
	}

    public static final ActivityResultData fromAction(android.content.Context context, ActionData action)
	{
		return (action != null) ?
			   ActivityResultData.fromBundleWithLoader(context. getClassLoader(), action) :
			   null;
	}

	private static final ActivityResultData fromBundleWithLoader(ClassLoader classLoader, IntentBundle intentBundle)
	{
		// The entry under RESULT_KEY is cast to ActivityResultData; when the lookup gives null,
		// null is returned without setting a loader.
		ActivityResultData result = (ActivityResultData) intentBundle. getParcelable(ActivityResultData.RESULT_KEY);
		if (result != null)
			result. setClassLoader2(classLoader);

		return result;
	}

	public static final android.os.Parcelable.Creator <ActivityResultData> CREATOR = new android.os.Parcelable.Creator <ActivityResultData>()
	{
		public ActivityResultData createFromParcel(android.os.Parcel data)
		{
			// Reads in the same order writeToParcel writes: the Bundle first, then the int array.
			android.os.Bundle src = new android.os.Bundle();
			src. readFromParcel(data);
			int[] codes = app.article.ParcelUtils.readIntArrayCopy(data);
			return new ActivityResultData(src, codes);
		}

		public ActivityResultData[] newArray(int size)
		{
			return new ActivityResultData[size];
		}
	};

    // ===========================================================
    // Interned members
    // ===========================================================

	private final int[] codes;

    // ===========================================================
    // Methods
    // ===========================================================

	private final ActionData createAction(android.content.Context context, int requestCode)
	{
		// Returns a fresh action holding this result when the code matches, otherwise null.
		if (matches(requestCode))
		{
			ActionData action = ActionData.create();
			attachTo(action);
			return action;
		}
		else
			return null;
	}

	private final boolean matches(int requestCode)
	{
		// Example: codes {5, 7} accept 7 and reject 3, while NO_CODES accepts any code.
		if (codes. length == 0)
			return true;
		else
			for (int code: codes)
			{
				if (code == requestCode)
					return true;
			}

		return false;
	}

	public final ActionData resolveAction(android.content.Context context, int requestCode, ActionData action)
	{
		// A given action is always returned, with this result attached only on a match; without
		// one, a new action is created, or null is returned when the code does not match.
		if (action != null)
		{
			if (matches(requestCode))
				attachTo(action);

			return action;
		}
		else
			return createAction(context, requestCode);
	}

	public final void attachTo(IntentBundle intentBundle)
	{
		intentBundle. putParcelable(ActivityResultData.RESULT_KEY, this);
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(android.os.Parcel dest, int flags)
	{
		// Bundle first, then codes; CREATOR depends on this order.
		getBundle(). writeToParcel(dest, flags);
		app.article.ParcelUtils.writeIntArrayValue(dest, codes);
	}
}
