/*
 * Supplies the behaviour shared by the subpage screens: picking a value in a wheel dialog, asking
 * for location permission, opening the checklist part for a page index, and closing with a result
 * code. The wheel round trip ends by passing the returned element to the subclass's
 * onSubpageAction with an empty dialog key.
 */
package app.subpage;

import android.app.Activity;
import android.content.Intent;

import app.ids.RequestCodes;
import app.ui.form.FormElement;
import app.ui.listeners.PageCallbacks;
import app.ui.listeners.ViewBinder;
import app.util.StringUtils;

import de.zentedor.tools.gps.ui.CsGpsDlgActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.SubpageActivity;

public abstract class BaseSubpageScreen extends SubpageTemplate implements PageCallbacks, ViewBinder
{
	protected abstract boolean onSubpageAction(String dialogKey, int sender, FormElement data);

	final void showWheelView(int selIndex, FormElement data)
	{
		if (data != null)
		{
			// Stores the index as a label so that onActivityResult can parse label 0 back into the
			// sender; for example, index 3 is stored as "3" and comes back as 3.
			data.addLabel(selIndex + "");
			CsWheelViewActivity2.startForResultFromRequest(getHost(), RequestCodes.wheelRequest, data, 1);
		}
	}

	@Override
	public final void onCleared()
	{
		SubpageActivity<?> host = getHost();

		CsGpsDlgActivity.requestLocationPermission(host, RequestCodes.gpsDialogRequest.getValue(host), RequestCodes.gpsSettingsRequest.getValue(host));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from other requests, or with any code other than RESULT_OK, are ignored here.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.wheelRequest.getValue(getContext()))
		{
			FormElement element = CsWheelViewActivity2.getModelFromIntent(getContext(), data);

			if (element != null)
			{
				onSubpageAction("", StringUtils.parseInt(element.getLabel(0)), element);
			}
		}
	}

	@Override
	public final void onPageChanged(int selIndex)
	{
		ChecklistPartScreen.openSubpage(getHost(), selIndex);
	}

	@Override
	public final void onDone()
	{
		// Result code that closes the chain of opened subpages
		setResultCode(45063);
		finishActivity();
	}
}
