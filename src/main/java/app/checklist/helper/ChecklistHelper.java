package app.checklist.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import app.ids.ComponentIds;
import app.ids.RequestCodes;
import app.form.page.Questionnaire;
import app.form.page.item.ButtonItem;
import app.form.page.item.FormItem;
import app.form.page.item.LabelItem;
import app.form.question.BooleanQuestion;
import app.form.question.DateQuestion;
import app.form.question.Question;
import app.form.question.RadioQuestion;
import app.project.xml.CaseInsensitiveKey;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.res.ids.FragmentLayouts;
import app.core.res.ids.IconIds;
import app.core.res.ids.PdfAssets;
import app.res.ids.ResourceIds;
import app.res.ids.StringResources;

import de.zentedor.oeltankschau.ui.view.UiButtonView;
import de.zentedor.oeltankschau.ui.view.UiInfobuttonView;
import de.zentedor.tools.checklist.ui.RadioQuestionView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemBaseView;
import app.ui.field.TextViewField;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.CsImageZoomView;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.ViewUtils;

import java.util.Date;
import java.util.EnumSet;

/**
 * @brief Helper methods for the checklist
 *
 * @details This class contains various helper methods for the ui checklist screen
 */
@SuppressWarnings("JavadocLinkAsPlainText")
public class ChecklistHelper {

