/*
 * Gathers the checks for a tank design. Setters store extents, size limits, margins and three
 * ToggleState positions on fields inherited from AbstractValidator, while setPrimaryElement and
 * setSecondaryElement also reject or shrink values as they store them. Report flags, raised by
 * setSecondaryElement or set from outside, decide which localized messages applyErrors appends to
 * the shared error list. That list is then joined and shown as one long toast when errors are
 * visible. setSecondaryElement compares against the primary and tertiary elements and reads the
 * limits and extents, so those should be set before it.
 */
package de.zentedor.dehoust.app.pipes;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.article.ParserDebug;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.base.AbstractValidator;
import de.zentedor.tools.ui.ViewUtils;

public final class TankDesignValidator extends AbstractValidator<ToggleState, Page, ElementList> {
    private static final String TAG = "f";

    TankDesignValidator (boolean showErrors) {
        super(showErrors);
    }

    private final boolean isShowingErrors() {
        return errorsVisible;
    }

    /**
     * True only while overlap checking is on and the secondary position differs from the primary
     * one in the first flag alone; isExternalOverlap tests the second flag alone.
     */
    private final boolean isCornerOverlap() {
        boolean result = false;
        if (overlapCheck && secondaryElement != null) {
            result = ((ToggleState) secondaryElement).differsOnlyInFirst(primaryElement);
        }
        return result;
    }

    private final boolean isExternalOverlap() {
        boolean result = false;
        if (overlapCheck && secondaryElement != null) {
            result = ((ToggleState) secondaryElement).differsOnlyInSecond(primaryElement);
        }
        return result;
    }

    private final void addCornerError(Context context) {
        errors.add(StringUtils.getResourceString(context, R.string.tankdesign_error_corner));
    }

    private final void addExternalDimensionsError(Context context) {
        errors.add(StringUtils.getResourceString(context, R.string.tankdesign_error_externaldimensions));
    }

    private final void addHeatingRoomError(Context context) {
        // The message wording depends on whether a heating room is present.
        final int resId = heatingRoom
            ? R.string.tankdesign_error_heatingroom_with
            : R.string.tankdesign_error_heatingroom_without;
        errors.add(StringUtils.getResourceString(context, resId));
    }

    private final void clearErrors() {
        errors.clear();
    }

    /**
     * Does nothing unless errors are visible; otherwise joins all collected messages with CRLF and
     * shows them as one long toast.
     */
    private final void showErrors(Context context) {
        if (this.isShowingErrors()) {
            final StringBuilder sb = new StringBuilder();
            for (String line : errors) {
                if (sb.length() > 0) {
                    sb.append("\r\n");
                }
                sb.append(line);
            }
            // Any context that is not an Activity, or a null one, is passed on as a null Activity.
            Activity act = context == null ? null : context instanceof Activity ? (Activity) context : null;
            if (!StringUtils.isEmpty(sb.toString())) {
                ViewUtils.showToastText(act ,sb.toString(), Toast.LENGTH_LONG);
            }
        }
    }

    private final void addProductError(Context context) {
        errors.add(StringUtils.getResourceString(context, R.string.tankdesign_error_product));
    }

    protected final boolean isCornerError() {
        // Compares the tertiary position with the secondary one, and only when a heating room is
        // set.
        return heatingRoom && tertiaryElement != null ? ((ToggleState) tertiaryElement).differsOnlyInFirst(secondaryElement) : false;
    }

    protected final boolean isExternalError() {
        return heatingRoom && tertiaryElement != null ? ((ToggleState) tertiaryElement).differsOnlyInSecond(secondaryElement) : false;
    }

    /**
     * True when the tertiary position matches the primary or the secondary position; false when
     * there is no tertiary position.
     */
    protected final boolean hasAnyElement() {
        return tertiaryElement != null ? ((ToggleState) tertiaryElement).equalsState(primaryElement) || tertiaryElement.equalsState(secondaryElement) : false;
    }
    protected final boolean isEmptyField() {
        return emptyField;
    }

