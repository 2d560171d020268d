/*
 * Receives a permission request's code, permissions, grant results and complete flag, and returns
 * a boolean.
 */
package de.zentedor.tools.ui.fragment;

import de.zentedor.tools.ui.BaseActivity;

public interface PermissionResultListener
{
	boolean onPermissionResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults, boolean complete);
}