    /**
     * @brief Resolve the choice icon resource id for a question based on its identifier.
     *
     * @details This method maps specific question component identifiers to
     *          corresponding icon resources. It also handles additional actions
     *          like opening PDF files when certain questions are chosen.
     *
     * @param question   The form item question to resolve icon for
     * @param identifier The case-insensitive key of the question component
     * @param context    The android context
     * @return The resource id of the icon, 0 if a PDF was opened instead, or null if not found
     */
    @SuppressWarnings("ConstantConditions")
    private static final Integer resolveChoiceIcon(FormItem question, CaseInsensitiveKey identifier,
                                                   Context context) {
        // Null means this resolver does not handle the item, so onAnswerSelected tries the next
        // one; 0 means a PDF was opened and no image should be shown.
        Integer iconResId = null;

        // Only boolean questions are matched here, and the same identifiers on other question
        // types give null. This list must stay in step with showInfoForChoiceTypes, which shows
        // the info button for exactly these identifiers.
        if (question instanceof BooleanQuestion) {
            if (identifier.equals(ComponentIds.componentIdLowerQ)) {
                // The PDF is opened while resolving, so calling this method only to look up an
                // icon still opens it.
                openPdf(context, PdfAssets.pdfLowerQ);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdUpperN)) {
                iconResId = IconIds.iconUpperN;
            } else if (identifier.equals(ComponentIds.componentIdUpperA)) {
                iconResId = IconIds.iconUpperA;
            } else if (identifier.equals(ComponentIds.componentIdUpperP)) {
                iconResId = IconIds.iconUpperP;
            } else if (identifier.equals(ComponentIds.componentIdUpperO)) {
                iconResId = IconIds.iconUpperO;
            } else if (identifier.equals(ComponentIds.componentIdUpperH)) {
                iconResId = IconIds.iconUpperH;
            } else if (identifier.equals(ComponentIds.componentIdUpperU)
                    || identifier.equals(ComponentIds.componentIdLowerU)) {
                iconResId = IconIds.iconU;
            } else if (identifier.equals(ComponentIds.componentIdUpperB)) {
                iconResId = IconIds.iconUpperB;
            } else if (identifier.equals(ComponentIds.componentIdLowerF0)) {
                iconResId = IconIds.iconLowerF0;
            } else if (identifier.equals(ComponentIds.componentIdUpperY)) {
                openPdf(context, PdfAssets.pdfUpperY);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdUpperX)) {
                iconResId = IconIds.iconUpperX;
            } else if (identifier.equals(ComponentIds.componentIdLowerH0)) {
                iconResId = IconIds.iconLowerH0;
            } else if (identifier.equals(ComponentIds.componentIdUpperC)) {
                iconResId = IconIds.iconUpperC;
            } else if (identifier.equals(ComponentIds.componentIdUpperJ)) {
                iconResId = IconIds.iconUpperJK;
            } else if (identifier.equals(ComponentIds.componentIdUpperK)) {
                iconResId = IconIds.iconUpperJK;
            } else if (identifier.equals(ComponentIds.componentIdLowerY)) {
                iconResId = IconIds.iconLowerY;
            } else if (identifier.equals(ComponentIds.componentIdLowerH)) {
                iconResId = IconIds.iconLowerH;
            }
        }

        return iconResId;
    }

    /**
     * @brief Resolve the info icon resource id for a question based on its identifier.
     *
     * @details This method maps question component identifiers to corresponding
     *          info actions like opening PDFs or triggering specific intents
     *          when certain questions are selected.
     *
     * @param question   The form item question to resolve icon for
     * @param identifier The case-insensitive key of the question component
     * @param context    The android context
     * @return 0 if an action was triggered, or null if not found
     */
    private static final Integer resolveInfoIcon(FormItem question, CaseInsensitiveKey identifier,
                                                 Context context) {
        Integer iconResId = null;

        // LowerN, LowerO and LowerP all open the same dates PDF. These are also the three date
        // fields that updateDependentDates keeps equal.
        if (question instanceof DateQuestion) {
            if (identifier.equals(ComponentIds.componentIdLowerN)) {
                openPdf(context, PdfAssets.pdfDates);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdLowerO)) {
                openPdf(context, PdfAssets.pdfDates);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdLowerP)) {
                openPdf(context, PdfAssets.pdfDates);
                iconResId = 0;
            }
        } else if (question instanceof LabelItem) {
            if (identifier.equals(ComponentIds.componentIdLowerX)) {
                openPdf(context, PdfAssets.pdfLowerX);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdLowerE)) {
                openPdf(context, PdfAssets.pdfLowerE);
                iconResId = 0;
            }
        } else if (question instanceof ButtonItem) {
            if (identifier.equals(ComponentIds.componentIdUpperR)) {
                openPdf(context, PdfAssets.pdfUpperR);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdLowerG)) {
                // This opens a document named by a string resource directly through
                // IntentLauncher, without openPdf and its request code.
                IntentLauncher.viewUriString(context, StringUtils.getResourceString(context, StringResources.infoDocument));
                iconResId = 0;
            }
        }

        return iconResId;
    }

    /**
     * @brief Resolve the radio button icon resource id based on component id and value.
     *
     * @details This method maps question component identifiers and their selected values
     *          to corresponding icon resources for radio buttons.
     *
     * @param question   The form item question to resolve icon for
     * @param identifier The case-insensitive key of the question component
     * @param context    The android context
     * @param value      The selected radio button value
     * @return The resource id of the radio icon, 0 if a PDF was opened instead, or null if not found
     */
    private static final Integer resolveRadioIcon(FormItem question, CaseInsensitiveKey identifier,
                                                  Context context, int value) {
        // Identifiers or values with no branch below leave null. For a radio question that means
        // no dialog, because the other two resolvers skip radio questions.
        Integer iconResId = null;

        if (question instanceof RadioQuestion) {
            if (identifier.equals(ComponentIds.componentIdUpperM)) {
                // For UpperM the values 1 to 5 are checked. Option 3 opens a PDF instead of an
                // icon, and any other value gives null.
                if (value == 1) iconResId = IconIds.iconUpperM1;
                else if (value == 2) iconResId = IconIds.iconUpperM2;
                else if (value == 3) {
                    openPdf(context, PdfAssets.pdfUpperM3);
                    iconResId = 0;
                } else if (value == 4) iconResId = IconIds.iconUpperM4;
                else if (value == 5) iconResId = IconIds.iconUpperM5;
            } else if (identifier.equals(ComponentIds.componentIdLowerB0)) {
                if (value == 0) {
                    openPdf(context, PdfAssets.pdfLowerB0);
                    iconResId = 0;
                } else if (value == 1) {
                    iconResId = IconIds.iconLowerB0;
                }
            } else if (identifier.equals(ComponentIds.componentIdUpperT)) {
                // UpperT opens its PDF whatever value was chosen.
                openPdf(context, PdfAssets.pdfUpperT);
                iconResId = 0;
            } else if (identifier.equals(ComponentIds.componentIdLowerT)) {
                // LowerT only reacts to 0 and 2, the two children that updateRadioButtons gives
                // ids to.
                if (value == 0) iconResId = IconIds.iconLowerT0;
                else if (value == 2) iconResId = IconIds.iconLowerT2;
            } else if (identifier.equals(ComponentIds.componentIdUpperS)) {
                // UpperS only reacts to 0, the single child that updateRadioButtons sets up.
                if (value == 0) iconResId = IconIds.iconUpperS;
            }
        }

        return iconResId;
    }

    /**
     * @brief Check if a questionnaire is marked as urgent.
     *
     * @details A questionnaire is considered urgent if the answer of componentIdLowerM is 2,
     *          the answer of componentIdLowerK is greater than 10000, or the boolean
     *          answer of componentIdLowerR is set.
     *
     * @param questionnaire The questionnaire to check
     * @return true if urgent, false otherwise
     */
    public static final boolean isUrgent(Questionnaire questionnaire) {
        // A null questionnaire is never urgent.
        if (questionnaire != null) {
            // The checks run in order and stop at the first hit. The thresholds match
            // updateDependentDates, where LowerM 2 and LowerK above 10000 also fill in dates. For
            // example, LowerK 10000 is not urgent but 10001 is.
            if (questionnaire.getAnswerValue(ComponentIds.componentIdLowerM) == 2) {
                return true;
            } else if (questionnaire.getAnswerValue(ComponentIds.componentIdLowerK) > 10000) {
                return true;
            } else return questionnaire.isChecked(ComponentIds.componentIdLowerR);
        }
        return false;
    }

    /**
     * Called when an answer has been selected
     *
     * @param question The form item which the user pressed
     * @param context  The context of the application
     * @param value    The value of the choice
     */
    @SuppressLint("InflateParams")
    public static void onAnswerSelected(FormItem question, final Context context, int value) {
        // Items without a component id are ignored entirely, so no PDF opens and no dialog
        // appears.
        final CaseInsensitiveKey identifier = question.getRef();
        if (identifier != null) {
            // The resolvers are tried in order and the first non-null result wins. Each one only
            // handles its own question types, so a single tap triggers at most one of their
            // actions.
            Integer iconResId = resolveRadioIcon(question, identifier, context, value);

            if (iconResId == null) {
                iconResId = resolveChoiceIcon(question, identifier, context);
            }
            if (iconResId == null) {
                iconResId = resolveInfoIcon(question, identifier, context);
            }

            // 0 marks that a PDF was already opened, so the zoom dialog appears only for a real
            // icon id.
            if (iconResId != null && iconResId != 0) {
                showImageZoomDialog(context, iconResId);
            }
        }
    }

    /**
     * @brief Get the request code used when opening PDF files.
     *
     * @param context The android context
     * @return The request code
     */
    private static final int getLocaleId(Context context) {
        // Whatever code this returns is handed to requestPermissionAndOpenPdf as its request code.
        return RequestCodes.gpsSettingsRequest.getValue(context);
    }

    /**
     * @brief Open a PDF file.
     *
     * @details Opens the PDF resource from the compat activity of the context.
     *
     * @param context The android context
     * @param pdfRes  The PDF resource id
     */
    private static final void openPdf(Context context, int pdfRes) {
        // The PDF is opened through the compat activity behind the given context, not through the
        // context itself.
        IntentLauncher.requestPermissionAndOpenPdf(ViewUtils.getCompatActivity(context), pdfRes,
                "pdf", getLocaleId(context));
    }

    /**
     * @brief Bind button view with question data and text.
     *
     * @details Sets the question text for a button control view.
     *
     * @param question The form item question
     * @param view     The control view containing the button
     */
    public static void bindButtonView(FormItem question, CsClElemBaseView view) {
        UiButtonView button = view.findViewById(ResourceIds.buttonView);
        if (button != null) {
            // The cast means this may only be called with ButtonItem questions. Any other FormItem
            // type makes it throw ClassCastException.
            button.setQuestionText(question, ((ButtonItem) question).getText());
        }
    }

    /**
     * @brief Show the info button on a control view.
     *
     * @details Makes the info button visible on the provided control view.
     *
     * @param view The control view containing the info button
     */
    private static final void showInfoButton(CsClElemBaseView view) {
        View infoButton = view.findViewById(ResourceIds.infoButton);
        // This only ever makes the button visible; nothing in this class hides it again.
        ViewUtils.setVisible(infoButton, true);
    }

    /**
     * @brief Bind question view with question data and configure UI elements.
     *
     * @details This method sets up the info button, updates radio buttons based on
     *          question type, and shows appropriate info buttons.
     *
     * @param question The form item question
     * @param view     The control view containing the question
     */
    @SuppressWarnings("ConstantConditions")
    public static void bindQuestionView(FormItem question, CsClElemBaseView view) {
        // The question is set on the info button before the identifier check, so items without a
        // component id still get it.
        UiInfobuttonView info = view.findViewById(ResourceIds.infoButton);
        if (info != null) {
            info.setQuestion(question);
        }

        final CaseInsensitiveKey identifier = question.getRef();
        // Without a component id, none of the radio or info-button setup runs.
        if (identifier != null) {
            updateRadioButtons(question, view, identifier);
            showInfoForChoiceTypes(question, view, identifier);
            showInfoForCheckTypes(question, view, identifier);
        }
    }

    /**
     * @brief Show info button for choice type questions based on identifier.
     *
     * @details Checks if the question is a boolean question and if the identifier
     *          matches any of the predefined component IDs that should show info button.
     *
     * @param question   The form item question
     * @param view       The control view containing the question
     * @param identifier The case-insensitive key of the question component
     */
    private static final void showInfoForChoiceTypes(FormItem question, CsClElemBaseView view, CaseInsensitiveKey identifier) {
        if (question instanceof BooleanQuestion) {
            if (identifier.equals(ComponentIds.componentIdLowerQ)
                    || identifier.equals(ComponentIds.componentIdUpperN)
                    || identifier.equals(ComponentIds.componentIdUpperA)
                    || identifier.equals(ComponentIds.componentIdUpperP)
                    || identifier.equals(ComponentIds.componentIdUpperO)
                    || identifier.equals(ComponentIds.componentIdUpperH)
                    || identifier.equals(ComponentIds.componentIdUpperU)
                    || identifier.equals(ComponentIds.componentIdLowerU)
                    || identifier.equals(ComponentIds.componentIdUpperB)
                    || identifier.equals(ComponentIds.componentIdLowerF0)
                    || identifier.equals(ComponentIds.componentIdUpperY)
                    || identifier.equals(ComponentIds.componentIdUpperX)
                    || identifier.equals(ComponentIds.componentIdLowerH0)
                    || identifier.equals(ComponentIds.componentIdUpperC)
                    || identifier.equals(ComponentIds.componentIdUpperJ)
                    || identifier.equals(ComponentIds.componentIdUpperK)
                    || identifier.equals(ComponentIds.componentIdLowerY)
                    || identifier.equals(ComponentIds.componentIdLowerH)) {
                showInfoButton(view);
            }
        }
    }

    /**
     * @brief Show info button for check type questions based on identifier.
     *
     * @details Checks if the question is a date or label item and if the identifier
     *          matches any of the predefined component IDs that should show info button.
     *
     * @param question   The form item question
     * @param view       The control view containing the question
     * @param identifier The case-insensitive key of the question component
     */
    private static final void showInfoForCheckTypes(FormItem question, CsClElemBaseView view, CaseInsensitiveKey identifier) {
        if (question instanceof DateQuestion) {
            if (identifier.equals(ComponentIds.componentIdLowerN)
                    || identifier.equals(ComponentIds.componentIdLowerO)
                    || identifier.equals(ComponentIds.componentIdLowerP)) {
                showInfoButton(view);
            }
        } else if (question instanceof LabelItem) {
            if (identifier.equals(ComponentIds.componentIdLowerX)
                    || identifier.equals(ComponentIds.componentIdLowerE)) {
                showInfoButton(view);
            }
        }
    }

    /**
     * @brief Update radio button views based on question identifier.
     *
     * @details This method configures radio button visibility and ID assignment
     *          for specific radio questions based on their component identifiers.
     *
     * @param question   The form item question
     * @param view       The control view containing the question
     * @param identifier The case-insensitive key of the question component
     */
    private static final void updateRadioButtons(FormItem question, CsClElemBaseView view, CaseInsensitiveKey identifier) {
        if (question instanceof RadioQuestion) {
            // For UpperM, child 0 is left untouched and only children from index 1 on get ids.
            // Each id becomes the child index, which lines up with the values 1 to 5 tested in
            // resolveRadioIcon.
            if (identifier.equals(ComponentIds.componentIdUpperM)) {
                final RadioGroup radioViews = view.findViewById(ResourceIds.radioGroup);
                for (int i = 1; i < radioViews.getChildCount(); i++) {
                    final View child = radioViews.getChildAt(i);
                    // Children that are not RadioQuestionView are skipped here. The other branches
                    // cast every child without checking.
                    if (child instanceof RadioQuestionView) {
                        final RadioQuestionView radioView = (RadioQuestionView) child;
                        // The image is hidden only for the child at index 6.
                        ViewUtils.setVisible(radioView.getImage(), i != 6);
                        radioView.setId(i);
                    }
                }
            } else if (identifier.equals(ComponentIds.componentIdLowerB0)) {
                RadioGroup radioViews = view.findViewById(ResourceIds.radioGroup);
                // Every child must be a RadioQuestionView here, because the cast is unchecked. Ids
                // start at 0, matching values 0 and 1 in resolveRadioIcon.
                for (int i = 0; i < radioViews.getChildCount(); i++) {
                    RadioQuestionView radioChild = (RadioQuestionView) radioViews.getChildAt(i);
                    ViewUtils.setVisible(radioChild.getImage(), true);
                    radioChild.setId(i);
                }
            } else if (identifier.equals(ComponentIds.componentIdUpperT)) {
                // UpperT gets no per-option setup, only the info button.
                showInfoButton(view);
            } else if (identifier.equals(ComponentIds.componentIdLowerT)) {
                RadioGroup radioViews = view.findViewById(ResourceIds.radioGroup);
                for (int i = 0; i < radioViews.getChildCount(); i++) {
                    RadioQuestionView radioChild = (RadioQuestionView) radioViews.getChildAt(i);

                    // Only children 0 and 2 get ids, the two LowerT values that resolveRadioIcon
                    // maps to icons. The other children keep their existing id.
                    if (i == 0 || i == 2) {
                        radioChild.setId(i);
                    }
                }
            } else if (identifier.equals(ComponentIds.componentIdUpperS)) {
                RadioGroup radioViews = view.findViewById(ResourceIds.radioGroup);
                // Only the first child is set up. Its id 0 is the one UpperS value that
                // resolveRadioIcon maps.
                RadioQuestionView radioChild = (RadioQuestionView) radioViews.getChildAt(0);
                ViewUtils.setVisible(radioChild.getImage(), true);
                radioChild.setId(0);
            }
        }
    }


    /**
     * @brief Show a full-screen image zoom dialog.
     *
     * @details Creates and displays a dialog with a zoomable image view and
     *          close functionality for previewing icons and images.
     *
     * @param czo        The android context
     * @param drawableId The drawable resource ID to display
     */
    @SuppressLint("InflateParams")
    private static void showImageZoomDialog(Context czo, int drawableId) {
        final Dialog dialog = new Dialog(czo);
        // Android requires window features to be requested before setContentView, so this line
        // must stay first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated without a parent, so no parent is used to resolve the layout
        // parameters of its root.
        dialog.setContentView(LayoutInflater.from(czo).inflate(FragmentLayouts.imageZoomDialog, null));

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own content visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        final CsImageZoomView imageZoom = dialog.findViewById(ResourceIds.imageZoom);
        imageZoom.setImageDrawable(ViewUtils.getDrawableCompat(czo, drawableId));
        // Tapping the image dismisses the dialog, just as the close button does.
        imageZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok = dialog.findViewById(ResourceIds.closeButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * @brief Show the risk score in a field dialog.
     *
     * @details Calculates the risk score capped at 100, formats it as "score/100"
     *          and displays it in a field dialog.
     *
     * @param project The questionnaire project
     * @param czo     The android context
     */
    public static void shareScore(Questionnaire project, Context czo) {
        Activity activity = ViewUtils.getActivity(czo);

        // Passing true caps the score at 100, so the field reads from 0/100 up to 100/100. For
        // example, a raw score of 130 shows as 100/100 and 45 shows as 45/100.
        int score = RiskScoreCalculator.calculateScore(project, true);
        String maxScore = StringUtils.formatInt(100);
        String finalScore = StringUtils.formatInt(score) + "/" + maxScore;

        // The score is computed even without an activity, but the dialog only appears when the
        // context leads to one.
        if (activity != null) {
            FieldDialog dialog = new FieldDialog();
            dialog.setMessageText(StringUtils.getResourceString(czo, StringResources.scoreMessage));
            TextViewField scoreField = new TextViewField();
            scoreField.getHint().setText(finalScore);
            dialog.setPositiveButtonText(StringResources.buttonOk).addField(scoreField).showForResult
                    (activity, RequestCodes.locationRequest, EnumSet.noneOf(DialogResult.class));
        }
    }

    /**
     * @brief Show a notice dialog.
     *
     * @details Creates and displays a field dialog with a title, a message
     *          and a positive button.
     *
     * @param con The android context
     */
    private static final void showRatingDialog(Context con) {
        Activity parent = ViewUtils.getActivity(con);

        // Without an activity behind the context, the notice is skipped without any message.
        if (parent != null) {
            FieldDialog dialog = new FieldDialog();
            dialog.setMessageText(StringUtils.getResourceString(con,
                    StringResources.ratingMessage));
            ((FieldDialog) dialog.setTitleText(StringResources.ratingTitle).setPositiveButtonText(StringResources.buttonOk))
                    .showForResult(parent, RequestCodes.scanRequest, EnumSet.noneOf(DialogResult.class));
        }
    }

    /**
     * @brief Update 'dependant' fields on the questionnaire based on changed question.
     *
     * @details This method handles cascading date updates across multiple related date
     *          questions when a specific question is modified, and fills or resets
     *          further answers for some questions.
     *
     * @param pChanged   The changed Question
     * @param questionnaire An actual Questionnaire object
     * @param czo     The android context where the action was triggered
     */
    public static void updateDependentDates(Question pChanged,
                                            Questionnaire questionnaire,
                                            Context czo) {
        // Finde die Datum-Felder, auf die reagiert werden soll
        final DateQuestion visitDate = (DateQuestion) questionnaire.getQuestion(ComponentIds.componentIdLowerN);
        final DateQuestion visitDateChecked = (DateQuestion) questionnaire.getQuestion(ComponentIds.componentIdLowerO);
        final DateQuestion visitDateAdded = (DateQuestion) questionnaire.getQuestion(ComponentIds.componentIdLowerP);

        // Prüfe ob alles vorhanden ist
        if (visitDate != null && visitDateChecked != null && visitDateAdded != null) {
            final CaseInsensitiveKey componentIdToCheck = pChanged.getRef();
            // Prüfen, welche Frage sich geändert hat
            if (componentIdToCheck.equals(ComponentIds.componentIdLowerN)) {
                Date selectedDate = visitDate.getValue();

                visitDateChecked.setValue(selectedDate);
                visitDateAdded.setValue(selectedDate);
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerO)) {
                Date selectedDate = visitDateChecked.getValue();

                visitDate.setValue(selectedDate);
                visitDateAdded.setValue(selectedDate);
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerP)) {
                Date selectedDate = visitDateAdded.getValue();

                visitDate.setValue(selectedDate);
                visitDateChecked.setValue(selectedDate);
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerM)) {
                // Dates filled in by the branches below are the current moment of the change.
                Date selectedDate = new Date();

                Question paymentMethod = questionnaire.getQuestion(ComponentIds.componentIdLowerM);
                if (paymentMethod != null && paymentMethod.getValue() != null) {
                    // The value must be an Integer here, because the cast is unchecked. Value 2 is
                    // the same answer isUrgent treats as urgent. An existing visit date is never
                    // overwritten.
                    if ((Integer) paymentMethod.getValue() == 2) {
                        if (!visitDate.hasValue()) {
                            visitDate.setValue(selectedDate);
                        }
                    }
                }
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerK)) {
                Date selectedDate = new Date();

                Question oilQuantity = questionnaire.getQuestion(ComponentIds.componentIdLowerK);
                // check if null and if the amount is higher than 10000
                if (oilQuantity != null && oilQuantity.getNumericValue() > 10000) {
                    if (!visitDateAdded.hasValue()) {
                        visitDateChecked.setValue(selectedDate);
                    }
                }
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerR)) {
                Date selectedDate = new Date();

                Question checkBox = questionnaire.getQuestion(ComponentIds.componentIdLowerR);

                if (checkBox != null && checkBox.getValue() != null) {
                    // The value must be a Boolean here. Only a true answer fills the added date,
                    // and only while the checked date is empty.
                    if ((Boolean) checkBox.getValue()) {
                        if (!visitDateChecked.hasValue()) {
                            visitDateAdded.setValue(selectedDate);
                        }
                    }
                }

            }
            if (componentIdToCheck.equals(ComponentIds.componentIdLowerK)
                    || componentIdToCheck.equals(ComponentIds.componentIdUpperM)) {
                final Question oilQuantity = questionnaire.getQuestion(ComponentIds.componentIdLowerK);
                final Question driving = questionnaire.getQuestion(ComponentIds.componentIdUpperM);

                // calculateScore adds 100 for UpperM 1 with LowerK above 5000 when LowerM is 1.
                // Resetting UpperM to 0 moves the answer to the case that adds 80 instead.
                if (oilQuantity != null && oilQuantity.getNumericValue() > 5000
                        && driving != null && driving.getNumericValue() == 1) {
                    driving.setValue(0);
                    showRatingDialog(czo);
                }
            } else if (componentIdToCheck.equals(ComponentIds.componentIdLowerN0)) {
                // Standardtext setzen, falls das Feld leer ist
                final Question question = questionnaire.getQuestion(ComponentIds.componentIdLowerN0);

                // The default text is written only when the field is empty, so text the user typed
                // is never replaced.
                if (question != null && StringUtils.isEmpty(question.getDisplayValue())) {
                    question.setValue(StringUtils.getResourceString(czo, StringResources.defaultText));
                }
            }
        }
    }
}
