/*
 * Wraps an android Intent as an IntentBundle so it can be passed wherever an IntentBundle is
 * expected. The factories differ only in where the Intent and class loader come from: fromIntent
 * uses the context's loader, wrap sets none, and create starts from a new empty Intent. A null
 * Intent gives null.
 */
package de.zentedor.tools.ui.fragment;

public final class ActionData extends app.article.IntentBundle
{
	// ===========================================================
    // Constructor
    // ===========================================================

	private ActionData(android.content.Intent intent, ClassLoader loader)
	{
		super(null, intent);

		// A loader is set only when one is given, so wrap and create leave class loader setup to
		// the superclass.
		if (loader != null)
			setClassLoader2(loader);
	}

	// ===========================================================
    // Static
    // ===========================================================

	public static final ActionData fromIntent(android.content.Context context, android.content.Intent intent)
	{
		return (intent != null) ?
			   new ActionData(intent, (context != null) ? context. getClassLoader() : null) :
			   null;
	}

	public static final ActionData create()
	{
		return new ActionData(new android.content.Intent(), null);
	}

	public static final ActionData wrap(android.content.Intent intent)
	{
		return (intent != null) ? new ActionData(intent, null) : null;
	}

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public final android.content.Intent getIntentOrNull()
    {
    	return getIntent();
    }

    protected android.content.Intent getIntent()
    {
    	// The superclass holds the Intent as its bundle object, so getIntentOrNull and getIntent
    	// both return that same Intent.
    	return getBundle();
    }
}
