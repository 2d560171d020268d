/*
 * Shows one radio option, made of a radio button and an info image, inside a radio group. One
 * onClick handles both views and passes each click to its own optional listener. An info click
 * reports the stored question with the radio button's id. A click on the radio button is reported
 * as a checked change on the parent group.
 */
package de.zentedor.tools.checklist.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.res.ControlTypes;
import app.res.ViewIds;
import app.ui.listeners.PositionListener;
import app.form.page.item.FormItem;

import de.zentedor.tools.ui.LayoutContainer;

public class RadioQuestionView extends LayoutContainer implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return ControlTypes.radioQuestionView;
    }

    private RadioButton radioButton = null;
    private ImageView infoButton = null;
    private FormItem question;
    private PositionListener radioInfoListener = null;
    private RadioGroup.OnCheckedChangeListener checkedListener = null;

    public RadioQuestionView(Context context) {
        super(context);
        // Wires both click listeners once at construction, so every later click reaches onClick.
        initContent();
    }

    private void initContent() {
        radioButton = findView(ViewIds.radioButton);
        infoButton = findViewById(ViewIds.radioInfoButton);
        infoButton.setOnClickListener(this);
        radioButton.setOnClickListener(this);
    }

    public void uncheck() {
        radioButton.setChecked(false);
    }

    public ImageView getImage() {
        return infoButton;
    }

    public RadioButton getRadiobutton() {
        return radioButton;
    }

    @Override
    public void onClick(View v) {
        // Both child views share this handler, so the branch is chosen by which view was clicked.
        if (v == infoButton) {
            if (radioInfoListener != null) {
                // question is whatever setQuestion stored last and is null if it was never called.
                // It is passed on as is.
                radioInfoListener.onPositionChanged(question,
                        radioButton.getId());
            }
        } else if (v == radioButton) {
            if (checkedListener != null) {
                // The cast requires this view's direct parent to be a RadioGroup; any other parent
                // throws ClassCastException on click.
                checkedListener.onCheckedChanged((RadioGroup) this.getParent(),
                        radioButton.getId());
            }
        }
    }

    public void setOnCheckedChangedListener(RadioGroup.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setOnRadioInfoButtonClickedListener(PositionListener listener) {
        this.radioInfoListener = listener;
    }

    public void setQuestion(FormItem question) {
        this.question = question;
    }
}
