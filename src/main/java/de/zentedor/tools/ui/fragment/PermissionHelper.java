/*
 * Filters a permission set down to those the activity does not hold, and sends them in one request
 * with request code 0.
 */
package de.zentedor.tools.ui.fragment;

import android.content.Context;

import app.article.PermissionUtils;
import app.article.PermissionUtils.Permission;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Asks for the permissions of a set that are not granted yet.
 */
public final class PermissionHelper
{
	/**
	 * Requests the missing permissions from the context's activity; nothing happens when all are
	 * granted or the context has no BaseActivity.
	 */
	public static final void requestAll(Context context, EnumSet<Permission> permissions)
	{
		final BaseActivity activity = ViewUtils.findCompatActivity(context);
		if ((activity == null) || (permissions == null))
			return;
		// Collecting first means one request covers every missing permission; EnumSet iterates in
		// enum order, so the list keeps that order.
		final List<Permission> missing = new ArrayList<Permission>();
		for (final Permission permission : permissions)
		{
			if (!PermissionUtils.checkPermission(activity, permission, false))
				missing.add(permission);
		}
		// An empty or fully granted set sends no request.
		if (!missing.isEmpty())
			PermissionUtils.requestPermissionList(activity, 0, missing);
	}
}
