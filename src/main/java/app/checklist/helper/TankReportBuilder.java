/*
 * Builds a bordered report of a tank inspection checklist from a Questionnaire, using nested
 * TableLayout cells supplied by ReportWriter. buildReport is the only public method: it lays out a
 * header, a block of tank, owner and delivery details, an optional deadline row, and then one
 * table of numbered sections. Each section method appends question rows to the four-column row
 * that addNumberedRow returns. Row helpers look up a question by its component id and append its
 * caption, its answer and, where a rule matches, a fixed points value; two closing rows show the
 * computed score and a rendered gauge. All sizes come from the static fields, and vertical gaps
 * are empty text cells whose font size sets the gap.
 */
package app.checklist.helper;

import android.content.Context;
import android.graphics.Bitmap;

import app.form.page.Page;
import app.form.page.Questionnaire;
import app.form.question.Question;
import app.ids.ComponentIds;
import app.layout.PanelDock;
import app.project.xml.CaseInsensitiveKey;
import app.report.element.ReportWriter;
import app.report.element.TableLayout;
import app.report.element.TextElement;
import app.report.style.BorderSide;
import app.report.style.FontStyle;
import app.report.style.TextAlign;
import app.res.ids.StringResources;
import app.res.ids.ColorIds;
import app.settings.DateFormatStyle;
import app.util.DateTimeUtil;
import app.util.StringUtils;

