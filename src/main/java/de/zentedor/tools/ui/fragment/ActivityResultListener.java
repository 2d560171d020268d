/*
 * Callback interface that receives an activity result along with the BaseActivity that got it.
 */
package de.zentedor.tools.ui.fragment;

import android.content.Intent;

import de.zentedor.tools.ui.BaseActivity;

public interface ActivityResultListener
{
	void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);
}
