/*
 * Gathers the layout ids that inspection screens inflate, from the checklist part, projects
 * overview, project detail and web subpage to the image zoom dialog and the generic button,
 * header, info-button and text views.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Layouts of the oil-tank inspection screens and views.
 */
public final class FragmentLayouts
{
	public static final int checklistPart = R.layout.cscl_lay_checklist_part;
	public static final int imageZoomDialog = R.layout.cscl_image_zoom_dialog;
	public static final int project_detail_footer = R.layout.project_detail_footer;
	public static final int project_detail_view = R.layout.project_detail_view;
	public static final int projectsOverview = R.layout.cscl_lay_projects_overview;
	/**
	 * topBar is the only ots_ layout here; the others come from cscl_, project_, ui_ and lay_
	 * files.
	 */
	public static final int topBar = R.layout.ots_top_bar;
	public static final int ui_button_view = R.layout.ui_button_view;
	public static final int ui_header_button_view = R.layout.ui_header_button_view;
	public static final int ui_infobutton_view = R.layout.ui_infobutton_view;
	public static final int ui_text_view = R.layout.ui_text_view;
	public static final int webSubpage = R.layout.lay_web_subpage;
}
