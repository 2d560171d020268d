package app.subpage;

import android.content.Context;
import android.webkit.WebView;

import app.article.IntentBundle;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.settings.WebContentType;
import app.util.LinkOpener;
import app.util.StringUtils;

import de.zentedor.oeltankschau.ui.activity.UiSubpageActivity;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;

/**
 * This class is the fragment of a website.
 */
public final class WebSubpageFragment extends SubpageTemplate
{
	/**
	 * The same key is written in launch and read back in attach.
	 */
	private static final int extraKey = ResourceIds.extraKey;
	
	/**
	 * This method opens the subpage with the URL taken from
	 * the given string resource.
	 */
	public static final void launch(
		// the context
		Context context,
		// the resource ID of the URL
		int urlResId)
	{
		IntentBundle bundle = UiSubpageActivity.createIntent(context);
		// The URL is resolved to text here, so attach reads a plain string rather than a resource
		// ID.
		bundle.putString(extraKey, StringUtils.getResourceString(context, urlResId));
		
		UiSubpageActivity.startWithIntent(context, WebSubpageFragment.class, bundle);
	}
	
	// the URL of the website
	private String url = null;
	
	// the web view
	private WebView webView;
	
	// the tool bar
	private CsClElemToolBarView toolBar;
	
	@Override
	protected final int getLayoutResId()
	{
		return FragmentLayouts.webSubpage;
	}
	
	@Override
	public final void attach(SubpageActivity<?> parentActivity)
	{
		// Invoke the super method
		super.attach(parentActivity);
		
		// Read extras
		IntentBundle b = parentActivity.getIntentBuilder();
		// url stays null if the intent carries no such extra.
		url = b.getString(extraKey);
	}
	
	@Override
	protected final void onContentCreated()
	{
		// Invoke the super method
		super.onContentCreated();
		
		// Configure web view
		LinkOpener wc = new LinkOpener();
		// The patterns are read as a string array from the resource behind
		// DrawableIds.backgroundDrawable.
		wc.setSubpageType(this).setPatterns(StringUtils.getStringArrayResource(getContext(), DrawableIds.backgroundDrawable));
		ViewUtils.configureWebView(wc, webView, null);
		// Needs webView from bindViews and url from attach to be set by now.
		ViewUtils.loadContent(wc, webView, url, WebContentType.webUrl);
	}
	
	@Override
	protected final void onContentResumed()
	{
		
	}
	
	@Override
	protected final void bindViews()
	{
		webView = findWebView(ResourceIds.webView);
		toolBar = (CsClElemToolBarView) find(ResourceIds.toolBar);
		
		// Styling is skipped when the layout has no tool bar.
		if (toolBar != null)
		{
			toolBar.setBackgroundColor(ViewUtils.getColor(getContext(), ColorIds.colorBackground));
			toolBar.setTexts(null, null, null);
		}
	}
	
	@Override
	public final boolean canGoBack() { return false; }
	
	@Override
	public final boolean allowsBackground()
	{
		// While the web view has history, one step back is taken there and true is returned; only
		// without history does the parent decide.
		if (webView != null && webView.canGoBack() )
		{
			webView.goBack();
			
			return true;
		}
		else
			return super.allowsBackground();
	}
	
	@Override
	public final String getHeadline() { return null; }
}
