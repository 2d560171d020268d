/*
 * Row view for one Page. setPage copies the chapter, caption, completion state and color into the
 * child views and clears the value text. The chapter header container starts hidden and is shown
 * only through setValueAndVisibility. Each setter checks its child view for null and does nothing
 * if the view is missing.
 */
package de.zentedor.tools.checklist.ui.elem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.form.page.Page;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.LayoutContainer;
import de.zentedor.tools.ui.ViewUtils;

/**
 * page element binding view
 */
public final class CsClElemPageView extends LayoutContainer {

    @Override
    protected final int getLayoutId() {
        return ControlTypes.pageView;
    }

    public CsClElemPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent();
    }

    private Page page = null;
    private CsTextView titleView = null;
    private CsTextView valueView = null;
    private ImageView iconView = null;
    private CheckBox checkBox = null;
    private View divider = null;
    private CsTextView nameView;
    private LinearLayout container;

    private final void initContent() {
        nameView = findView(ViewIds.pageChapter);
        container = (LinearLayout) findView(ViewIds.pageChapterContainer);
        titleView = findView(ViewIds.pageTitle);
        valueView = findView(ViewIds.pageValue);
        checkBox = findView(ViewIds.pageCheck);
        iconView = findView(ViewIds.pageIcon);
        divider = findViewById(ViewIds.pageDivider);
        valueView.setDecimals(0);
        // The chapter header stays hidden until setValueAndVisibility shows it.
        ViewUtils.setVisibleFlipped(false, container);
    }

    private void clearValue() {
        if (valueView != null) {
            valueView.setValue("");
        }
    }

    public final void setValueAndVisibility(boolean visible, String value) {
        // If the chapter label or its container is missing, nothing changes, not even the text.
        if (nameView == null || container == null) {
            return;
        }
        nameView.setValue(value);
        ViewUtils.setVisibleFlipped(visible, container);
    }

    public Page getPage() {
        return page;
    }

    public final void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public final void setColor(int col) {
        if (iconView != null) {
            iconView.setColorFilter(col);
        }
    }

    public void setPage(Page page) {
        this.page = page;
        // The header is shown exactly when page.isHidden() returns true. The chapter text is set
        // either way.
        setValueAndVisibility(page.isHidden(), page.getChapter());
        setTitle(page.getCaption());
        setChecked(page.isComplete());
        setColor(page.getFallbackColor());
        // Clearing the value means a recycled row does not show a value set for an earlier page.
        clearValue();
    }

    public final void setTitle(String title) {
        if (titleView != null) {
            titleView.setValue(title);
        }
    }
}