import de.zentedor.tools.checklist.ui.elem.CsClElemMalusView;
import de.zentedor.tools.ui.ScaledDrawView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TankReportBuilder {
    /**
     * Used as the height of the spacer before each question row and as the text size set on
     * section rows, so changing it changes both spacing and text size.
     */
    private static int rowGap = 30;
    /**
     * Gap, given as a font size, placed between the top info block, the optional deadline row and
     * the question table.
     */
    private static int sectionGap = 10;
    /**
     * Gap between the stacked bordered boxes of the tank, owner, delivery, date, technician and
     * content blocks.
     */
    private static int smallGap = 10;
    /**
     * Both pads have no initializer and are never assigned here, so they stay 0; at 0 the
     * padded-cell helpers add cells with the default text size.
     */
    private static int leftPad;
    private static int rightPad;
    /**
     * Also used as the text size of the logo cell in the header.
     */
    private static int labelWidth = 100;
    /**
     * Height of the spacer above the checklist title in the header's right cell.
     */
    private static int blockGap = 60;
    /**
     * buildReport sets this as the margin on every side of the document.
     */
    private static int headerHeight = 125;
    /**
     * Width and height of the bitmap that the score gauge is drawn into, 160 by 40.
     */
    private static int gaugeWidth = 160;
    private static int gaugeHeight = 40;


    /**
     * Builds a header row from two equal cells. The left cell shows the logo text resource at
     * labelWidth size in the background color. The right cell shows the checklist title
     * right-justified below a blockGap spacer, and uses the default title resource when the
     * questionnaire title is null.
     */
    private static void addHeader(final TableLayout page, final Context context,
                                  final Questionnaire questionnaire) {
        final TableLayout headerRow = page.addRatioSpacer(1.0f, 1.0f);
        headerRow.setBorders(BorderSide.btNone);

        final TableLayout logoCell = headerRow.addSpacer();
        logoCell.setBorders(BorderSide.btNone);
        int logosize = labelWidth;
        logoCell.addTextRes(context, StringResources.logoText).getTextStyle();
        logoCell.getTextStyle().setSize(logosize);
        logoCell.getTextStyle().setColor(context.getResources().getColor(ColorIds.colorBackground));

        final TableLayout rightCell = headerRow.addSpacer();
        rightCell.setBorders(BorderSide.btNone);

        addSpacer(rightCell, blockGap);

        final String checklist = questionnaire.getTitle() != null ?
            questionnaire.getTitle() :
            StringUtils.getResourceString(context, StringResources.defaultTitle);

        final TextElement headerText = rightCell.addTextString(checklist);

        headerText.setFormat(TextAlign.taRightJustify);
    }

    /**
     * Fills the left column with two bordered boxes, tank then owner, separated by a smallGap
     * spacer. Each box takes parts 1 to 5 of one question: parts 1 and 2 each get their own cell,
     * parts 3 and 4 share one cell joined by a space, and part 5 is added only when it is not
     * empty.
     */
    private final static void addTankInfo(final TableLayout page, final Context context,
                                          final Questionnaire questionnaire) {
        final Question<?> tankInfo = questionnaire.findQuestion(ComponentIds.componentIdLowerA);

        final TableLayout floatTank = page.addSpacer();
        floatTank.setBorders(BorderSide.btAll);
        addPaddedResourceCell(floatTank, context, StringResources.tankTitle, PanelDock.pdLeft);
        addPaddedTextCell(floatTank, tankInfo.getPart(1), PanelDock.pdLeft);
        addPaddedTextCell(floatTank, tankInfo.getPart(2), PanelDock.pdLeft);
        addPaddedTextCell(floatTank, tankInfo.getPart(3) + " " + tankInfo.getPart(4), PanelDock.pdLeft);
        if (!StringUtils.isEmpty(tankInfo.getPart(5)))
            addPaddedTextCell(floatTank, tankInfo.getPart(5), PanelDock.pdLeft);

        // The tank number cell appears only when the componentIdLowerB answer is not empty, and it
        // is preceded by the tankNumberPrefix resource.
        final String tankNumber = questionnaire.findQuestion(ComponentIds.componentIdLowerB).getDisplayValue();
        if (!StringUtils.isEmpty(tankNumber))
            addPaddedTextCell(floatTank, StringUtils.getResourceString(context, StringResources.tankNumberPrefix) + " " + tankNumber, PanelDock.pdLeft);

        addSpacer(page, smallGap);

        final Question<?> tankOwner = questionnaire.findQuestion(ComponentIds.componentIdLowerC);
        final TableLayout floatOwner = page.addSpacer();
        floatOwner.setBorders(BorderSide.btAll);
        addPaddedResourceCell(floatOwner, context, StringResources.ownerTitle, PanelDock.pdLeft);
        addPaddedTextCell(floatOwner, tankOwner.getPart(1), PanelDock.pdLeft);
        addPaddedTextCell(floatOwner, tankOwner.getPart(2), PanelDock.pdLeft);
        addPaddedTextCell(floatOwner, tankOwner.getPart(3) + " " + tankOwner.getPart(4), PanelDock.pdLeft);
        if (!StringUtils.isEmpty(tankOwner.getPart(5)))
            addPaddedTextCell(floatOwner, tankOwner.getPart(5), PanelDock.pdLeft);

    }

    /**
     * Fills the right column with four bordered boxes separated by smallGap. They hold the
     * delivery line with the date string from the caller, the componentIdLowerF value in short
     * date format, a technician box holding only its title, and a contents box built from the
     * parts of componentIdLowerD.
     */
    private final static void addDeliveryInfo(final TableLayout page, final Context context,
                                              final Questionnaire questionnaire, final String oilDelivery) {
        final TableLayout deliveryInfo = page.addSpacer();
        deliveryInfo.setBorders(BorderSide.btAll);
        final String deliveryString = StringUtils.getResourceString(context, StringResources.deliveryPrefix) + ": " + oilDelivery;
        addPaddedTextCell(deliveryInfo, deliveryString, PanelDock.pdRight);

        addSpacer(page, smallGap);
        final TableLayout dateInfo = page.addSpacer();
        dateInfo.setBorders(BorderSide.btAll);
        dateInfo.setFormat(TextAlign.taCenter);
        // The whole dateInfo box is centered, while its single cell goes through the right-padded
        // helper.
        addPaddedTextCell(dateInfo, StringUtils.getResourceString(context, StringResources.datePrefix) + " " + DateTimeUtil.getDateFormat(DateFormatStyle.dfShort, false).format(questionnaire.findQuestion(ComponentIds.componentIdLowerF).getValue()), PanelDock.pdRight);

        addSpacer(page, smallGap);
        final TableLayout techInfo = page.addSpacer();
        techInfo.setBorders(BorderSide.btAll);
        addPaddedResourceCell(techInfo, context, StringResources.techTitle, PanelDock.pdRight);

        addSpacer(page, smallGap);

        final Question<?> tankContents = questionnaire.findQuestion(ComponentIds.componentIdLowerD);
        final TableLayout contentInfo = page.addSpacer();
        contentInfo.setBorders(BorderSide.btAll);
        addPaddedResourceCell(contentInfo, context, StringResources.contentTitle, PanelDock.pdRight);
        // A null part 1 or 2 still adds an empty cell sized by rightPad, so that slot keeps an
        // entry either way.
        if (tankContents.getPart(1) != null)
            addPaddedTextCell(contentInfo, tankContents.getPart(1), PanelDock.pdRight);
        else
            addSpacer(contentInfo, rightPad);
        if (tankContents.getPart(2) != null)
            addPaddedTextCell(contentInfo, tankContents.getPart(2), PanelDock.pdRight);
        else
            addSpacer(contentInfo, rightPad);
        // Parts 3 and 4 and the optional part 5 go through the left-padded helper, unlike the
        // cells above them in this box.
        addPaddedTextCell(contentInfo, tankContents.getPart(3) + " " + tankContents.getPart(4), PanelDock.pdLeft);
        if (!StringUtils.isEmpty(tankContents.getPart(5)))
            addPaddedTextCell(contentInfo, tankContents.getPart(5), PanelDock.pdLeft);
    }

    /**
     * Writes the usage row for componentIdUpperM and, for codes 1 and 2, follow-up yes/no rows.
     * buildReport calls it only when componentIdLowerM has numeric value 1.
     */
    private final static void addStockSection(final Context context, final TableLayout page,
                                              final Questionnaire questionnaire) {
        final Question<?> purpose = questionnaire.findQuestion(ComponentIds.componentIdUpperM);
        // The numeric value is truncated to int before it selects the branch and the points.
        int purposeCode = (int) purpose.getNumericValue();

        String purposeSentence = purpose.getCaption();
        String purposeName = purpose.getDisplayValue();
        // Code 0 always prints 80 points. Code 1 can raise the points to 100, and every other code
        // prints an empty points cell.
        String points = purposeCode == 0 ? "80" : "";

        // Codes 1, 2, 4 and 5 replace the answer text with a fixed resource name. Any other code
        // keeps the question's display value.
        switch (purposeCode) {
            case 1:
                Question<?> amountQuestion =
                    questionnaire.findQuestion(ComponentIds.componentIdLowerK);
                final int amount = (int) amountQuestion.getNumericValue();
                // Example: an amount of 6000 prints 100 points and swaps the caption for the
                // largeStockCaption resource. An amount of exactly 5000 is not above the limit, so
                // the points cell stays empty and the question's own caption is kept.
                if (amount > 5000) {
                    points = "100";
                    purposeSentence = StringUtils.getResourceString(context, StringResources.largeStockCaption);
                }
                purposeName = StringUtils.getResourceString(context, StringResources.purposeOneName);
                break;
            case 2:
                purposeName = StringUtils.getResourceString(context, StringResources.purposeTwoName);
                break;
            case 4:
            case 5:
                purposeName = StringUtils.getResourceString(context, StringResources.purposeFourFiveName);
                break;
        }

        // Four cells follow in column order: spacer, sentence, name and points. Setting rowGap as
        // the row's text size also sizes the text cells.
        addSpacer(page, rowGap);
        page.getTextStyle().setSize(rowGap);
        page.addTextString(purposeSentence);
        page.addTextString(purposeName).setFormat(TextAlign.taCenter);
        page.addTextString(points).setFormat(TextAlign.taCenter);

        // Both codes add rows N and O, each worth 50 for a Ja answer. Row P appears only for code
        // 2 and never carries points.
        if (purposeCode == 1 || purposeCode == 2) {

            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperN, 50, false);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperO, 50, false);

            if (purposeCode == 2)
                addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperP, 0, false);
        }
        // The remark row is attempted for every code but adds cells only when Q has text.
        addRemarkRow(page, questionnaire, ComponentIds.componentIdUpperQ);
    }

    /**
     * Lists the ventilation type with 20 points when its numeric value is 1. It then adds three
     * yes/no rows worth 20, 10 and 10, the componentIdLowerF0 answer without points, and the
     * componentIdLowerG0 remark.
     */
    private final static void addMeasurementSection(final TableLayout page, final Questionnaire questionnaire) {

        addFieldTitle(page, questionnaire, ComponentIds.componentIdLowerB0);
        final Question<?> ventilationType = questionnaire.findQuestion(ComponentIds.componentIdLowerB0);

        page.addTextString(ventilationType.getDisplayValue()).setFormat(TextAlign.taCenter);
        // Any other ventilation value fills the points column with an empty rowGap spacer.
        if (ventilationType.getNumericValue() == 1)
            page.addTextString(StringUtils.formatInt(20)).setFormat(TextAlign.taCenter);
        else addSpacer(page, rowGap);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerC0, 20, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerD0, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerE0, 10, false);

        addFieldTitle(page, questionnaire, ComponentIds.componentIdLowerF0);
        // This answer has no points value; the spacer below takes the points slot of the row.
        page.addTextString(questionnaire.findQuestion(ComponentIds.componentIdLowerF0).getDisplayValue()).setFormat(TextAlign.taCenter);

        addSpacer(page, rowGap);
        addRemarkRow(page, questionnaire, ComponentIds.componentIdLowerG0);
    }

    /**
     * Appends two closing rows: the total score in the points column, then a rendered gauge image.
     */
    private final static void addGaugeRow(final TableLayout page, final Context context,
                                          final Questionnaire questionnaire) {
        final TableLayout firstRow = page.addRatioSpacer(3.0f, 57.0f, 20.0f, 20.0f);
        firstRow.getTextStyle().setSize(rowGap);
        firstRow.setBorders(BorderSide.btAll);

        addSpacer(firstRow, rowGap);
        firstRow.addTextRes(context, StringResources.scoreLabel);
        addSpacer(firstRow, rowGap);

        // calculateScore is called with false for the printed number, and any value above 100
        // prints as '>100'; for example 135 prints '>100' and 100 prints '100'.
        String score = RiskScoreCalculator.calculateScore(questionnaire, false) > 100 ? ">100" :
            StringUtils.formatInt(RiskScoreCalculator.calculateScore(questionnaire, false));

        firstRow.addTextString(score).setFormat(TextAlign.taCenter);

        // The second row has three columns in ratio 3:57:40, so the gauge spans the answer and
        // points columns of the rows above.
        final TableLayout secondRow = page.addRatioSpacer(3.0f, 57.0f, 40.0f);
        secondRow.setBorders(BorderSide.btAll);

        addSpacer(secondRow, rowGap);
        secondRow.addTextRes(context, StringResources.gaugeLabel);

        final CsClElemMalusView gauge = new CsClElemMalusView(context);
        // The gauge takes a fraction, so the score computed with true is divided by 100; a score
        // of 45 becomes 0.45.
        gauge.setProgress(RiskScoreCalculator.calculateScore(questionnaire, true) / 100.0f);

        // The view is drawn into a gaugeWidth by gaugeHeight bitmap, which is then added as a
        // centered image cell.
        final Bitmap gaugeImage = ScaledDrawView.renderToBitmap(gauge, gaugeWidth, gaugeHeight, null);
        secondRow.addImage(gaugeImage).setFormat(TextAlign.taCenter);
    }

    /**
     * Writes the monitoring rows: S without points, the T answer worth 30 when its numeric value
     * is 0, U and V worth 10 each, W worth 30 shown only when S has numeric value 1, then X, Y and
     * Z worth 10 each and the componentIdLowerA0 remark.
     */
    private final static void addCheckSection(final TableLayout page, final Questionnaire questionnaire) {
        final Question<?> filterCheck = questionnaire.findQuestion(ComponentIds.componentIdUpperS);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperS, 0, false);

        addFieldTitle(page, questionnaire, ComponentIds.componentIdUpperT);
        final Question<?> ventilationCheck = questionnaire.findQuestion(ComponentIds.componentIdUpperT);
        page.addTextString(ventilationCheck.getDisplayValue()).setFormat(TextAlign.taCenter);
        if (ventilationCheck.getNumericValue() == 0)
            page.addTextString(StringUtils.formatInt(30)).setFormat(TextAlign.taCenter);
        else addSpacer(page, rowGap);

        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperU, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperV, 10, false);

        // Whether W appears depends on S's numeric value, not on its displayed text, unlike the Ja
        // comparison inside addYesNoRow.
        if (filterCheck.getNumericValue() == 1)
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperW, 30, false);

        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperX, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperY, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperZ, 10, false);

        addRemarkRow(page, questionnaire, ComponentIds.componentIdLowerA0);
    }

    // Adds a section heading row: its number, the caption of the given page and two empty cells.
    private final static TableLayout addNumberedRow(final Context context,
                                                    final TableLayout page, final Questionnaire questionnaire, final int pageNumber, final int arrayPosition) {
        // The 3:57:20:20 ratio sets the four columns that every section writes into: number or
        // spacer, caption, answer and points.
        final TableLayout sectionRow = page.addRatioSpacer(3.0f, 57.0f, 20.0f, 20.0f);
        sectionRow.setBorders(BorderSide.btAll);
        // The printed label is arrayPosition plus one, so position 1 prints "2.".
        addBoldCell(sectionRow, (arrayPosition + 1) + ".", context, true);
        // When the page at pageNumber is null, an empty caption cell is still added, so the row
        // keeps four cells.
        if (questionnaire.getPages().get(pageNumber) != null) {
            final Page questionPage = questionnaire.getPages().get(pageNumber);
            addBoldCell(sectionRow, questionPage.getCaption(), context, false);
        } else addBoldCell(sectionRow, "", context, false);

        addBoldCell(sectionRow, "", context, false);
        addBoldCell(sectionRow, "", context, false);

        return sectionRow;
    }

    /**
     * Five yes/no rows worth 20, 10, 20, 10 and 10 for a Ja answer, then the componentIdLowerM0
     * remark.
     */
    private final static void addSealSection(final TableLayout page, final Questionnaire questionnaire) {
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerH0, 20, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerI0, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerJ0, 20, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerK0, 10, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerL0, 10, false);

        addRemarkRow(page, questionnaire, ComponentIds.componentIdLowerM0);
    }

    /**
     * A Ja answer to F, compared case-insensitively, prints 30 points and adds five follow-up rows
     * without points plus a remark. Any other answer adds only an empty default-sized cell in the
     * points slot.
     */
    private final static void addConditionSection(final TableLayout page, final Questionnaire questionnaire) {
        final Question<?> connection = questionnaire.findQuestion(ComponentIds.componentIdUpperF);
        addFieldTitle(page, questionnaire, ComponentIds.componentIdUpperF);
        page.addTextString(connection.getDisplayValue()).setFormat(TextAlign.taCenter);

        final boolean backflow = connection.getDisplayValue().equalsIgnoreCase("Ja");
        if (backflow) {
            page.addTextString("30").setFormat(TextAlign.taCenter);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperG, 0, false);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperH, 0, false);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperI, 0, false);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperJ, 0, false);
            addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperK, 0, false);
            addRemarkRow(page, questionnaire, ComponentIds.componentIdUpperL);
        } else addSpacer(page, 0);
    }

    /**
     * Shows the componentIdLowerI date only when componentIdLowerH is checked; otherwise the row
     * shows the literal 'nicht bekannt'.
     */
    private final static void addInspectionSection(final TableLayout page, final Questionnaire questionnaire, final int year) {
        final boolean checked = questionnaire.isChecked(ComponentIds.componentIdLowerH);
        addFieldTitle(page, questionnaire, ComponentIds.componentIdLowerI);

        final Question<?> inspectionDate = questionnaire.findQuestion(ComponentIds.componentIdLowerI);

        page.addTextString(checked ? inspectionDate.getDisplayValue() : "nicht bekannt").setFormat(TextAlign.taCenter);
        // A row gets no points only when H is checked and the numeric value is at least year minus
        // 30. A value exactly 30 below the current year counts as recent, 31 below prints 50, and
        // an unchecked H always prints 50.
        if (inspectionDate.getNumericValue() >= year - 30 && checked)
            addSpacer(page, rowGap);
        else
            page.addTextString("50").setFormat(TextAlign.taCenter);

        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerJ, 0, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerK, 0, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerL, 0, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerM, 0, false);
        // Q is the only row here scored with yesChecked true, so it prints 5 for any answer other
        // than Ja.
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerQ, 5, true);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerR, 0, false);

        addRemarkRow(page, questionnaire, ComponentIds.componentIdLowerS);
    }

    /**
     * Adds three bold, centered title columns in ratio 60:20:20. The first spans the 3 plus 57 of
     * the number and caption columns in the section rows below.
     */
    private final static void addColumnTitles(final TableLayout page, final Context context) {
        final TableLayout titleRow = page.addRatioSpacer(60.0f, 20.0f, 20.0f);
        titleRow.setBorders(BorderSide.btAll);
        titleRow.getTextStyle().setSize(rowGap);

        final TableLayout firstColumn = titleRow.addSpacer();
        firstColumn.setBorders(BorderSide.btNone);
        firstColumn.getTextStyle().setStyle(FontStyle.fsBold);
        firstColumn.setFormat(TextAlign.taCenter);
        // Each title sits between two rowGap spacers, which gives the title row its height.
        addSpacer(firstColumn, rowGap);
        firstColumn.addTextRes(context, StringResources.questionColumnTitle);
        addSpacer(firstColumn, rowGap);

        final TableLayout secondColumn = titleRow.addSpacer();
        secondColumn.setBorders(BorderSide.btNone);
        secondColumn.getTextStyle().setStyle(FontStyle.fsBold);
        secondColumn.setFormat(TextAlign.taCenter);
        addSpacer(secondColumn, rowGap);
        secondColumn.addTextRes(context, StringResources.answerColumnTitle);
        addSpacer(secondColumn, rowGap);

        final TableLayout thirdColumn = titleRow.addSpacer();
        thirdColumn.setBorders(BorderSide.btNone);
        thirdColumn.getTextStyle().setStyle(FontStyle.fsBold);
        thirdColumn.setFormat(TextAlign.taCenter);
        addSpacer(thirdColumn, rowGap);
        thirdColumn.addTextRes(context, StringResources.pointsColumnTitle);
        addSpacer(thirdColumn, rowGap);
    }

    /**
     * Six yes/no rows worth 30, 30, 30, 20, 30 and 10 for a Ja answer, then the componentIdUpperE
     * remark. buildReport shows this section in place of the test section when L has value 1.
     */
    private final static void addLeakSection(final TableLayout page, final Questionnaire questionnaire) {
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerY, 30, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerZ, 30, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperA, 30, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperB, 20, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperC, 30, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdUpperD, 10, false);

        addRemarkRow(page, questionnaire, ComponentIds.componentIdUpperE);
    }

    /**
     * Writes T without points and U worth 20, then the interval question V with points chosen by
     * its numeric code, then the W remark.
     */
    private final static void addTestSection(final TableLayout page, final Questionnaire questionnaire) {

        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerT, 0, false);
        addYesNoRow(page, questionnaire, ComponentIds.componentIdLowerU, 20, false);

        final Question<?> months = questionnaire.findQuestion(ComponentIds.componentIdLowerV);
        final int monthsCode = months.getNumericValue();

        addSpacer(page, rowGap);
        page.getTextStyle().setSize(rowGap);
        page.addTextString(months.getCaption());
        page.addTextString(months.getDisplayValue()).setFormat(TextAlign.taCenter);
        String score = "";
        // Code 1 prints 20, code 2 prints 30, and every other code leaves the points cell empty.
        if (monthsCode == 1) score = "20";
        else if (monthsCode == 2) score = "30";
        page.addTextString(score).setFormat(TextAlign.taCenter);

        addRemarkRow(page, questionnaire, ComponentIds.componentIdLowerW);
    }

    /**
     * The current year feeds the inspection-age rule. Today's date, formatted yyyy-MM-dd in the
     * default locale, is passed on as the delivery date.
     */
    public final static ReportWriter buildReport(final Context context, final Questionnaire checklist) {
        final int year = new GregorianCalendar().get(Calendar.YEAR);
        final Date date = Calendar.getInstance().getTime();
        final String oilDeliveryDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // After the margin is set, everything else is appended to the document table in the order
        // of the calls below.
        final ReportWriter writer = ReportWriter.create(context, "Oeltankschau Export");
        writer.setMarginAll(headerHeight);

        final TableLayout page = writer.getDocument();

        addHeader(page, context, checklist);

        // The 7:1:8 columns hold tank and owner on the left, an empty gap cell in the middle, and
        // the delivery boxes on the right.
        final TableLayout infoRow = page.addRatioSpacer(7.0f, 1.0f, 8.0f);
        infoRow.setBorders(BorderSide.btNone);

        final TableLayout tankSection = infoRow.addSpacer();
        tankSection.setBorders(BorderSide.btNone);

        addTankInfo(tankSection, context, checklist);
        // Filling the narrow middle column with an empty cell makes the delivery section land in
        // the third column.
        addSpacer(infoRow, 0);

        final TableLayout deliverySection = infoRow.addSpacer();
        deliverySection.setBorders(BorderSide.btNone);
        addDeliveryInfo(deliverySection, context, checklist, oilDeliveryDate);

        addSpacer(page, sectionGap);

        // The deadline row appears only when ChecklistHelper.isUrgent holds, and it shows
        // componentIdLowerN's value in short date format.
        if (ChecklistHelper.isUrgent(checklist)) {
            final TableLayout urgencyRow = page.addSpacer();
            urgencyRow.setBorders(BorderSide.btAll);
            urgencyRow.setFormat(TextAlign.taCenter);
            urgencyRow.getTextStyle().setStyle(FontStyle.fsBold);
            final Question<?> deadline = checklist.findQuestion(ComponentIds.componentIdLowerN);
            final String deadlineText = StringUtils.getResourceString(context, StringResources.deadlinePrefix) + " " + DateTimeUtil.getDateFormat(DateFormatStyle.dfShort, false).format(deadline.getValue());
            urgencyRow.addTextString(deadlineText);
        }

        addSpacer(page, sectionGap);

        // All scored sections go into this one bordered table, which starts with the column
        // titles.
        final TableLayout tableRef = page.addSpacer();
        tableRef.setBorders(BorderSide.btAll);

        addColumnTitles(tableRef, context);

        // For addNumberedRow, the fourth argument picks the page whose caption is shown and the
        // fifth is the printed number minus one.
        final TableLayout houseRow = addNumberedRow(context, tableRef, checklist, 1, 1);
        addInspectionSection(houseRow, checklist, year);


        final Question<?> tightnessCheck = checklist.findQuestion(ComponentIds.componentIdLowerL);
        // L chooses between the test section from page 2 and the leak section from page 3, both
        // printed as "3.". A null value, or any other integer, adds neither section, and the
        // numbers that follow stay unchanged.
        if (tightnessCheck.getValue() != null) {
            if (((Integer) tightnessCheck.getValue()) == 0)
                addTestSection(addNumberedRow(context, tableRef, checklist, 2, 2), checklist);
            else if (((Integer) tightnessCheck.getValue()) == 1)
                addLeakSection(addNumberedRow(context, tableRef, checklist, 3, 2), checklist);
        }

        final TableLayout conditionRow = addNumberedRow(context, tableRef, checklist, 4, 3);
        addConditionSection(conditionRow, checklist);

        // The usage section, printed as "5.", is added only when componentIdLowerM has numeric
        // value 1.
        final TableLayout usageRow = (checklist.findQuestion(ComponentIds.componentIdLowerM).getNumericValue() == 1) ? addNumberedRow(context, tableRef, checklist, 5, 4) : null;

        if (usageRow != null)
            addStockSection(context, usageRow, checklist);

        final TableLayout monitorRow = addNumberedRow(context, tableRef, checklist, 6, 5);
        addCheckSection(monitorRow, checklist);

        final TableLayout measurementRow = addNumberedRow(context, tableRef, checklist, 7, 6);
        addMeasurementSection(measurementRow, checklist);

        final TableLayout sealRow = addNumberedRow(context, tableRef, checklist, 8, 7);
        addSealSection(sealRow, checklist);

        // The score and gauge rows close the table after the last section.
        addGaugeRow(tableRef, context, checklist);

        return writer;
    }

    /**
     * Appends one question row of four cells: a rowGap spacer, the caption, the answer and a
     * points slot. Points print only when they are non-zero and the answer matches the rule;
     * otherwise an empty rowGap spacer fills the slot.
     */
    private final static void addYesNoRow(final TableLayout page, final Questionnaire questionnaire,
                                          final CaseInsensitiveKey questionComponentId, final int points, final Boolean yesChecked) {

        final Question<?> question = questionnaire.findQuestion(questionComponentId);
        page.getTextStyle().setSize(rowGap);
        addSpacer(page, rowGap);
        page.addTextString(question.getCaption());
        page.addTextString(question.getDisplayValue()).setFormat(TextAlign.taCenter);
        if (points != 0) {
            // points are given for "Ja", or for any other answer when yesChecked is set
            final boolean isYes = question.getDisplayValue().equalsIgnoreCase("Ja");
            // Example: points 10 with yesChecked false prints 10 for 'ja' or 'JA' and a spacer for
            // 'Nein'. Points 5 with yesChecked true prints 5 for 'Nein' and a spacer for 'Ja'.
            if (yesChecked ? !isYes : isYes) {
                page.addTextString(StringUtils.formatInt(points)).setFormat(TextAlign.taCenter);
                // Returning here stops the trailing spacer from adding a fifth cell.
                return;
            }
        }
        addSpacer(page, rowGap);
    }

    /**
     * Adds a spacer, the caption and the text only when the display value is neither null nor
     * empty, so an unanswered remark adds no cells at all.
     */
    private final static void addRemarkRow(final TableLayout page, final Questionnaire questionnaire,
                                           final CaseInsensitiveKey questionComponentId) {
        final Question<?> question = questionnaire.findQuestion(questionComponentId);
        if (question.getDisplayValue() != null && !question.getDisplayValue().equalsIgnoreCase("")) {
            addSpacer(page, rowGap);
            page.addTextString(question.getCaption());
            page.addTextString(question.getDisplayValue()).setFormat(TextAlign.taCenter);
        }
    }

    /**
     * Starts a row with a spacer and the caption and sets the row's text size. Callers then add
     * the answer and a points value or spacer to complete the four cells.
     */
    private final static void addFieldTitle(final TableLayout page, final Questionnaire questionnaire,
                                            final CaseInsensitiveKey questionComponentId) {
        final Question<?> question = questionnaire.findQuestion(questionComponentId);
        addSpacer(page, rowGap);
        page.getTextStyle().setSize(rowGap);
        page.addTextString(question.getCaption());
    }

    /**
     * Adds a text cell from a resource. A left or right orientation with a non-zero pad for that
     * side uses the pad as the cell's text size; any other case keeps the default size.
     */
    private final static void addPaddedResourceCell(final TableLayout row, final Context context, final int cellName, final PanelDock orientation) {
        if (orientation == PanelDock.pdLeft && !(leftPad == 0))
            row.addTextRes(context, cellName).getTextStyle().setSize(leftPad);
        else if (orientation == PanelDock.pdRight && !(rightPad == 0))
            row.addTextRes(context, cellName).getTextStyle().setSize(rightPad);
        else row.addTextRes(context, cellName);
    }

    /**
     * Applies the same size rule as addPaddedResourceCell, but to a literal string.
     */
    private final static void addPaddedTextCell(final TableLayout row, final String cellName, final PanelDock orientation) {
        if (orientation == PanelDock.pdLeft && !(leftPad == 0))
            row.addTextString(cellName).getTextStyle().setSize(leftPad);
        else if (orientation == PanelDock.pdRight && !(rightPad == 0))
            row.addTextString(cellName).getTextStyle().setSize(rightPad);
        else row.addTextString(cellName);
    }

    /**
     * Adds a bold sub-cell holding the text, or an empty string when the text is null, and centers
     * it only when center is true.
     */
    private final static void addBoldCell(final TableLayout row, final String name, final Context context, final boolean center) {
        final String cellName = name != null ? name : "";
        final TableLayout cell = row.addSpacer();
        cell.getTextStyle().setStyle(FontStyle.fsBold);
        cell.setZIndex(context.getResources().getColor(ColorIds.colorSecondary));
        cell.addTextString(cellName);
        if (center)
            cell.setFormat(TextAlign.taCenter);
    }

    /**
     * Adds an empty text cell whose font size, when gapSize is non-zero, sets the height of the
     * gap. A gapSize of 0 keeps the default size, and a null target adds nothing.
     */
    private final static void addSpacer(final TableLayout page, final int gapSize) {
        if (page != null) {
            if (!(gapSize == 0))
                page.addTextString("").getTextStyle().setSize(gapSize);
            else page.addTextString("");
        }
    }
}
