/*
 * Builds a PDF report for the tank selected in the shared TankVariantManager and hands it to a
 * download dialog. downloadReport sets up the dialog with a storage location, a path and a file
 * name that depends on the export type, and registers this object as its PdfExportListener.
 * provideRenderer then calls buildDocument, which puts the page header, the sections chosen by the
 * export type and the footer into one ReportWriter. Every section reads from the same calculation
 * object, and most tables share the static margin as content bounds. When the selected tank or the
 * draw state is missing, only the tables or rows that depend on it are left out.
 */
package de.zentedor.dehoust.app.pipes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;

import app.article.BitmapUtils;
import app.article.DeliveryInfo;
import app.core.events.ToolKind;
import app.report.element.ImageElement;
import app.report.element.ReportWriter;
import app.report.element.TableLayout;
import app.report.element.TextContainer;
import app.report.element.TextElement;
import app.report.element.TextStyle;
import app.report.pdf.PdfExportThread;
import app.report.style.BorderSide;
import app.report.style.FontStyle;
import app.report.style.PdfExportListener;
import app.report.style.TextAlign;
import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.StorageLocation;
import app.settings.ValueCallback;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.request2.RequestCodes;
import de.zentedor.dehoust.app.pipe.ExportType;
import de.zentedor.tools.pdf.ui.CsPdfReportDownloadDlg;
import de.zentedor.tools.ui.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Implements generation of PDF reports for the tank calculation. <br>
 * <br>
 *     Dieser PDF-Exporter erzeugt einen gesamten Report (unterschiedliche Tabellen) <br>
 *     und/oder eine Datanorm artige Liste mit allen Artikeln/Ersatzteilen für den Tank mit Namen und Mengen. <br>*/
public final class TankReportPdf implements PdfExportListener {

    /**
     * Content bounds for most section tables and the header row, applied through setContentBounds.
     * Because the field is static, every report instance shares this value.
     */
    private static final RectF margin = new RectF(5,5,5,35);
    /**
     * Source of all report data, taken from TankVariantManager.getInstance in the constructor.
     * Sections read it while buildDocument runs.
     */
    private TankVariantManager calculation;
    /**
     * Decides which sections buildDocument adds, which title addMaterialList prints and which name
     * buildFileName returns.
     */
    private ExportType exportType;
    /**
     * Passed to the download dialog builder as its app type.
     */
    private static final ToolKind brand = ToolKind.atDehoust;

    /** Create a new object. */
    public TankReportPdf(Context context, ExportType aExportType)
    {
        super();
        calculation = TankVariantManager.getInstance(context);
        this.exportType = aExportType;
    }

    /**
     * Datanorm-style part. It adds the material list first, then the tank's product details with
     * auto-size on, then one details block per accessory in item order. Without a selected tank
     * the accessory count is 0, so only the material list part is added.
     */
    private void addProductItems(Context context, TableLayout parent)
    {
        TableLayout table = parent.addSpacer();
        table.setAutoSize(true);
        this.addMaterialList(context, table);
        this.addProductSection(context, table, calculation.getSelectedTank(), true);
        int accessoryCount = calculation.getSelectedTank() != null ? calculation.getSelectedTank().getItemCount() : 0;
        for (int idx = 0; idx < accessoryCount; idx++) {
            this.addAccessoryRow(context, table, calculation.getSelectedTank().getItemAt(idx));
        }
    }

    private void addFooter(Context context, TableLayout parent)
    {
        // Three equal columns: the e-mail on the left, today's date as dd.MM.yyyy in the middle,
        // the website on the right. The size-36 style is built from the parent style and set on
        // the table after the texts are added.
        TableLayout table = parent.addRatioSpacer(1, 1, 1);
        final TextElement text1 = table.addTextString("E-Mail: " + this.getText(context, R.string.dehoust_email));
        text1.setFormat(TextAlign.taLeftJustify);
        SimpleDateFormat dataISO = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final TextElement text2 = table.addTextString(dataISO.format(Calendar.getInstance().getTime()));
        text2.setFormat(TextAlign.taCenter);
        final TextElement text3 = table.addTextString("Internet: " + this.getText(context, R.string.dehoust_website));
        text3.setFormat(TextAlign.taRightJustify);
        TextStyle textFooterStyle = new TextStyle(parent.getTextStyle());
        textFooterStyle.setSize(36);
        table.setTextStyle(textFooterStyle);
    }

