/*
 * Header bar inflated from lay_dehoust_header. initContent looks up the child views, paints the
 * company colour, shows the back view and hides every button, text and icon. A click on the back
 * view calls onBackPressed on the hosting activity. The setters return this so calls can be
 * chained: a listener setter shows its button only when the listener is non-null, and visibility
 * from the icon and text setters follows whether the resource id is nonzero. The getters expose
 * the buttons so a shared listener can tell which one was clicked.
 */
package de.zentedor.dehoust.app.general.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zentedor.dehoust.app.R;
import de.zentedor.tools.ui.DecoratedView;
import de.zentedor.tools.ui.ViewUtils;

public final class UiHeaderView extends DecoratedView implements View.OnClickListener {
    private View leftButtonView;
    private View rightButtonView;
    private View right2ButtonView;
    private View backView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private ImageView right2ImageView;
    private TextView rightTextView;
    private TextView right2TextView;


    private View separatorView;

    public UiHeaderView(final Context context, final AttributeSet set) {
        super(context, set);
        initContent();
    }

    public UiHeaderView(final Context context) {
        super(context);
        initContent();
    }

    private final void initContent() {
        backView = findViewById(R.id.rlDehoustHeaderBack);
        rightButtonView = findViewById(R.id.rlDehoustHeaderBtnRight);
        right2ButtonView = findViewById(R.id.rlDehoustHeaderBtnRight2);
        rightTextView = (TextView) findViewById(R.id.tvDehoustHeaderTextRight);
        right2TextView = (TextView) findViewById(R.id.tvDehoustHeaderTextRight2);
        rightImageView = (ImageView) findViewById(R.id.ivDehoustHeaderImgRight);
        right2ImageView = (ImageView) findViewById(R.id.ivDehoustHeaderImgRight2);
        leftButtonView = findViewById(R.id.rlDehoustHeaderLeft);
        // The left icon is searched only inside the left button view, not in the whole header.
        leftImageView = (ImageView) ViewUtils.findViewByIdSafe(leftButtonView, R.id.ivDehoustHeaderLeftImg);
        separatorView = findViewById(R.id.vDehoustHeaderSeparator);

        setBackgroundColor(ViewUtils.getColor(this.getContext(),R.color.clr_company));
        ViewUtils.setVisible(backView, true);
        // Everything except the back view starts hidden and becomes visible only through the
        // setters below.
        ViewUtils.setVisibleAll(false, leftButtonView, rightButtonView, right2ButtonView, rightTextView, right2TextView, rightImageView, right2ImageView);

        // The header handles clicks only on the back view; the other buttons get their listeners
        // from outside.
        ViewUtils.setOnClick(this, backView);
    }

    public final UiHeaderView setLeftClickListener(final View.OnClickListener listener) {
        ViewUtils.setOnClick(listener, leftButtonView);
        // Passing null both removes the listener and hides the button, so a button is never
        // visible without a handler.
        ViewUtils.setVisible(leftButtonView, listener != null);
        return this;
    }

    public final UiHeaderView setRight2ClickListener(final View.OnClickListener listener) {
        ViewUtils.setOnClick(listener, right2ButtonView);
        ViewUtils.setVisible(right2ButtonView, listener != null);
        return this;
    }

    public final View getBtnLeftView() {
        return leftButtonView;
    }

    public final View getBtnRight2View() {
        return right2ButtonView;
    }

    public final View getBtnRightView() {
        return rightButtonView;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.lay_dehoust_header;
    }

    public final UiHeaderView setRightClickListener(final View.OnClickListener listener) {
        ViewUtils.setOnClick(listener, rightButtonView);
        ViewUtils.setVisible(rightButtonView, listener != null);
        return this;
    }

    public final UiHeaderView setLeftIcon(final int resId) {
        ViewUtils.setImageResourceSafe(leftImageView, resId);
        // Visibility follows resId != 0, so 0 turns the icon off instead of keeping a stale image.
        ViewUtils.setVisibleFlipped(resId != 0, leftImageView);
        return this;
    }

    public final UiHeaderView setRight2Icon(final int resId) {
        ViewUtils.setImageResourceSafe(right2ImageView, resId);
        ViewUtils.setVisibleFlipped(resId != 0, right2ImageView);
        return this;
    }


    public final UiHeaderView setRightIcon(final int resId) {
        ViewUtils.setImageResourceSafe(rightImageView, resId);
        ViewUtils.setVisibleFlipped(resId != 0, rightImageView);
        return this;
    }

    public final void hideSeparator() {
        // Once hidden, the separator is never shown again, since no method makes it visible.
        ViewUtils.setVisible(separatorView, false);
    }

    public final UiHeaderView setRight2Text(final int resId) {
        ViewUtils.setTextResource(right2TextView, resId);
        // A text id of 0 hides the label in the same way a zero icon id hides an icon.
        ViewUtils.setVisibleFlipped(resId != 0, right2TextView);
        return this;
    }
    public final UiHeaderView setRightText(final int resId) {
        ViewUtils.setTextResource(rightTextView, resId);
        ViewUtils.setVisibleFlipped(resId != 0, rightTextView);
        return this;
    }

    @Override
    public final void onClick(final View view) {
        // Only the back view is handled here. If the context does not resolve to an Activity, the
        // click does nothing.
        if ((view != null)&&(view==backView)) {
            final Activity act = ViewUtils.getActivity(getContext());
            if (act != null) {
                act.onBackPressed();
            }
        }
    }
}
