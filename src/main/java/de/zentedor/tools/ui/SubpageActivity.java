/*
 * Hosts one replaceable subpage object inside a fixed screen made of top, middle, left and right
 * areas, a content container, a progress bar and a status text. restoreState builds the screen,
 * fills the four areas from layout ids the subclass supplies, then loads the subpage whose type id
 * was stored in the launching intent. showSubpage cancels the current subpage, shows the loading
 * state, then creates, binds and starts the new one on the UI thread. The subpage later reports
 * back through onFinished, which inserts its content view and hides the loading state. Lifecycle,
 * menu, back and result callbacks are forwarded to the current subpage, several of them only after
 * it reports its event as dispatched.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.article.ActivityDocument;
import app.article.IntentBundle;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.ActionData;
import de.zentedor.tools.ui.internal.CsSubpageContentRelativeLayoutInternalView;

/**
 * Subclasses supply the layout ids, the background color, the view binding and the subpage
 * factory. Implementing CompletionListener lets a subpage report completion through onFinished.
 */
public abstract class SubpageActivity<SubpageType extends CsSubpageType> extends BaseActivity implements CsSubpageType.CompletionListener {
	
	private ProgressBar progressBar = null;
	private TextView statusText = null;
	/**
	 * Receives the current subpage's content view. It is hidden while a subpage is being replaced.
	 */
	private FrameLayout contentContainer = null;
	
	/**
	 * Views inflated into the four areas, handed to bindSubpageViews and updateSubpageViews. Each
	 * is null while its area has no layout.
	 */
	private View topContent = null;
	private View middleContent = null;
	private View leftContent = null;
	private View rightContent = null;
	
	private FrameLayout rightPanel = null;
	private FrameLayout leftPanel = null;
	
	/**
	 * Main view of the screen; it is marked not loaded from the start of a replacement until
	 * content arrives.
	 */
	private CsSubpageContentRelativeLayoutInternalView subpageView = null;
	private CsSubpageContentRelativeLayoutInternalView topSubpageView = null;
	private CsSubpageContentRelativeLayoutInternalView middleSubpageView = null;
	
	private ViewGroup topContainer = null;
	private ViewGroup middleContainer = null;
	
	private View topBackground = null;
	private View middleBackground = null;
	
	/**
	 * argument is the object kept by restoreObject and passed to every createSubpage call.
	 */
	private SubpageType subpage = null;
	private Object argument = null;
	/**
	 * True from the start of showSubpage until its UI runnable runs; isFinishing reports it.
	 */
	private boolean finishing = false;
	/**
	 * Fixed once in restoreState from shouldDeferLayout.
	 */
	private boolean layoutDeferred = false;
	
	/**
	 * Layout ids last applied to each area, where 0 means the area is empty. They stay null until
	 * the first update, so that first update always inflates.
	 */
	private Integer topLayoutId = null;
	private Integer middleLayoutId = null;
	private Integer leftLayoutId = null;
	private Integer rightLayoutId = null;
	
	/**
	 * Stops a running or pending animation of the view.
	 */
	private static final void cancelViewAnimation(final View view) {
		view.clearAnimation();
	}
	
	/**
	 * Removes the view only if it is still a child of contentContainer, so a view that was never
	 * attached is left alone.
	 */
	private final void detachSubpageView(final SubpageType oldSubpage) {
		View content = oldSubpage.getContentView();
		if ((content != null) && (contentContainer != null) && (content.getParent() == contentContainer)) {
			cancelViewAnimation(content);
			contentContainer.removeView(content);
		}
	}
	
	private synchronized void setFinishing(final boolean finishing) {
		this.finishing = finishing;
	}
	
	/**
	 * A null context is ignored. The builder gets the type under the key that getSubpageTypeId
	 * reads back in the started activity.
	 */
	protected static final void startSubpage(final Context context, final IntentBundle builder, final int subpageType) {
		if (context != null) {
			putSubpageType(builder, subpageType);
			startIntentBuilder(context, builder);
		}
	}
	
	protected static final void startSubpageForResult(final Activity activity, final IntentBundle builder, final int subpageType, final int requestCode) {
		if (activity != null) {
			putSubpageType(builder, subpageType);
			startActivityForResultBuilder(activity, requestCode, builder);
		}
	}
	
