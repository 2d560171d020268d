/*
 * Unchecked exception plus static guards that throw it when a value is null, a string is null or
 * empty, a view is missing, or a permission check fails; each guard returns normally when its
 * condition holds.
 */
package de.zentedor.tools.ui.fragment;

import app.article.PermissionUtils;

public final class DialogDelegate extends RuntimeException
{
	// ===========================================================
    // Constructor
    // ===========================================================

	public DialogDelegate(String s_message)
	{
		super(s_message);
	}

	// ===========================================================
    // Static
    // ===========================================================

	public static final void requireNonNull(Object value)
	{
		if (value == null)
			throw new DialogDelegate("object is undefined!");
	}

	public static final void requireNotEmpty(String value)
	{
		// Null and empty strings get different messages, so the failing case can be told apart.
		if (value != null)
		{
			if (value. isEmpty())
				throw new DialogDelegate("string is empty!");
		}
		else
			throw new DialogDelegate("object is undefined!");
	}

	/**
	 * Returns its argument so the check can sit inside an expression.
	 */
	public static final <E> E requireNonNullValue(E value)
	{
		DialogDelegate.requireNonNull(value);
		return value;
	}

	public static final void requirePermission(android.content.Context context, PermissionUtils.Permission permission)
	{
		// A null permission is skipped rather than rejected.
		if ((permission != null) && !PermissionUtils.checkPermission(context, permission, false))
			throw new DialogDelegate("Access denied: " + permission.getLabel(context));
	}

	public static final void requirePermissions(android.content.Context context, java.util.EnumSet<PermissionUtils.Permission> permissions)
	{
		// A null set passes. Otherwise the first denied permission in the EnumSet's natural enum
		// order throws and ends the loop.
		if (permissions != null)
		{
		    java.util.Iterator <PermissionUtils.Permission> iter = permissions.iterator();
		    while (iter.hasNext())
		    {
		    	DialogDelegate.requirePermission(context, iter.next());
			}
		}
	}

	public static final void requireView(android.view.View view, int resId)
	{
		if (view == null)
			throw new DialogDelegate("id not found: ");
	}
}
