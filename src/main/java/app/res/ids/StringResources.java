/*
 * Names the string ids of the inspection screens and of their PDF report. These cover column
 * titles, date, deadline, delivery and tank number prefixes, purpose names, rating and score
 * texts, and the share subject. Each field holds an id, and callers get the text with getString,
 * so the report follows the device language when a translation exists.
 */
package app.res.ids;

import de.zentedor.dehoust.app.R;

/**
 * Strings of the oil-tank inspection screens and its PDF report.
 */
public final class StringResources
{
	/**
	 * answerColumnTitle, pointsColumnTitle and questionColumnTitle head the three answer table
	 * columns.
	 */
	public static final int answerColumnTitle = R.string.ots_answer_column_title;
	public static final int buttonOk = R.string.ots_button_ok;
	public static final int contentTitle = R.string.ots_content_title;
	public static final int datePrefix = R.string.ots_date_prefix;
	public static final int deadlinePrefix = R.string.ots_deadline_prefix;
	/**
	 * defaultProjectName and default_project_name below hold the same id.
	 */
	public static final int defaultProjectName = R.string.ots_default_project_name;
	public static final int defaultText = R.string.ots_default_text;
	public static final int defaultTitle = R.string.ots_default_title;
	public static final int default_project_name = R.string.ots_default_project_name;
	public static final int deliveryPrefix = R.string.ots_delivery_prefix;
	public static final int footerText = R.string.ots_footer_text;
	public static final int gaugeLabel = R.string.ots_gauge_label;
	public static final int header_title = R.string.ots_header_title;
	public static final int infoDocument = R.string.ots_info_document;
	public static final int info_text = R.string.ots_info_text;
	public static final int largeStockCaption = R.string.ots_large_stock_caption;
	public static final int logoText = R.string.ots_logo_text;
	public static final int ownerTitle = R.string.ots_owner_title;
	public static final int pointsColumnTitle = R.string.ots_points_column_title;
	public static final int project_prefix = R.string.ots_project_prefix;
	public static final int projectsHeadline = R.string.ots_projects_headline;
	/**
	 * Three purpose names: one, two, and a shared name for four and five.
	 */
	public static final int purposeFourFiveName = R.string.ots_purpose_four_five_name;
	public static final int purposeOneName = R.string.ots_purpose_one_name;
	public static final int purposeTwoName = R.string.ots_purpose_two_name;
	public static final int questionColumnTitle = R.string.ots_question_column_title;
	public static final int questionnaireDialogButton = R.string.ots_questionnaire_dialog_button;
	public static final int questionnaireDialogTitle = R.string.ots_questionnaire_dialog_title;
	public static final int questionnaireFieldLabel = R.string.ots_questionnaire_field_label;
	public static final int questionnaireHeadline = R.string.ots_questionnaire_headline;
	/**
	 * ratingTitle with ratingMessage, and scoreLabel with scoreMessage, are separate resources, so
	 * the rating dialog and the score display can be worded apart.
	 */
	public static final int ratingMessage = R.string.ots_rating_message;
	public static final int ratingTitle = R.string.ots_rating_title;
	public static final int scoreLabel = R.string.ots_score_label;
	public static final int scoreMessage = R.string.ots_score_message;
	public static final int share_subject = R.string.ots_share_subject;
	public static final int tankNumberPrefix = R.string.ots_tank_number_prefix;
	public static final int tankTitle = R.string.ots_tank_title;
	public static final int techTitle = R.string.ots_tech_title;
}
