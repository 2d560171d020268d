/*
 * Aliases the UI framework's R.id values under the names its views and fragments use. They cover
 * lookups in the camera, wheel, progress, panel and subpage layouts as well as keys. Every field
 * is named like its resource minus the ui_ prefix, for example ARROW_ID for ui_ARROW_ID and
 * contact_icon for ui_contact_icon, so a field leads straight to its resource.
 */
package app.res.misc;

import de.zentedor.dehoust.app.R;

/**
 * Aliases of the UI framework's view ids; the keys of bundles and view tags are ids too, so each is
 * distinct and valid for View.setTag(int, Object).
 */
public final class IdRes
{
	public static final int ARROW_ID = R.id.ui_ARROW_ID;
	public static final int CANCEL_LABEL = R.id.ui_CANCEL_LABEL;
	public static final int COLUMNS_LAYOUT = R.id.ui_COLUMNS_LAYOUT;
	public static final int COLUMN_TITLE = R.id.ui_COLUMN_TITLE;
	public static final int CONFIRM_LABEL = R.id.ui_CONFIRM_LABEL;
	public static final int DEFERRED_LAYOUT = R.id.ui_DEFERRED_LAYOUT;
	public static final int FOOTER_VIEW = R.id.ui_FOOTER_VIEW;
	public static final int OPTIONS = R.id.ui_OPTIONS;
	public static final int PIC_ID = R.id.ui_PIC_ID;
	/**
	 * RESULT_CODE and RESULT_INTENT are separate ids, so values stored under them as keys never
	 * overwrite each other.
	 */
	public static final int RESULT_CODE = R.id.ui_RESULT_CODE;
	public static final int RESULT_INTENT = R.id.ui_RESULT_INTENT;
	public static final int ROOT_LAYOUT = R.id.ui_ROOT_LAYOUT;
	public static final int SUBLINE_ID = R.id.ui_SUBLINE_ID;
	public static final int TITLE_ID = R.id.ui_TITLE_ID;
	public static final int TITLE_LABEL = R.id.ui_TITLE_LABEL;
	public static final int WHEEL_CONTAINER = R.id.ui_WHEEL_CONTAINER;
	/**
	 * Camera ids: description text, preview container, and the switch and torch buttons.
	 */
	public static final int cameraDescription = R.id.ui_cameraDescription;
	public static final int cameraPreviewContainer = R.id.ui_cameraPreviewContainer;
	public static final int cameraSwitchButton = R.id.ui_cameraSwitchButton;
	public static final int cameraTorchButton = R.id.ui_cameraTorchButton;
	public static final int contact_icon = R.id.ui_contact_icon;
	public static final int contact_secondary_icon = R.id.ui_contact_secondary_icon;
	public static final int contact_title = R.id.ui_contact_title;
	public static final int contentContainer = R.id.ui_contentContainer;
	public static final int finishing = R.id.ui_finishing;
	public static final int fragmentState = R.id.ui_fragmentState;
	public static final int image = R.id.ui_image;
	public static final int image_left = R.id.ui_image_left;
	public static final int image_right = R.id.ui_image_right;
	public static final int itemClass = R.id.ui_itemClass;
	public static final int itemIndex = R.id.ui_itemIndex;
	/**
	 * Panel and container ids for the left, right, middle and top parts of a screen, each with its
	 * own background or subpage view where one is named.
	 */
	public static final int leftPanel = R.id.ui_leftPanel;
	public static final int listItem = R.id.ui_listItem;
	public static final int middleBackground = R.id.ui_middleBackground;
	public static final int middleContainer = R.id.ui_middleContainer;
	public static final int middleSubpageView = R.id.ui_middleSubpageView;
	public static final int pendingResult = R.id.ui_pendingResult;
	public static final int pRequest = R.id.ui_pRequest;
	/**
	 * Progress ids: percent, size and status texts, step container, step progress and text, and
	 * total progress.
	 */
	public static final int percentText = R.id.ui_percentText;
	public static final int progressBar = R.id.ui_progressBar;
	public static final int rightPanel = R.id.ui_rightPanel;
	public static final int shadow = R.id.ui_shadow;
	public static final int sizeText = R.id.ui_sizeText;
	public static final int statusText = R.id.ui_statusText;
	public static final int stepContainer = R.id.ui_stepContainer;
	public static final int stepProgress = R.id.ui_stepProgress;
	public static final int stepText = R.id.ui_stepText;
	public static final int subpageView = R.id.ui_subpageView;
	public static final int subtitle = R.id.ui_subtitle;
	public static final int textMain = R.id.ui_textMain;
	public static final int textSub = R.id.ui_textSub;
	public static final int text_view = R.id.ui_text_view;
	public static final int title = R.id.ui_title;
	public static final int topBackground = R.id.ui_topBackground;
	public static final int topContainer = R.id.ui_topContainer;
	public static final int topSubpageView = R.id.ui_topSubpageView;
	public static final int totalProgress = R.id.ui_totalProgress;
}
