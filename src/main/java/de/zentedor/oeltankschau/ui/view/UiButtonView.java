/*
 * Shows a single button from the ui_button_view layout. A tap passes the form item set by
 * setQuestionText to ChecklistHelper.onAnswerSelected, with 0 as the last argument.
 */
package de.zentedor.oeltankschau.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.checklist.helper.ChecklistHelper;
import app.form.page.item.FormItem;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;

import de.zentedor.tools.ui.LayoutContainer;

/**
 * Klasse zur UI-Darstellung eines Buttons.
 */
public class UiButtonView extends LayoutContainer implements View.OnClickListener
{
    private FormItem question;
    private Button button;

    public UiButtonView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initContent();
    }

    private void initContent()
    {
        button = ((Button) findViewById(ResourceIds.button));
        button.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return FragmentLayouts.ui_button_view;
    }

    /**
     * Setzen der Fragen.
     *
     * @param question fragen.
     * @param text text.
     */
    public void setQuestionText(FormItem question, String text)
    {
        // Until this is called, question stays null and a tap passes null on.
        this.question = question;
        this.button.setText(text);
    }

    @Override
    public void onClick(View v)
    {
        // Same call as the info button view makes, so both kinds of button answer a form item the
        // same way.
        ChecklistHelper.onAnswerSelected(question, getContext(), 0);
    }
}