	// The child fills every dimension that the parent has a fixed size in; otherwise it takes the parent's wrap/match mode
	private static final void addViewToGroup(final ViewGroup parent, final View child) {
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		// Without parent layout params, the child gets the group's default params. Example: a
		// parent width of 320 becomes MATCH_PARENT for the child, while a parent height of
		// WRAP_CONTENT (-2) stays WRAP_CONTENT.
		if (params == null) {
			parent.addView(child);
		} else {
			int width = params.width;
			if (width >= 0) {
				width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			int height = params.height;
			if (height >= 0) {
				height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			parent.addView(child, width, height);
		}
	}
	
	/**
	 * Rebuilds the middle area only when the subclass's id differs from the one last applied; an
	 * id of 0 empties it and hides both the container and the background. The middle subpage view
	 * is marked not loaded while its children are swapped. The background color is reapplied on
	 * every call, even without a rebuild, so a changed getBackgroundColor takes effect on the next
	 * refresh.
	 */
	private final void updateMiddleLayout() {
		final int id = getMiddleLayoutId();
		if ((middleLayoutId == null) || (middleLayoutId.intValue() != id)) {
			middleLayoutId = id;
			
			CsSubpageContentRelativeLayoutInternalView subpageView = this.middleSubpageView;
			if (subpageView != null) {
				subpageView.setChildsLoadedState(false);
			}
			
			View currentContent = this.middleContent;
			if (currentContent != null) {
				cancelViewAnimation(currentContent);
				this.middleContent = null;
			}
			
			ViewGroup container = middleContainer;
			if (container != null) {
				container.removeAllViews();
			}
			
			if (id == 0) {
				ViewUtils.setVisible(middleContainer, false);
				ViewUtils.setVisible(middleBackground, false);
			} else {
				currentContent = getLayoutInflater().inflate(id, null);
				middleContent = currentContent;
				if ((container != null) && (currentContent != null)) {
					addViewToGroup(container, currentContent);
				}
				ViewUtils.setVisible(middleContainer, true);
				ViewUtils.setVisible(middleBackground, true);
			}
			
			if (subpageView != null) {
				subpageView.setChildsLoadedState(true);
			}
		}
		// middleLayoutId cannot be null here because the block above sets it on the first call.
		if (middleLayoutId.intValue() != 0) {
			View background = middleBackground;
			if (background != null) {
				background.setBackgroundColor(getBackgroundColor());
			}
		}
	}
	
	private final void updateTopLayout() {
		final int id = getTopLayoutId();
		if ((topLayoutId == null) || (topLayoutId.intValue() != id)) {
			topLayoutId = id;
			
			CsSubpageContentRelativeLayoutInternalView subpageView = this.topSubpageView;
			if (subpageView != null) {
				subpageView.setChildsLoadedState(false);
			}
			
			View currentContent = this.topContent;
			if (currentContent != null) {
				cancelViewAnimation(currentContent);
				this.topContent = null;
			}
			
			ViewGroup container = topContainer;
			if (container != null) {
				container.removeAllViews();
			}
			
			// With no top layout, the top subpage view is shrunk to zero height, not only hidden,
			// so it takes no space. A nonzero id restores wrap-content height before inflating.
			if (id == 0) {
				ViewUtils.setViewSize(topSubpageView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
				ViewUtils.setVisible(topContainer, false);
				ViewUtils.setVisible(topBackground, false);
			} else {
				ViewUtils.setViewSize(topSubpageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				currentContent = getLayoutInflater().inflate(id, null);
				topContent = currentContent;
				if ((container != null) && (currentContent != null)) {
					addViewToGroup(container, currentContent);
				}
				ViewUtils.setVisible(topContainer, true);
				ViewUtils.setVisible(topBackground, true);
			}
			
			if (subpageView != null) {
				subpageView.setChildsLoadedState(true);
			}
		}
		if (topLayoutId.intValue() != 0) {
			View background = topBackground;
			if (background != null) {
				background.setBackgroundColor(getBackgroundColor());
			}
		}
	}
	
	/**
	 * Works like the middle update but has no background color or loaded-state handling. The panel
	 * is emptied, then refilled and shown for a nonzero id, or left hidden for 0.
	 */
	private final void updateLeftLayout() {
		final int id = getLeftLayoutId();
		if ((leftLayoutId == null) || (leftLayoutId.intValue() != id)) {
			leftLayoutId = id;
			
			View currentContent = this.leftContent;
			if (currentContent != null) {
				cancelViewAnimation(currentContent);
				this.leftContent = null;
			}
			
			FrameLayout panel = leftPanel;
			if (panel != null) {
				panel.removeAllViews();
			}
			
			boolean visible = false;
			if (id != 0) {
				currentContent = getLayoutInflater().inflate(id, null);
				leftContent = currentContent;
				if ((panel != null) && (currentContent != null)) {
					addViewToGroup(panel, currentContent);
				}
				visible = true;
			}
			ViewUtils.setVisible(leftPanel, visible);
		}
	}
	
	/**
	 * Mirror of updateLeftLayout for the right panel.
	 */
	private final void updateRightLayout() {
		final int id = getRightLayoutId();
		if ((rightLayoutId == null) || (rightLayoutId.intValue() != id)) {
			rightLayoutId = id;
			
			View currentContent = this.rightContent;
			if (currentContent != null) {
				cancelViewAnimation(currentContent);
				this.rightContent = null;
			}
			
			FrameLayout panel = rightPanel;
			if (panel != null) {
				panel.removeAllViews();
			}
			
			boolean visible = false;
			if (id != 0) {
				currentContent = getLayoutInflater().inflate(id, null);
				rightContent = currentContent;
				if ((panel != null) && (currentContent != null)) {
					addViewToGroup(panel, currentContent);
				}
				visible = true;
			}
			ViewUtils.setVisible(rightPanel, visible);
		}
	}
	
	/**
	 * Left and right do nothing when their ids are unchanged; top and middle only reapply their
	 * background color.
	 */
	private final void refreshLayouts() {
		updateTopLayout();
		updateMiddleLayout();
		updateLeftLayout();
		updateRightLayout();
	}
	
	private static final void putSubpageType(final IntentBundle builder, final int type) {
		builder.putInt("subpageType", type);
	}
	
	@Override
	protected final boolean shouldRunPending() {
		return false;
	}
	
	@Override
	protected final void onResultReceived(final int requestCode, final int resultCode, final Intent data) {
		super.onResultReceived(requestCode, resultCode, data);
		
		SubpageType currentSubpage = subpage;
		if (currentSubpage != null) {
			currentSubpage.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected final View getMainView() {
		return subpageView;
	}
	
	/**
	 * When true, onFinished runs the pending runnable before the content is shown.
	 */
	protected boolean isAnimated() {
		return true;
	}
	
	/**
	 * Read once in restoreState. When true, refreshLayouts waits until showSubpage's UI runnable,
	 * and the new subpage is assigned before that, so the layout id getters can consult
	 * getSubpage.
	 */
	boolean shouldDeferLayout() {
		return false;
	}
	
	/**
	 * Nothing happens unless handleBack returns true and the subpage is not cancelled. The UI
	 * runnable then lets the subclass update the area views, makes each side panel follow its
	 * content's visibility, inserts the content view, marks the main view loaded and reveals the
	 * container. The progress bar and status text are hidden only if the subpage is still not
	 * cancelled after sendEvent.
	 */
	@Override
	public final void onFinished(final CsSubpageType subpage) {
		if (subpage != null) {
			if (subpage.handleBack()) {
				subpage.postAction(0);
				if (!subpage.isCancelled()) {
					if (isAnimated()) {
						runPendingRunnable();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The CsSubpageType received here is cast unchecked to the activity's
							// subpage type.
							updateSubpageViews(topContent, middleContent, leftContent, rightContent, (SubpageType) subpage);
							
							if ((leftContent != null) && (leftPanel != null)) {
								leftPanel.setVisibility(leftContent.getVisibility());
							}
							if ((rightContent != null) && (rightPanel != null)) {
								rightPanel.setVisibility(rightContent.getVisibility());
							}
							
							if (contentContainer != null) {
								View content = subpage.getContentView();
								if (content != null) {
									contentContainer.addView(content);
									// Only subpages that fit system windows are stretched to fill
									// the container; others keep the params that addView gave
									// them.
									if (subpage.fitsSystemWindows()) {
										ViewUtils.setViewSize(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									}
								}
							}
							
							if (subpageView != null) {
								subpageView.setChildsLoadedState(true);
							}
							ViewUtils.setVisible(contentContainer, true);
							subpage.sendEvent(0);
							if (!subpage.isCancelled()) {
								ViewUtils.setVisibleBoth(false, progressBar, statusText);
							}
						}
						
					});
				}
			}
		}
	}
	
	@Override
	protected final boolean usesFocusableView() {
		return shouldHandleBack();
	}
	
	protected abstract int getMiddleLayoutId();
	protected abstract int getTopLayoutId();
	protected abstract int getBackgroundColor();
	protected abstract int getLeftLayoutId();
	protected abstract int getRightLayoutId();
	
	@Override
	protected final boolean dispatchResult(final int requestCode, final int resultCode, final ActionData data) {
		if (subpage != null) {
			if (subpage.onResultHandled(requestCode, resultCode, data)) {
				return true;
			}
		}
		return super.dispatchResult(requestCode, resultCode, data);
	}
	
	protected final View getSubpageView() {
		return subpageView;
	}
	
	public final SubpageType getSubpage() {
		return subpage;
	}
	
	// Also reports finishing while a subpage is being replaced
	@Override
	public final boolean isFinishing() {
		return super.isFinishing() || finishing;
	}
	
	@Override
	protected final void restoreObject(final Bundle savedInstanceState, final Object object, final int objectId) {
		argument = object;
	}
	
	/**
	 * Returns 0 when the intent carries no subpage type.
	 */
	public final int getSubpageTypeId() {
		return getIntentBuilder().getInt("subpageType", 0);
	}
	
	@Override
	protected final void restoreState(final ActivityDocument document) {
		super.restoreState(document);
		
		layoutDeferred = shouldDeferLayout();
		
		setContentView(LayoutRes.subpage);
		
		subpageView = (CsSubpageContentRelativeLayoutInternalView)findViewById(IdRes.subpageView);
		topSubpageView = (CsSubpageContentRelativeLayoutInternalView)findViewById(IdRes.topSubpageView);
		topContainer = (ViewGroup)findViewById(IdRes.topContainer);
		topBackground = findViewById(IdRes.topBackground);
		middleSubpageView = (CsSubpageContentRelativeLayoutInternalView)findViewById(IdRes.middleSubpageView);
		middleContainer = (ViewGroup)findViewById(IdRes.middleContainer);
		middleBackground = findViewById(IdRes.middleBackground);
		leftPanel = (FrameLayout)findViewById(IdRes.leftPanel);
		rightPanel = (FrameLayout)findViewById(IdRes.rightPanel);
		contentContainer = (FrameLayout)findViewById(IdRes.contentContainer);
		progressBar = (ProgressBar)findViewById(IdRes.progressBar);
		statusText = (TextView)findViewById(IdRes.statusText);
		
		if (topSubpageView != null) {
			topSubpageView.setChildsLoadedState(false);
		}
		if (middleSubpageView != null) {
			middleSubpageView.setChildsLoadedState(false);
		}
		if (subpageView != null) {
			subpageView.setChildsLoadedState(false);
		}
		
		initViews();
		
		// The area containers are made transparent; the visible color comes from the separate
		// background views colored in the top and middle updates.
		int color = ViewUtils.getColorValue(this, android.R.color.transparent);
		if (topContainer != null) {
			topContainer.setBackgroundColor(color);
		}
		if (middleContainer != null) {
			middleContainer.setBackgroundColor(color);
		}
		if (leftPanel != null) {
			leftPanel.setBackgroundColor(color);
		}
		if (rightPanel != null) {
			rightPanel.setBackgroundColor(color);
		}
		
		if (!layoutDeferred) {
			refreshLayouts();
		}
		reloadSubpage();
	}
	
	/**
	 * Lets the subclass update its views from the current subpage again (CsSubpageType.refresh).
	 */
	final void refreshSubpageViews() {
		// Does nothing while there is no subpage.
		if (subpage != null) {
			updateSubpageViews(topContent, middleContent, leftContent, rightContent, subpage);
		}
	}
	
	protected abstract void updateSubpageViews(View topView, View middleView, View leftView, View rightView, SubpageType subpage);
	protected abstract void bindSubpageViews(View topView, View middleView, View leftView, View rightView, SubpageType subpage);
	
	@Override
	protected final void finishInternal() {
		if (subpage != null) {
			if (subpage.isEventDispatched()) {
				subpage.dismiss();
			}
		}
		super.finishInternal();
	}
	
	@Override
	public final void onBackPressed() {
		SubpageType currentSubpage = subpage;
		if (currentSubpage == null) {
			super.onBackPressed();
		} else if (!currentSubpage.allowsBackground() || allowsDefaultBack()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result = false;
		if (subpage != null) {
			if (subpage.isEventDispatched()) {
				if (item != null) {
					result = subpage.onMenuItemSelected(item);
				}
			}
		}
		if (!result) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
		int menuId = 0;
		if (subpage != null) {
			if (subpage.isEventDispatched()) {
				if (view != null) {
					menuId = subpage.registerContextMenu(view);
				}
			}
		}
		if (menuId != 0) {
			getMenuInflater().inflate(menuId, menu);
		} else {
			super.onCreateContextMenu(menu, view, info);
		}
	}
	
	@Override
	protected final void onPause() {
		if (subpage != null) {
			if (subpage.isEventDispatched()) {
				subpage.onPause2();
			}
		}
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (subpage != null) {
			if (subpage.onCreateMenu(menu)) {
				return true;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		if (subpage != null) {
			if (subpage.isEventDispatched()) {
				subpage.onResume2();
			}
		}
	}
	
	@Override
	protected final void onStop() {
		if (subpage != null) {
			subpage.onMultiWindowChanged(isFinishing());
		}
		super.onStop();
	}
	
	protected abstract boolean allowsDefaultBack();
	protected abstract void initViews();
	
	/**
	 * May return null. showSubpage then only marks the main view loaded, and the progress state
	 * stays visible because no onFinished follows.
	 */
	protected abstract SubpageType createSubpage(int subpageId, Object argument);
	
	/**
	 * Recreates the subpage of the intent's type, passing 0 as title resource.
	 */
	public final void reloadSubpage() {
		reloadSubpage(0);
	}
	
	public final void showSubpageById(final int id) {
		showSubpage(id, null);
	}
	
	public final void showSubpageWithTitleResource(final int id, final int titleResource) {
		showSubpage(id, StringUtils.getResourceString(getContext(), titleResource));
	}
	
	/**
	 * Replaces the current subpage in two phases. Right away, the finishing flag is raised, the
	 * old subpage is cancelled and the main view is marked unloaded. The rest runs through
	 * runOnUiThread: it shows the progress bar and optional title, hides the content container and
	 * detaches the old content view. It then clears the flag and inflates, binds and starts the
	 * new subpage.
	 */
	public final void showSubpage(final int id, final String title) {
		setFinishing(true);
		
		SubpageType oldSubpage = subpage;
		if (oldSubpage != null) {
			oldSubpage.cancel();
		}
		if (subpageView != null) {
			subpageView.setChildsLoadedState(false);
		}
		
		final SubpageType previousSubpage = subpage;
		// In deferred mode the field switches to the new subpage right away, so refreshLayouts in
		// the runnable sees it. Otherwise it switches only after the old content view is detached.
		if (layoutDeferred) {
			subpage = createSubpage(id, argument);
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (layoutDeferred) {
					refreshLayouts();
				}
				
				// A null or empty title hides the status text instead of showing stale text.
				boolean hasTitle = StringUtils.isNotEmpty(title);
				if (hasTitle) {
					ViewUtils.setTextSafe(statusText, title);
				}
				ViewUtils.setVisible(statusText, hasTitle);
				ViewUtils.setVisible(progressBar, true);
				ViewUtils.setVisible(contentContainer, false);
				if (previousSubpage != null) {
					detachSubpageView(previousSubpage);
				}
				
				setFinishing(false);
				if (!layoutDeferred) {
					subpage = createSubpage(id, argument);
				}
				
				LayoutInflater inflater = getLayoutInflater();
				final SubpageType currentSubpage = subpage;
				if (currentSubpage != null) {
					currentSubpage.inflateContent(inflater);
					// Binding comes after inflateContent and before start, and receives the area
					// views current at this point, which are null for empty areas.
					bindSubpageViews(topContent, middleContent, leftContent, rightContent, currentSubpage);
					if (subpage != null) {
						subpage.start();
					}
				} else if (subpageView != null) {
					subpageView.setChildsLoadedState(true);
				}
			}
			
		});
	}
	
	/**
	 * The title resource is resolved through StringUtils before showSubpage displays it.
	 */
	public final void reloadSubpage(final int titleResource) {
		showSubpageWithTitleResource(getSubpageTypeId(), titleResource);
	}
	
}
