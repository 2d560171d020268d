/*
 * Holds the layout and styling values used for drawing: sizes, paddings, border, colors and text
 * flags. The constructor runs applyDefaults, which resolves the corner radius, border and paddings
 * from resources through ViewUtils. Every other field keeps its initializer. Each setter stores
 * its value and returns this, so calls can be chained. Each ...Res variant turns a resource id
 * into a value and hands it to the matching plain setter, so every write goes through one place.
 * The getters only read the fields.
 */
package app.util;

import android.content.Context;

import app.res.DrawDefaults;
import de.zentedor.tools.ui.ViewUtils;

public class DrawOptions {
    
    /**
     * applyDefaults never writes this field or the two image sizes, so they stay 0 after
     * construction.
     */
    private int backgroundColor = 0;
    
    private int imageWidth = 0;
    
    private int borderSize = 0;
    
    private int imageHeight = 0;
    
    private int borderColor = 0;
    
    private int cornerRadius = 0;
    
    private int paddingBottom = 0;
    
    private int paddingTop = 0;
    
    private int paddingRight = 0;
    
    /**
     * Starts as the platform gray constant, and no resource default replaces it; the same holds
     * for the black text color below.
     */
    private int secondaryColor = android.graphics.Color.GRAY;
    
    private int textColor = android.graphics.Color.BLACK;
    
    private int paddingLeft = 0;
    
    private boolean mainTextHtml = false;
    
    private boolean mainTextItalic = false;
    
    /**
     * Shadowing and bold main text start switched on, while the remaining text flags start false.
     */
    private boolean shadowed = true;
    
    private boolean mainTextBold = true;
    
    private boolean subTextItalic = false;
    
    private boolean subTextHtml = false;
    
    private boolean subTextBold = false;
    
    private boolean forceVisible = false;
    
    /**
     * Corner radius and left/right padding share the DrawDefaults.primary dimension, and
     * top/bottom padding share DrawDefaults.spacing. The border uses its own dimension plus the
     * platform's darker gray color. This method is private and every setter it calls is final, so
     * a subclass cannot change what runs during construction.
     */
    private final void applyDefaults(Context context) {
        setCornerRadiusRes(context, DrawDefaults.primary);
        setBorderSizeRes(context, DrawDefaults.border);
        setBorderColorRes(context, android.R.color.darker_gray);
        setPaddingLeftRes(context, DrawDefaults.primary);
        setPaddingTopRes(context, DrawDefaults.spacing);
        setPaddingRightRes(context, DrawDefaults.primary);
        setPaddingBottomRes(context, DrawDefaults.spacing);
    }
    
    /**
     * Resolves the dimension resource with ViewUtils.getDimensionPixels and stores the result
     * through setCornerRadius; the other dimension ...Res setters follow the same pattern.
     */
    public final DrawOptions setCornerRadiusRes(Context context, int cornerRadiusRes) {
        return setCornerRadius(ViewUtils.getDimensionPixels(context, cornerRadiusRes));
    }
    
    public final DrawOptions setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }
    
    public final DrawOptions setPaddingBottomRes(Context context, int paddingBottomRes) {
        return setPaddingBottom(ViewUtils.getDimensionPixels(context, paddingBottomRes));
    }
    
    public final DrawOptions setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }
    
    public final DrawOptions setPaddingLeftRes(Context context, int paddingLeftRes) {
        return setPaddingLeft(ViewUtils.getDimensionPixels(context, paddingLeftRes));
    }
    
    public final DrawOptions setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }
    
    public final DrawOptions setPaddingRightRes(Context context, int paddingRightRes) {
        return setPaddingRight(ViewUtils.getDimensionPixels(context, paddingRightRes));
    }
    
    public final DrawOptions setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }
    
    public final DrawOptions setPaddingTopRes(Context context, int paddingTopRes) {
        return setPaddingTop(ViewUtils.getDimensionPixels(context, paddingTopRes));
    }
    
    public final int getBackgroundColor() {
        return backgroundColor;
    }
    
    public final int getBorderSize() {
        return borderSize;
    }
    
    public final int getBorderColor() {
        return borderColor;
    }
    
    public final int getCornerRadius() {
        return cornerRadius;
    }
    
    public final int getImageHeight() {
        return imageHeight;
    }
    
    public final int getImageWidth() {
        return imageWidth;
    }
    
    public final int getPaddingBottom() {
        return paddingBottom;
    }
    
    public final int getPaddingLeft() {
        return paddingLeft;
    }
    
    public final int getPaddingRight() {
        return paddingRight;
    }
    
    public final int getPaddingTop() {
        return paddingTop;
    }
    
    public final int getSecondaryColor() {
        return secondaryColor;
    }
    
    public final int getTextColor() {
        return textColor;
    }
    
    public final boolean isForceVisible() {
        return forceVisible;
    }
    
    public final boolean isShadowed() {
        return shadowed;
    }
    
    public final boolean isSubTextBold() {
        return subTextBold;
    }
    
    public final boolean isSubTextHtml() {
        return subTextHtml;
    }
    
    public final boolean isSubTextItalic() {
        return subTextItalic;
    }
    
    public final boolean isMainTextBold() {
        return mainTextBold;
    }
    
    public final boolean isMainTextHtml() {
        return mainTextHtml;
    }
    
    public final boolean isMainTextItalic() {
        return mainTextItalic;
    }
    
    public final DrawOptions setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        return this;
    }
    
    public final DrawOptions setBorderSizeRes(Context context, int borderSizeRes) {
        return setBorderSize(ViewUtils.getDimensionPixels(context, borderSizeRes));
    }
    
    public final DrawOptions setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }
    
    /**
     * This is the only ...Res setter that resolves a color resource, through ViewUtils.getColor,
     * rather than a dimension.
     */
    public final DrawOptions setBorderColorRes(Context context, int borderColorRes) {
        return setBorderColor(ViewUtils.getColor(context, borderColorRes));
    }
    
    public final DrawOptions setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
    
    /**
     * Defaults are applied right after super(), so the context given here is the one used for
     * every resource lookup in applyDefaults.
     */
    public DrawOptions(Context context) {
        super();
        applyDefaults(context);
    }
    
}
