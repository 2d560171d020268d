/*
 * Adapts the base subpage type's hooks to three simpler ones: onEvent runs onContentCreated,
 * onAsyncEvent runs bindViews and onLoad runs onContentResumed, each ignoring its event id and
 * parameter. The adapted hooks are final, so subclasses implement only the new methods. The
 * helpers here reach the host activity to set the title and the panel button.
 */
package app.subpage;

import app.ui.listeners.FormPosition;
import app.util.StringUtils;

import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsSubpageType;

public abstract class SubpageTemplate extends CsSubpageType
{
	@Override
	protected final void onEvent(int eventId, Object param)
	{
		onContentCreated();
	}

	@Override
	protected final void onAsyncEvent(int eventId, Object param)
	{
		bindViews();
	}

	@Override
	protected final void onLoad(Object param)
	{
		onContentResumed();
	}

	protected void onContentCreated()
	{
		// Default implementation does nothing
	}

	protected abstract void onContentResumed();

	protected abstract void bindViews();

	final void setHeadline(String headline)
	{
		final UiSubpageActivity host = (UiSubpageActivity)getHost();

		if (host != null)
		{
			// The headline goes through StringUtils.truncate with a limit of 21 before it becomes
			// the title.
			host.updateTitle(StringUtils.truncate(headline, 21, true));
		}
	}

	final void setPanelDock(FormPosition panelDock, boolean visible)
	{
		final UiSubpageActivity host = (UiSubpageActivity)getHost();

		if (host != null)
		{
			host.setButtonVisible(panelDock, visible);
		}
	}

	public boolean canGoBack()
	{
		return true;
	}

	public abstract String getHeadline();
}
