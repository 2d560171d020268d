package de.zentedor.oeltankschau.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.listeners.FormPosition;
import app.article.AndroidAppUtils;
import app.article.IntentBundle;
import app.res.ids.ColorIds;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;
import app.subpage.SubpageTemplate;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.systembar.SystemBarTint;

// subclass definition
public final class UiSubpageActivity extends SubpageActivity<SubpageTemplate> implements View.OnClickListener
{
    // private constants
    /** Intent key for subpage store. */
    private static final int subpageKey = ResourceIds.subpageExtra;
    
    // UI
    /** Button for leaving the subpage. */
    private View leftButton;
    /** Dynamical headline. */
    private TextView titleView;
    
    
    
    
    // RESOURCES
    @Override
	protected final int getTopLayoutId()
	{
		// Only a top bar layout is supplied, while the middle, left and right ids are 0.
		return FragmentLayouts.topBar;
	}
	/** {@inheritDoc} */
	@Override
	protected int getMiddleLayoutId()
	{
		return 0;
	}
    @Override
	protected final int getLeftLayoutId()
    {
    	return 0;
    }
    @Override
	protected final int getRightLayoutId()
    {
    	return 0;
    }
    /**
     * Status and navigation bars both take colorBackground.
     */
    @Override
    protected final SystemBarTint createSystemBarConfig()
    {
    	// instantiate return value
    	SystemBarTint tConfig = new SystemBarTint();
    	// ask primary use-case color
    	int tColor = ViewUtils.getColor(this, ColorIds.colorBackground);
    	// configure status bar
    	tConfig.getStatusBarColors().setColor(tColor);
    	// configure navigation line
    	tConfig.getNavigationBarColors().setColor(tColor);
    	
    	// return initialized instance
    	return tConfig;
    }
    @Override
	protected final int getBackgroundColor()
    {
    	return ViewUtils.getColor(this, android.R.color.black);
    }
	
	
	
	// CONFIGURATION
	@Override
    protected final boolean allowsDefaultBack()
    {
    	// inspect attached subpage controller
    	SubpageTemplate theSubpage = getSubpage();
    	// return allowance (if any)
    	return (theSubpage == null) || theSubpage.canGoBack();
    }
    /** {@inheritDoc} */
	@Override
	protected final void initViews()
	{
	}
	/** {@inheritDoc} */
	@Override
	protected final void updateSubpageViews(View theTopLayout, View theMiddleLayout, View theLeftLayout, View theRightLayout, SubpageTemplate theSubpage)
	{
    }
	/** {@inheritDoc} */
	@Override
	protected final void bindSubpageViews(View theTopLayout, View theMiddleLayout, View theLeftLayout, View theRightLayout, SubpageTemplate theSubpage)
	{
		// are views present?
		if (theTopLayout != null)
		{
			// lookup ui elements
			leftButton = theTopLayout.findViewById(ResourceIds.btnLeft);
			// The top layout must contain tvTitle, and theSubpage must be non-null, because both
			// are dereferenced without a check.
			titleView = theTopLayout.findViewById(ResourceIds.tvTitle);
			
			// update view contents
			// set headline
			titleView.setText(theSubpage.getHeadline());
			
			// bind actions to ui controls
			ViewUtils.setOnClick(this, leftButton);
			
			// show left button
			ViewUtils.setVisible(leftButton, true);
		}
	}
	/**
	 * The subpage class name comes from the extra written by startWithIntent() or
	 * startForResult(). Null is returned if the extra is missing or instantiation fails, and
	 * attach() runs only on success.
	 */
	@Override
	protected final SubpageTemplate createSubpage(int theStatus, Object theLoadedObject)
	{
		// return value
		SubpageTemplate theSubpage = null;
		// obtain subpage class name
		String theTaskname = getIntentBuilder().getStringOr(subpageKey, null);
		// is subpage data present?
		if ((theTaskname != null) && (theSubpage = AndroidAppUtils.createInstanceByName(SubpageTemplate.class, theTaskname)) != null)
		{
			// attach from context
			theSubpage.attach(this);
		}
		// return initialized subtask
		return theSubpage;
	}
    
    @Override
    public final void onClick(View v)
    {
    	// inspect buttons
    	if (v == leftButton)
    	{
    		// goto previous screen
        	onBackPressed();
    	}
	}
    
    /**
     * Does nothing before bindSubpageViews() has set titleView. The text is set on the UI thread,
     * so callers may be on other threads.
     */
    public final void updateTitle(final String newTitle) // Update View Text
    {
        if (titleView != null)
        {
            runOnUiThread(new Runnable()
            {
                @SuppressLint("SetTextI18n")
                @Override
                public void run()
                {
                    // A null title leaves the text unchanged. Titles over 20 characters are cut to
                    // 16 plus "...", so a 25-character title shows 19 characters, while a
                    // 20-character title is shown whole.
                    if (newTitle != null)
                    {
                        // shorten long titles
                        if (newTitle.length() > 20)
                        {
                            titleView.setText(newTitle.substring(0, 16) + "...");
                        }
                        else
                        {
                            titleView.setText(newTitle);
                        }
                    }
                }
            });
        }
    }

    public final void setButtonVisible(FormPosition buttonPosition, boolean isVisible)
    {
        //Show or hide the button on the given postion
        switch(buttonPosition)
        {
            // Only the left position is handled, and others are ignored. Before binding,
            // leftButton is null and nothing changes.
            case fpLeft:
                //Show or hide the left button
                if (leftButton != null)
                {
                    ViewUtils.setVisible(leftButton, isVisible);
                }
                break;
            default:
                break;
        }
    }
    
    
    // start api
    public static final IntentBundle createIntent(Context aContext)
    {
    	// return created start intent
    	return BaseActivity.createBuilder(aContext, UiSubpageActivity.class);
    }
    private static final void startIntent(Context aContext, IntentBundle aPendingIntent)
    {
        // start activity
        SubpageActivity.startSubpage(aContext, aPendingIntent, 0);
    }
    private static final void startIntentForResult(Activity aContext, IntentBundle aPendingIntent, int aRequestCode)
    {
        // start activity
        SubpageActivity.startSubpageForResult(aContext, aPendingIntent, 0, aRequestCode);
    }
    public static final <SubpageType extends SubpageTemplate> void start(Context aContext, Class<SubpageType> aSubpage)
    {
    	// create start intent
    	IntentBundle theStartIntent = createIntent(aContext);
    	
    	// start
    	startWithIntent(aContext, aSubpage, theStartIntent);
    }
    /**
     * This writes the subpage class name into the given intent, and createSubpage() reads it back.
     * The class must be instantiable by name.
     */
    public static final <SubpageType extends SubpageTemplate> void startWithIntent(Context aContext, Class<SubpageType> aSubpage, IntentBundle theStartIntent)
    {
    	// configure
    	theStartIntent.putString(subpageKey, AndroidAppUtils.getClassName(aSubpage));
    	
    	// start
    	startIntent(aContext, theStartIntent);
    }
    /**
     * Same as startWithIntent(), but started for a result with theRequestCode.
     */
    public static final <SubpageType extends SubpageTemplate> void startForResult(int theRequestCode, Activity aContext, Class<SubpageType> aSubpage, IntentBundle theStartIntent)
    {
    	// configure
    	theStartIntent.putString(subpageKey, AndroidAppUtils.getClassName(aSubpage));
    	
    	// start
    	startIntentForResult(aContext, theStartIntent, theRequestCode);
    }
}