    protected final boolean isShowMessage() {
        return showMessage;
    }

    protected final boolean isHeatingRoom() {
        return heatingRoom;
    }

    protected final TankDesignValidator setHeatingRoom(boolean heatingRoom) {
        this.heatingRoom = heatingRoom;
        return this;
    }

    protected final Page getPipeType() {
        return typeMode;
    }

    protected final void reset() {
    }

    /**
     * Returns 0 without a heating room, 1000 when the limit is not reduced, and when reduced 100
     * with the minimal setting or 400 without it.
     */
    protected final int getLimit() {
        int result = 0;
        if (heatingRoom) {
            if (limitReduced) {
                result = limitMinimal ? 100 : 400;
            } else {
                result = 1000;
            }
        }
        return result;
    }

    protected final ToggleState getTertiaryElement() {
        return tertiaryElement;
    }

    protected final ToggleState getPrimaryElement() {
        return primaryElement;
    }

    protected final ToggleState getSecondaryElement() {
        return secondaryElement;
    }

    protected final TankDesignValidator setValidationTarget(ElementList elementList) {
        validationTarget = elementList;
        return this;
    }

    protected final void setAdditionalCheck(boolean additionalCheck) {
        this.additionalCheck = additionalCheck;
    }

    protected final TankDesignValidator setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
        return this;
    }

    protected final void setReportCorner(boolean invalidWall) {
        reportCorner = invalidWall;
    }

    protected final void setOverlapCheck(boolean overlapCheck) {
        this.overlapCheck = overlapCheck;
    }

    protected final TankDesignValidator setEmptyField(boolean emptyFiled) {
        emptyField = emptyFiled;
        return this;
    }

    protected final void setReportHeatingRoom(boolean reportHeatingRoom) {
        this.reportHeatingRoom = reportHeatingRoom;
    }

    protected final void setReportProduct(boolean reportProduct) {
        this.reportProduct = reportProduct;
    }
    protected final void setReportExternalDimensions(boolean reportExternalDimensions) {
        this.reportExternalDimensions = reportExternalDimensions;
    }

    protected final void setClearReport(boolean clearReport) {
        this.clearReport = clearReport;
    }

    protected final void setLimitMinimal(boolean limitMinimal) {
        this.limitMinimal = limitMinimal;
    }

    protected final float getHeightLimit() {
        return heightLimit;
    }

    protected final float getWidthLimit() {
        return widthLimit;
    }

    protected final TankDesignValidator setHeightLimit(float heightLimit) {
        this.heightLimit = heightLimit;
        return this;
    }

    protected final TankDesignValidator setWidthLimit(float widthLimit) {
        this.widthLimit = widthLimit;
        return this;
    }

    protected final float getLeftMargin() {
        return leftMargin;
    }

    protected final float getRightMargin() {
        return rightMargin;
    }

    protected final float getTopMargin() {
        return topMargin;
    }

    protected final float getBottomMargin() {
        return bottomMargin;
    }

    protected final TankDesignValidator setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    protected final TankDesignValidator setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

    protected final TankDesignValidator setTopMargin(float topMargin) {
        this.topMargin = topMargin;
        return this;
    }

    protected final TankDesignValidator setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    protected final String getText() {
        return text;
    }

    protected final void setText(String text) {
        this.text = text;
    }

    protected final void setTypeMode(Page type) {
        typeMode = type;
    }

    /**
     * result must not be null. When corner, tank and boiler share one position, the first flag is
     * set opposite to the primary's so the secondary no longer matches it.
     */
    protected final void setSecondaryElement(ToggleState result) {
        if (result.equalsState(primaryElement) && result.equalsState(tertiaryElement)) {
            ParserDebug.logDebug(TAG, "Ecke, Tank, und Kessel sind auf einer Position");
            result.setFirst(!primaryElement.isFirst());
        }
        // A zero margin, or a position still equal to the primary, discards the secondary position
        // and zeroes both margins.
        if (topMargin == 0 || bottomMargin == 0 || result.equalsState(primaryElement)) {
            topMargin = 0;
            bottomMargin = 0;
            result = null;
        }
        secondaryElement = result;
        // If the room left above the height limit is smaller than topMargin, the margin shrinks to
        // 80% of that room, rounded. Example: firstExtent 1000, heightLimit 800, topMargin 300
        // gives 200 < 300, so topMargin becomes 160 and the secondary is kept. With firstExtent
        // 700 it becomes -80 and the secondary is dropped.
        if (this.isCornerOverlap()) {
            if (firstExtent - heightLimit < topMargin) {
                reportHeatingRoom = true;
                topMargin = Math.round((firstExtent -  heightLimit) * 0.8f) * 1f;
                if (!(topMargin <= 0)) {
                    return;
                }
            } else {
                return;
            }
        } else if (this.isExternalOverlap()) {
            if (secondExtent - widthLimit < bottomMargin) {
                reportHeatingRoom = true;
                bottomMargin = Math.round((secondExtent - widthLimit) * 0.8f) * 1f;
                if (!(bottomMargin <= 0)) {
                    return;
                }
            } else {
                return;
            }
        } else if (overlapCheck && !this.isExternalOverlap() && !this.isCornerOverlap()) {
            if (secondExtent - widthLimit < bottomMargin && firstExtent - heightLimit < topMargin) {
                reportHeatingRoom = true;
                bottomMargin = Math.round((secondExtent - widthLimit) * 0.8f) * 1f;
                topMargin = Math.round((firstExtent -  heightLimit) * 0.8f) * 1f;
                if (!(bottomMargin <= 0) && !(topMargin <= 0)) {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // Reached only when a shrunken margin ended at zero or below, and the heating-room report
        // flag has already been raised.
        secondaryElement = null;
    }

    protected final void setPrimaryElement(ToggleState resultCut) {
        // mindestens eine der Dimensionen ist null
        if (heightLimit == 0 || widthLimit == 0 || resultCut == null) {
            heightLimit = 0;
            widthLimit = 0;
            resultCut = null;
        }
        primaryElement = resultCut;
    }

    protected final void resetFlags() {
        // Clears only the report flags; limits, margins, positions and the error list are left as
        // they are.
        reportCorner = false;
        reportHeatingRoom = false;
        reportProduct = false;
        reportExternalDimensions = false;
        clearReport = false;
    }

    protected final float getFirstExtent() {
        return firstExtent;
    }

    protected final float getThirdExtent() {
        return thirdExtent;
    }

    protected final float getSecondExtent() {
        return secondExtent;
    }

    protected final TankDesignValidator setFirstExtent(float firstExtent) {
        this.firstExtent = firstExtent;
        return this;
    }

    protected final TankDesignValidator setThirdExtent(float thirdExtent) {
        this.thirdExtent = thirdExtent;
        return this;
    }

    protected final TankDesignValidator setSecondExtent(float secondExtent) {
        this.secondExtent = secondExtent;
        return this;
    }

    protected final float getScale() {
        return scale;
    }

    protected final TankDesignValidator setLimitReduced(boolean limitReduced) {
        this.limitReduced = limitReduced;
        return this;
    }

    protected final void setTertiaryElement(ToggleState resultPlate) {
        tertiaryElement = resultPlate;
    }

    protected final void clearErrorList() {
        errors.clear();
    }
    protected final void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Appends messages in a fixed order: external dimensions, heating room, corner, product. The
     * list is not emptied first, so repeated calls accumulate unless clearErrorList or the clear
     * flag empties it.
     */
    protected final void applyErrors(Context context) {
        if (reportExternalDimensions) {
            addExternalDimensionsError(context);
        }
        if (reportHeatingRoom) {
            addHeatingRoomError(context);
        }
        if (reportCorner) {
            addCornerError(context);
        }
        if (reportProduct) {
            addProductError(context);
        }
        // A set clear flag wipes every message, including ones collected before this call, so
        // nothing is shown.
        if (clearReport) {
            clearErrors();
        }
        if (!errors.isEmpty()) {
            showErrors(context);
        }
    }

}
