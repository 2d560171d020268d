/*
 * Header view with a title and two icons taken from its layout. The icon setters load the drawable
 * through ViewUtils.getDrawableCompat and tint it only when the color id is non-zero. The title
 * can be set alone or with a text color given as a resource id. Each setter does nothing if its
 * child view was not found.
 */
package de.zentedor.tools.checklist.ui.elem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ControlTypes;
import app.res.ViewIds;

import de.zentedor.tools.ui.LayoutContainer;
import de.zentedor.tools.ui.ViewUtils;

/**
 * StatusHeaderView: view for status header bindings
 */
public final class StatusHeaderView extends LayoutContainer {

    public StatusHeaderView(Context context) {
        super(context);
        // Looks up the child views right after the base constructor.
        initViews(null, 0);
    }

    @Override
    protected final int getLayoutId() {
        return ControlTypes.statusHeaderView;
    }

    private TextView titleView = null;
    private ImageView leftIcon = null;
    private ImageView rightIcon = null;

    private final void initViews(AttributeSet attrs, int style) {
        titleView = findView(ViewIds.statusTitle);
        leftIcon = findView(ViewIds.statusLeftIcon);
        rightIcon = findView(ViewIds.statusRightIcon);
    }

    public final void setLeftIcon(int leftIcon, int color) {
        if (this.leftIcon != null) {
            this.leftIcon.setImageDrawable(ViewUtils.getDrawableCompat(getContext(), leftIcon));
            // A zero color keeps the current tint, so a tint set earlier stays when the icon
            // changes.
            if (color != 0) {
                this.leftIcon.setColorFilter(getResources().getColor(color));
            }
        }
    }

    public final void setRightIcon(int rightIcon, int color) {
        if (this.rightIcon != null) {
            this.rightIcon.setImageDrawable(ViewUtils.getDrawableCompat(getContext(), rightIcon));
            if (color != 0) {
                this.rightIcon.setColorFilter(getResources().getColor(color));
            }
        }
    }

    public final void setTitleWithColor(String title, int color) {
        if (titleView != null) {
            titleView.setText(title);
            // color must be a valid color resource id. Unlike the icon setters, zero is not
            // skipped, and getColor throws for an unknown id.
            titleView.setTextColor(getResources().getColor(color));
        }
    }

    public final void setText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
