/*
 * Base for headless fragments that survive activity recreation. onCreate always calls
 * setRetainInstance(true), and because it and onCreateView are final, subclasses cannot opt out or
 * supply a view. FragmentStack sets the attached flag and calls notifyActivityFinish, which
 * forwards to the subclass's onActivityFinish. The lifecycle overrides only add debug logging when
 * ParserDebug.debug is set.
 */
package app.fragment.retained;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.article.ParserDebug;

public abstract class RetainedFragment extends Fragment {
	/**
	 * Package-private; set by FragmentStack.Entry and checked during restore.
	 */
	boolean attached = false;

    final void notifyActivityFinish() {
        if (ParserDebug.debug) ParserDebug.logDebug(this, "activityFinish");
        onActivityFinish();
    }

    protected abstract void onActivityFinish();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ParserDebug.debug) ParserDebug.logDebug(this, "onActivityCreated");
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (ParserDebug.debug) ParserDebug.logDebug(this, "onAttach(Activity)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (ParserDebug.debug) ParserDebug.logDebug(this, "onAttach(Context)");
    }
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		if (ParserDebug.debug) ParserDebug.logDebug(this, "onCreate");
	}
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The platform Fragment default returns null, so these fragments never have a view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public void onDetach() {
	    if (ParserDebug.debug) ParserDebug.logDebug(this, "onDetach");
        super.onDetach();
    }
	
}