    /** Include the tank drawing and the minimum distances to the walls. */
    private void addDrawingSection(Context context, TableLayout parent)
    {
        TableLayout table = parent.addSpacer();
        this.addHeading(context, table, R.string.graphic);
        // The renderer reads the same calculation. Layout runs first, then the target area is set
        // to the full bitmap, then it draws onto the bitmap's canvas.
        TankDesignRenderer render = new TankDesignRenderer(calculation);
        render.layout(context);
        // The drawing is rasterized into a square 2000 x 2000 ARGB bitmap, which is then placed
        // centered as an image element.
        final int IMG_SIZE = 2000;
        Bitmap dwgImage = Bitmap.createBitmap(IMG_SIZE, IMG_SIZE, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(dwgImage);
        RectF r = new RectF(0, 0, dwgImage.getWidth(), dwgImage.getHeight());
        render.setArea(context, r);
        render.draw(tmpCanvas, true);
        TableLayout table2 = table.addSpacer();
        table2.setContentBounds(margin);

        ImageElement imageContainer = table2.addImage(dwgImage);
        imageContainer.setFormat(TextAlign.taCenter);
        {   // Mindestabstände im pdf
            // Two equal columns: the left one holds the underlined distance caption and the
            // values, the right one a bordered box with the drawing note.
            final TextContainer mainContainer = table.addRatioSpacer(1,1);
            final TextContainer container1 = mainContainer.addSpacer();
            final TextContainer container2 = mainContainer.addSpacer();

            TextElement textElement1 = container1.addTextString(this.getText(context, R.string.min_distance_to_walls) + ":");
            TextStyle newTextStyle = new TextStyle(parent.getTextStyle());
            newTextStyle.setStyle(FontStyle.fsUnderline);
            textElement1.setTextStyle(newTextStyle);
            // Without a selected tank or current product the distance list is left out and only
            // its underlined caption remains.
            PipeLayout pipelayout = calculation.getSelectedTank();
            if (pipelayout != null && pipelayout.getCurrentProduct() != null) {
                android.graphics.RectF rect = pipelayout.getPaddedBounds(pipelayout.getCurrentProduct().isLocked());
                // Each side of the padded bounds is divided by 10 and then printed with the
                // centimetre unit, so a top of 250 is shown as 25.0.
                rect.set(rect.left / 10, rect.top / 10, rect.right / 10, rect.bottom / 10);
                {	// Mindestabstände im pdf
                    // Ratio 1:2 table, filled as label then value for top, right, bottom and left
                    // in that order.
                    final TextContainer container1_1 = container1.addRatioSpacer(1,2);
                    container1_1.addTextString(this.getText(context, R.string.up) + ":");
                    container1_1.addTextString(rect.top + " " + this.getText(context, R.string.unit_cm));
                    container1_1.addTextString(this.getText(context, R.string.right) + ":");
                    container1_1.addTextString(rect.right + " " + this.getText(context, R.string.unit_cm));
                    container1_1.addTextString(this.getText(context, R.string.down) + ":");
                    container1_1.addTextString(rect.bottom + " " + this.getText(context, R.string.unit_cm));
                    container1_1.addTextString(this.getText(context, R.string.left) + ":");
                    container1_1.addTextString(rect.left + " " + this.getText(context, R.string.unit_cm));
                }
            }
            {	// Zeichnungshinweis
                TableLayout box2 = container2.addSpacer();
                 box2.setBorders(BorderSide.btTop, BorderSide.btLeft, BorderSide.btBottom, BorderSide.btRight);
                box2.setBorderColor(Color.BLACK);
                box2.setPadding(2);
                box2.addTextRes(context, R.string.export_note_text);
            }
        }
    }

    /** Headline for sections. */
    private void addHeading(Context context, TableLayout parent, int resID)
    {
        // The resolved heading text is placed in its own spacer under the parent and given a
        // z-index value.
        final TextContainer heading = parent.addSpacer();
        final TextStyle headingStyle = new TextStyle(parent.getTextStyle());
        headingStyle.setSize(65);	// Headline font
        final TextElement headingText2 = heading.addTextString(this.getText(context, resID));
        headingText2.setZIndex(0xFFEEEEEE);
    }

    /** Header of the page: Logo, project name and page number. */
    private void addHeader(Context context, TableLayout parent)
    {

        // Two equal columns. The left one holds the logo, scaled by 1.8, and the bold "project:
        // name" line. The right one holds a single space set at size 178 with a z-index value,
        // then the bold page label with an empty value, right justified.
        TableLayout table = parent.addRatioSpacer(1, 1);
        // Company logo and caption
        TextContainer leftContainer = table.addSpacer();
        // Pagenumbering
        TextContainer rightContainer = table.addSpacer();
        // Logo
        {
            final ImageElement logo = leftContainer.addImage(BitmapUtils.decodeResourceStream(context, R.raw.jpg_dehoust_logo, 0, 0));
            TextElement graybox = rightContainer.addTextString(" "); // für graue Box vor der Seitennummer
            TextElement projectName = leftContainer.addTextString(this.getText(context, R.string.project) + ": " + calculation.getDisplayName());
            TextElement pageNoBox = rightContainer.addLabel(this.getText(context, R.string.page), "");
            TextStyle textStyleBG = new TextStyle(parent.getTextStyle());
            TextStyle textStyleBold = new TextStyle(table.getTextStyle());
            textStyleBold.setStyle(FontStyle.fsBold);
            textStyleBG.setSize(178);
            graybox.setTextStyle(textStyleBG);
            projectName.setTextStyle(textStyleBold);
            graybox.setZIndex(0xFFEEEEEE);
            logo.setProportionalScale(1.8f);
            pageNoBox.setTextStyle(textStyleBold);
            pageNoBox.setFormat(TextAlign.taRightJustify);
            table.setContentBounds(margin);
        }
    }

    /** Header Title. */
    private void addTitle(Context context, TableLayout parent, int resID)
    {
        // The title text is bold at size 80, in a style built from the parent's style.
        TextElement txt = parent.addTextString(this.getText(context, resID));
        TextStyle textStyleBold = new TextStyle(parent.getTextStyle());
        textStyleBold.setStyle(FontStyle.fsBold);
        textStyleBold.setSize(80);
        txt.setTextStyle(textStyleBold);
    }

    /** Main separator between sections. */
    private void addSeparator(TableLayout parent)
    {
        // A spacer with one empty text; its top border draws the line, and padding 2 leaves space
        // around it.
        TableLayout hsl = parent.addSpacer();
        hsl.addText();
        hsl.setPadding(2);
        hsl.setBorders(BorderSide.btTop);
        hsl.setBorderColor(Color.BLACK);
        hsl.setContentBounds(margin);
    }

    /** Material list of the selected tank and its accessories. */
    private void addMaterialList(Context context, TableLayout parent)
    {
        // Datanorm exports get the Datanorm title; every other type gets the project title.
        this.addTitle(context, parent,
                exportType == ExportType.rtDatanorm ? R.string.datanorm_export_title : R.string.project_export_title);
        this.addSeparator(parent);
        this.addHeading(context, parent, R.string.material_list);
        // Three columns in ratio 1:6:1 for number, description and amount. Rows are added only
        // with a selected tank, so without one the bordered table stays empty between the two
        // separators.
        TableLayout table = parent.addRatioSpacer(1, 6, 1);
        if (calculation.getSelectedTank() != null) {
            // Caption
            table.addTextString(this.getText(context, R.string.product_number));
            table.addTextString(this.getText(context, R.string.product_description));
            table.addTextString(this.getText(context, R.string.amount));
            // Tank
            table.addTextString(calculation.getSelectedTank().getDescription());
            table.addTextString(calculation.getSelectedTank().getTitle());
            table.addTextString(Integer.toString(calculation.getSelectedTank().getProductCount()));
            // Accessories
            int count = calculation.getSelectedTank().getItemCount();
            for (int idx = 0; idx < count; idx++) {
                // Each accessory row uses the info's tank id and description, with the item's
                // getVolume as the amount. The accessory grid in addTankSection lists the same
                // three values.
                TankCalculation item = calculation.getSelectedTank().getItemAt(idx);
                table.addTextString(item.getInfo().getTankId());
                table.addTextString(item.getInfo().getDescription());
                table.addTextString(Integer.toString(item.getVolume()));
            }
        }
        table.setBorders(BorderSide.btInnerHorizontal, BorderSide.btInnerVertical);
        table.setBorderColor(Color.BLACK);
        table.setPadding(2);
        table.setContentBounds(margin);
        this.addSeparator(parent);
    }

    /** Product details of an accessory. */
    private void addAccessoryRow(Context context, TableLayout parent, TankCalculation item)
    {
        // An accessory gets a details block only when its info has notes. The notes become the
        // description lines and the details the dimension lines, without auto-size.
        if (context != null && item != null && item.getInfo().getNotes() != null && parent != null) {
            this.addProductDetails(context, parent, item.getInfo().getDescription(),
                    item.getInfo().getNotes(), item.getInfo().getDetails(), false);
        }
    }

    /** Product details of the tank. */
    private void addProductSection(Context context, TableLayout parent, PipeLayout tank, boolean autoSize)
    {
        // The tank is shown only when it has labels. The labels feed the description columns and
        // the texts feed the dimension lines.
        if (context != null && tank != null && tank.getLabels() != null && parent != null) {
            this.addProductDetails(context, parent, tank.getTitle(),
                    tank.getLabels(), tank.getTexts(), autoSize);
        }
    }

    /** Title, two-column description and "name: value" dimensions of a product. */
    private void addProductDetails(Context context, TableLayout parent, String title, List<String> descriptionLines,
                                   List<String> dimensionLines, boolean autoSize)
    {
        // Order of the block: product heading, title, description heading, two description
        // columns, dimension heading, then the two-column dimension table.
        this.addHeading(context, parent, R.string.product);
        TableLayout table = parent.addSpacer();
        table.setAutoSize(true);
        table.addTextString(title).setContentBounds(margin);
        this.addHeading(context, table, R.string.product_description);
        String secondHalf = "";
        String firstHalf = "";
        // The split point is descriptionLines.size() / 2 in integer arithmetic, so 5 lines put
        // indices 0 and 1 in the first column and 2 to 4 in the second. Empty lines are skipped,
        // and the rest are joined with trailing spaces.
        for (int idx = 0; idx < Math.round(descriptionLines.size() / 2); idx++) {
            if (!StringUtils.isEmpty(descriptionLines.get(idx))) {
                firstHalf = firstHalf + descriptionLines.get(idx) + " ";
            }
        }
        for (int idx = Math.round(descriptionLines.size() / 2); idx < descriptionLines.size(); idx++) {
            if (!StringUtils.isEmpty(descriptionLines.get(idx))) {
                secondHalf = secondHalf + descriptionLines.get(idx) + " ";
            }
        }
        TableLayout columns = table.addRatioSpacer(1, 1);
        columns.addTextString(firstHalf);
        columns.addTextString(secondHalf);
        if (autoSize) {
            columns.setAutoSize(true);
        }
        this.addHeading(context, table, R.string.dimension_text);
        TextContainer dimensions = table.addRatioSpacer(1, 6);
        // Null lines are skipped, and a line is shown only if splitting at ':' gives exactly two
        // parts. "Höhe: 1500" becomes "Höhe" and ": 1500"; "a:b:c" or a line without a colon is
        // left out.
        for (String line : dimensionLines) {
            if (line != null) {
                String[] parts = line.split(":");
                if (parts.length == 2) {
                    dimensions.addTextString(parts[0]);
                    dimensions.addTextString(": " + parts[1].trim());
                }
            }
        }
        table.setContentBounds(margin);
    }

    /** Input calculation result at start page of report. */
    private void addInputSection(Context context, TableLayout parent)
    {
        // Project part: the input title and calculation table, then the recommendation title with
        // the tank section and the drawing, all inside one auto-sized spacer.
        TableLayout table = parent.addSpacer();
        table.setAutoSize(true);
        this.addTitle(context, table, R.string.your_input);
        this.addSeparator(table);
        this.addCalculationSection(context, table);
        this.addTitle(context, table, R.string.our_recomendation);
        this.addSeparator(table);
        this.addTankSection(context, table);
        this.addDrawingSection(context, table);
    }

    /** Text list of the calculation result. */
    private void addCalculationSection(Context context, TableLayout parent)
    {
        // Each row has three cells: label, value and an empty filler, so every row takes three
        // addTextString calls in this order. With no draw state the table gets no cells and no
        // margin.
        final TableLayout table = parent.addRatioSpacer(1,1,1);
        // Calculation
        PageSetup dimensions = calculation.getDrawState();
        if (dimensions != null) {
            table.addTextString(this.getText(context, R.string.sollVolume));
            // The target volume comes from getMarginBottom and is shown without decimals, in
            // litres.
            table.addTextString(StringUtils.formatFloat(dimensions.getMarginBottom(), 0) + " " + this.getText(context, R.string.unit_liter));
            table.addTextString(this.getText(context, R.string.cs_empty));

            table.addTextString(this.getText(context, R.string.room_dimensions));

            // Room dimensions come from the left, right and top margins in that order, each with
            // three decimals, in metres.
            table.addTextString(StringUtils.formatFloat(dimensions.getMarginLeftMm(), 3) + " x "
                                + StringUtils.formatFloat(dimensions.getMarginRightMm(), 3) + " x "
                                + StringUtils.formatFloat(dimensions.getMarginTopMm(), 3)
                                + " " + this.getText(context, R.string.unit_meter));
            table.addTextString(this.getText(context, R.string.cs_empty));

            table.addTextString(this.getText(context, R.string.corner));
            // Corner values are printed only when hasValidSize is true. Otherwise the value cell
            // shows the not-available text, which keeps the row at three cells.
            if (calculation.hasValidSize()) {
                table.addTextString(StringUtils.formatFloat(dimensions.getIndentMm(), 3) + " x "
                                    + StringUtils.formatFloat(dimensions.getSpacingMm(), 3)
                                    + " " + this.getText(context, R.string.unit_meter));
            } else {
                table.addTextString(this.getText(context, R.string.not_available));
            }
            table.addTextString(this.getText(context, R.string.cs_empty));

            table.addTextString(this.getText(context, R.string.clearence_dimensions));
            // Clearance dimensions print the footer height first and the header height second.
            table.addTextString(StringUtils.formatFloat(dimensions.getFooterHeightMm(), 3) + " x "
                                + StringUtils.formatFloat(dimensions.getHeaderHeightMm(), 3)
                                + " " + this.getText(context, R.string.unit_meter));
            table.addTextString(this.getText(context, R.string.cs_empty));
            table.setContentBounds(margin);
        }
    }

    /** Detail description of the tank and accessories. */
    private void addTankSection(Context context, TableLayout parent)
    {
        final TableLayout table = parent.addSpacer();
        table.setAutoSize(true);
        // Main section
        final TextContainer section = table.addRatioSpacer(4, 1.3f);
        // Left sub section
        final TableLayout divTable1 = section.addSpacer();
        this.addHeading(context, divTable1, R.string.aufstellung);
        TableLayout divTable1Detail = divTable1.addRatioSpacer(1,2);
        // Right sub section
        final TableLayout detailContainer = section.addRatioSpacer(1);
        detailContainer.setPadding(15,0,0,5);

        // Tank-Bild und Produkt Beispiel
        if (calculation.getSelectedTank() != null) {
            // The image is decoded at 466 x 403 and stretched to the same point. It is added only
            // with a selected tank, while the caption below is always added.
            final ImageElement detailsImage = detailContainer.addImage(BitmapUtils.decodeResourceStream(context, calculation.getSelectedTank().getImageResId(context), 466, 403));
            detailsImage.setStretchPoint(new Point(466, 403));
        }
        TextElement detailsTitle = detailContainer.addTextString(this.getText(context, R.string.product_example));
        detailsTitle.setFormat(TextAlign.taCenter);
        TextStyle detailsStyle = new TextStyle(parent.getTextStyle());
        detailsStyle.setSize(32);
        detailsStyle.setStyle(FontStyle.fsItalic);
        detailsTitle.setTextStyle(detailsStyle);
        // Main data-table of the tank
        PipeLayout pipeline = calculation.getSelectedTank();
        if (pipeline != null) {
            PageSheet init = pipeline.getCurrentProduct();
            String bodyText = "";
            // Each length is divided by 1000 through safeDivide and formatted with three decimals,
            // so a span of 2500 becomes 2.5 with three decimals.
            String footText = StringUtils.formatDouble(MathUtils.safeDivide(pipeline.getSpanSize(), 1000.0), 3) + " x ";
            String headText = StringUtils.formatDouble(MathUtils.safeDivide(pipeline.getPackedLength(), 1000.0), 3) + " x ";
            String midText = StringUtils.formatDouble(MathUtils.safeDivide(pipeline.getOuterLength(), 1000.0), 3) + " m";
            if (init != null) {
                // A locked current product prints the span first and then the packed length;
                // otherwise the packed length comes first. The outer length is always last.
                // Without a current product the total-dimensions value stays empty.
                bodyText = init.isLocked() ? footText + headText + midText : headText + footText + midText;
            }

            // Two-column label and value list: description, count, group count, wall gap, total
            // dimensions and volume in litres.
            divTable1Detail.addTextString(this.getText(context, R.string.description));
            divTable1Detail.addTextString(pipeline.getTitle());
            divTable1Detail.addTextString(this.getText(context, R.string.amount));
            divTable1Detail.addTextString("" + pipeline.getProductCount());
            divTable1Detail.addTextString(this.getText(context, R.string.aufstellung));
            divTable1Detail.addTextString("" + calculation.countGroups());
            divTable1Detail.addTextString(this.getText(context, R.string.gap_to_wall));
            divTable1Detail.addTextString(pipeline.describeDimensions());
            divTable1Detail.addTextString(this.getText(context, R.string.total_dimensions));
            divTable1Detail.addTextString(bodyText);
            divTable1Detail.addTextString(this.getText(context, R.string.volume));
            divTable1Detail.addTextString(pipeline.getTotalSize() + " " + this.getText(context, R.string.unit_liter));
            divTable1Detail.setContentBounds(margin);

            // Tank (Grid)
            TableLayout grid1 = table.addSpacer();
            this.addHeading(context, grid1, 	R.string.tank);
            // Five columns in ratio 1:3:1.9:1:0.8 for article number, description, dimensions,
            // volume and amount, with a header row followed by one data row.
            TableLayout grid2 = grid1.addRatioSpacer(1, 3, 1.9f, 1, 0.8f);
            {	// Caption
                grid2.addTextString(this.getText(context, R.string.article_nr));
                grid2.addTextString(this.getText(context, R.string.description));
                grid2.addTextString(this.getText(context, R.string.tank_dimensions));
                grid2.addTextString(this.getText(context, R.string.volume));
                grid2.addTextString(this.getText(context, R.string.amount));
            }
            {	// Data
                grid2.addTextString(pipeline.getDescription());
                grid2.addTextString(pipeline.getTitle());
                // Height, tile size and depth are each divided by 1000 and shown with three
                // decimals in metres. getLength fills the volume column.
                grid2.addTextString(StringUtils.formatFloat(pipeline.getHeight() / 1000f, 3) + " x "
                                    + StringUtils.formatFloat(pipeline.getTileSize() / 1000f, 3) + " x "
                                    + StringUtils.formatFloat(pipeline.getDepth() / 1000f, 3)
                                    + " " + this.getText(context, R.string.unit_meter));
                grid2.addTextString("" + pipeline.getLength());
                grid2.addTextString("" + pipeline.getProductCount());
            }
            // Style
            grid2.setBorders(BorderSide.btAll);
            grid2.setBorderColor(Color.BLACK);
            grid2.setPadding(2);
            grid1.setContentBounds(margin);

            // Zubehoer
            TableLayout grid21 = table.addSpacer();
            this.addHeading(context, grid21, R.string.accessories);
            // Three columns in ratio 1:4:1, with a header row and then one row per accessory in
            // item order.
            TableLayout grid22 = grid21.addRatioSpacer(1, 4, 1);
            {
                grid22.setBorders(BorderSide.btAll);
                grid22.setBorderColor(Color.BLACK);
                grid22.setPadding(2);
                // Caption
                grid22.addTextString(this.getText(context, R.string.article_nr));
                grid22.addTextString(this.getText(context, R.string.description));
                grid22.addTextString(this.getText(context, R.string.amount));
                // Data
                int count = pipeline.getItemCount();
                for (int idx = 0; idx < count; idx++) {
                    TankCalculation item = pipeline.getItemAt(idx);
                    grid22.addTextString(item.getInfo().getTankId());
                    grid22.addTextString(item.getInfo().getDescription());
                    grid22.addTextString("" + item.getVolume());
                }
            }
            grid21.setContentBounds(margin);

            // Prices
            TableLayout grid3 = table.addSpacer();
            // Bold three-column grid in ratio 3:1:1. The first row holds the total-price label,
            // the net label and the net value; the second holds an empty cell, the gross label and
            // the gross value.
            TableLayout grid31 = grid3.addRatioSpacer(3, 1, 1);
            final TextStyle text3Style = new TextStyle(parent.getTextStyle());
            text3Style.setStyle(FontStyle.fsBold);
            grid31.setTextStyle(text3Style);
            grid31.setBorders(BorderSide.btInnerHorizontal);
            grid31.setBorderColor(Color.BLACK);
            grid31.setPadding(2);
            grid3.setContentBounds(margin);
            grid31.addTextString(this.getText(context, R.string.richtpreis_gesamt) + ":");
            grid31.addTextString(this.getText(context, R.string.netto) + ":");
            // Net = getTotalWidth() / 100 + getTotalValue(), printed with two decimals; 12345
            // and 50 give 173.45.
            grid31.addTextString(StringUtils.formatFloat(pipeline.getTotalWidth() / 100f + calculation.getTotalValue(),2 ) + " " + this.getText(context, R.string.euro) + " *").setFormat(TextAlign.taRightJustify);
            grid31.addTextString("");
            grid31.addTextString(this.getText(context, R.string.brutto) + " " + this.getText(context, R.string.incl_mwst) + ":");
            // Gross is the same net sum multiplied by 1.19 and then formatted with two decimals,
            // so 173.45 gives 206.4055 before formatting.
            double String1 = pipeline.getTotalWidth() / 100f + calculation.getTotalValue();
            double String2 = String1 * 1.19;
            String String3 = StringUtils.formatDouble(String2, 2);
            grid31.addTextString(String3 + " " + this.getText(context, R.string.euro) + " *").setFormat(TextAlign.taRightJustify);
            // The asterisk after both prices refers to this remark, printed at size 32.
            TextElement remark = grid3.addTextString("* " + this.getText(context, R.string.tax_exclusive) + " " + this.getText(context, R.string.changes_reserved));
            TextStyle remarkTextStyle = new TextStyle(parent.getTextStyle());
            remarkTextStyle.setSize(32);
            remark.setTextStyle(remarkTextStyle);
        }
    }

    /** Create the content of the PDF document. */
    private ReportWriter buildDocument(Context context)
    {
        String title = StringUtils.getResourceString(context, R.string.project_export_title);
        // Report-Dokument
        ReportWriter pdf = ReportWriter.create(context, title);
        // Layout vorbereiten
        TableLayout report = pdf.getDocument();
        // One header and one footer. The header table is added before the sections and the footer
        // table after them.
        report.setHeaderCount(1);
        report.setFooterCount(1);
        // Default text style
        TextStyle defTxt = new TextStyle();
        defTxt.setFontFamily("Helvetica");
        defTxt.setColor(Color.BLACK);
        defTxt.setSize(50);
        defTxt.setStyle(FontStyle.fsNormal);
        defTxt.setLineSpacing(1.2f);
        report.setTextStyle(defTxt);

        this.addHeader(context, report);
        // rtProject adds only the input section, and rtDatanorm only the product items. rtBoth
        // adds the input section and then falls through to add the product items. Any other type
        // leaves just the header and the footer.
        switch (exportType) {
            case rtProject :
                addInputSection(context, report);
                break;

            case rtBoth :
                addInputSection(context, report);
                // fall through
            case rtDatanorm :
                addProductItems(context, report);
                break;
            default :
                break;
        }
        this.addFooter(context, report);
        return pdf;
    }

    /** Build the PDF-filename. <br>
     *  Either the Datanorm list or the project report. <br>*/
    private String buildFileName(Activity aActivity)
    {
        StringBuilder sb = new StringBuilder();
        // Only rtDatanorm gets the Datanorm name; every other type, rtBoth included, gets the
        // project name, and ".pdf" is appended.
        switch (exportType) {
            case rtDatanorm:
                sb.append(this.getText(aActivity, R.string.print_datanorm));
                break;
            default :
                sb.append(this.getText(aActivity, R.string.print_project));
                break;
        }
        sb.append(".pdf");
        return sb.toString();
    }

    /** Recover a string from the string table. */
    private String getText(Context context, int resID)
    {
        // All report strings are resolved here from their resource ids.
        return StringUtils.getResourceString(context, resID);
    }

    // Implementation of the PdfExportListener interface (start)

    @Override 	// PdfExportListener
    public ReportWriter provideRenderer(PdfExportThread sender, Context context, String projectName) {
        // The document is built anew on each call, from the calculation as it stands at that
        // moment.
        return buildDocument(context);
    }

    /**
     * No work follows the export in this class.
     */
    @Override   // PdfExportListener
    public void onPdfExported(PdfExportThread sender, Context context, String projectName, File pdfFile)
    {
    }
    
    // Implementation of the PdfExportListener interface (finished)

    /** Generate the document and start the download dialog. */
    public void downloadReport(BaseActivity aActivity, ValueCallback<File> aFileCallback)
    {
        // Dialog setup. The brand, a fixed project name, the callback and this object as listener
        // go to the builder. The DeliveryInfo combines the storage location from a preference, the
        // path from a string resource and the file name from buildFileName. The builder is then
        // handed to requestPermissionFor with the permission request code.
        final CsPdfReportDownloadDlg.Builder builder = new CsPdfReportDownloadDlg.Builder();
        builder.setAppType(brand);
        String projectName = "AcmeTankauslegung";
        String projectReportPath = StringUtils.getResourceString(aActivity, R.string.config_dehoust_string_tankcalc_pdf_storage_path);
        StorageLocation projectReportLocation = StorageLocation.fromPreference(aActivity, R.integer.config_dehoust_int_tankcalc_pdf_storage_type);
        String projectReportName = this.buildFileName(aActivity);

        DeliveryInfo pdfSettings =  new DeliveryInfo().update(projectReportLocation, projectReportPath, projectReportName);
        builder.setSettings(pdfSettings);
        builder.setProjectName(projectName);
        builder.setCallback(aFileCallback);
        builder.setListener(this);
        CsPdfReportDownloadDlg.requestPermissionFor(aActivity, builder, RequestCodes.permissionRequest);
    }
}
