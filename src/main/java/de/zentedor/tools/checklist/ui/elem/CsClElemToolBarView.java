/*
 * Toolbar that inflates its own layout. It has title, value and subtitle texts, left and right
 * icons, and a container for a CsClElemMalusView gauge. A type field, set by setPage,
 * setQuestionnaireType or setProjectOverviewType, decides whether setProgress moves the gauge;
 * only page and questionnaire types do. Clicks on the title or left icon call onReset on the
 * footer listener, and clicks on the subtitle or right icon call onHide. Showing the gauge
 * container also passes it to the malus listener's attach. Set the type before calling
 * setProgress, or the gauge stays where it is.
 */
package de.zentedor.tools.checklist.ui.elem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ControlTypes;
import app.res.StringIds2;
import app.res.ViewIds;
import app.ui.listeners.FormPosition;
import app.ui.listeners.FrameAttachable;
import app.ui.listeners.LifecycleListener;
import app.util.StringUtils;

import de.zentedor.tools.ui.ViewUtils;

/**
 * CsClElemToolBarView: toolbar view class
 */
public final class CsClElemToolBarView extends LinearLayout implements View.OnClickListener {

    @Override
    public final void setBackgroundColor(int col) {
        // Colors the inner background layout instead of this view. It does nothing while that
        // layout is not found.
        if (background != null) {
            background.setBackgroundColor(col);
        }
    }

    private enum ToolBarType {
        ftQuestionnaire, ftPage, ftProjectOv, ftUnknown
    }

    public CsClElemToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    private TextView titleView = null;
    private TextView subtitleView = null;
    private TextView valueView = null;
    private ImageView leftIcon = null;
    private ImageView rightIcon = null;
    private LinearLayout background = null;
    private int maximum;
    /**
     * Starts as ftUnknown, in which setProgress only records the total.
     */
    private ToolBarType type = ToolBarType.ftUnknown;

    private final void initViews(AttributeSet attrs, int style) {
        // Inflates the toolbar layout into this view, so the lookups below search its children.
        inflate(getContext(), ControlTypes.toolBarView, this);
        titleView = findViewById(ViewIds.toolBarTitle);
        subtitleView = findViewById(ViewIds.toolBarSubtitle);
        valueView = findViewById(ViewIds.toolBarValue);
        leftIcon = findViewById(ViewIds.toolBarLeftIcon);
        rightIcon = findViewById(ViewIds.toolBarRightIcon);
        malusContainer = findViewById(ViewIds.toolBarMalusContainer);
        malusView = findViewById(ViewIds.toolBarMalusView);
        background = findViewById(ViewIds.toolBarBackground);
        // The value text is not a click target; only these four views reach onClick.
        ViewUtils.setOnClickAll(this, titleView, subtitleView, leftIcon, rightIcon);
    }

    private LifecycleListener footerListener;
    private FrameAttachable malusListener;
    private FrameLayout malusContainer = null;
    private CsClElemMalusView malusView = null;

    private final void updateProgress(int count, int total) {
        // A zero total skips the update and keeps the previous progress without dividing by zero.
        // For example, 3 of 4 gives 0.75, which the gauge draws at x 135.
        if (total != 0) {
            malusView.setProgress(((float) count) / (float) total);
        }
    }

    public final void setFooterIcon(FormPosition pos, int icon, int color) {
        ImageView iconView = null;
        switch (pos) {
            case fpLeft:
                iconView = leftIcon;
                break;
            case fpRight:
                iconView = rightIcon;
                break;
            default:
                break;
        }
        // Positions other than fpLeft and fpRight select no icon, so the call returns.
        if (iconView == null) {
            return;
        }
        // A zero icon or color id leaves that part unchanged, so the tint can be changed on its
        // own.
        if (icon != 0) {
            iconView.setImageDrawable(getResources().getDrawable(icon));
        }
        if (color != 0) {
            iconView.setColorFilter(getResources().getColor(color));
        }
    }

    public final void setMalusVisible(boolean vis) {
        if (malusContainer != null) {
            if (vis) {
                malusContainer.setVisibility(VISIBLE);
                if (malusListener != null) {
                    // attach runs on every call with true, not only the first, so the listener
                    // sees repeated attaches.
                    malusListener.attach(malusContainer);
                }
            } else {
                malusContainer.setVisibility(GONE);
            }
        }
    }

    public final void setProgress(int count, int total) {
        // Project overview and unknown types leave the gauge alone; the total is stored for every
        // type.
        switch (type) {
            case ftPage:
            case ftQuestionnaire:
                updateProgress(count, total);
                break;
        }
        maximum = total;
    }

    public final void setProjectOverviewType() {
        type = ToolBarType.ftProjectOv;
    }

    public final void setQuestionnaireType() {
        type = ToolBarType.ftQuestionnaire;
    }

    public final void setTextResources(int title, int value, int subtitle) {
        if (titleView == null || valueView == null || subtitleView == null) {
            return;
        }
        // A zero id is replaced with emptyText, because setText with an int treats its argument as
        // a string resource id.
        titleView.setText(title == 0 ? StringIds2.emptyText : title);
        valueView.setText(value == 0 ? StringIds2.emptyText : value);
        if (subtitle != 0) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText(StringIds2.emptyText);
        }
    }

    public final void setMpText(int current, int total, String subtitle) {
        // current is capped at total. current 12 and total 10 give "MP: " plus 10 and 10 formatted
        // by StringUtils.formatInt. The value text is cleared.
        setTexts("MP: " + StringUtils.formatInt(Math.min(current, total)) + "/" + StringUtils.formatInt(total), null, subtitle);
    }

    public final void setTexts(String title, String value, String subtitle) {
        if (titleView == null || valueView == null || subtitleView == null) {
            return;
        }
        // Any null text is shown as emptyText, so a null also clears text left from earlier.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(StringIds2.emptyText);
        }
        if (value != null) {
            valueView.setText(value);
        } else {
            valueView.setText(StringIds2.emptyText);
        }
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText(StringIds2.emptyText);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a footer listener every click is ignored.
        if (footerListener == null) {
            return;
        }
        if (v == titleView || v == leftIcon) {
            footerListener.onReset();
        } else if (v == subtitleView || v == rightIcon) {
            footerListener.onHide();
        }
    }

    public final void setFooterActionListener(LifecycleListener listener) {
        this.footerListener = listener;
    }

    public final void setOnAddMalusViewListener(FrameAttachable listener) {
        this.malusListener = listener;
    }

    public final void setPage(int pageIndex) {
        // Switches the type to page so that setProgress moves the gauge.
        type = ToolBarType.ftPage;
    }

    public final void setTextColor(int color) {
        if (titleView == null || valueView == null || subtitleView == null) {
            return;
        }
        // color is a color resource id resolved through getResources and applied to all three
        // texts.
        titleView.setTextColor(getResources().getColor(color));
        valueView.setTextColor(getResources().getColor(color));
        subtitleView.setTextColor(getResources().getColor(color));
    }
}
