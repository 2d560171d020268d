/*
 * Shows an info button from the ui_infobutton_view layout. A tap passes the form item given to
 * setQuestion to ChecklistHelper.onAnswerSelected with 0, the same call the plain button view
 * makes.
 */
package de.zentedor.oeltankschau.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.checklist.helper.ChecklistHelper;
import app.form.page.item.FormItem;
import app.res.ids.FragmentLayouts;
import app.res.ids.ResourceIds;

import de.zentedor.tools.ui.LayoutContainer;

/**
 * Buttonview für Info.
 */
public class UiInfobuttonView extends LayoutContainer implements View.OnClickListener
{
    /**
     * Null until setQuestion is called; onClick passes it on unchanged.
     */
    private FormItem question;

    private View infoView;

    public UiInfobuttonView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initContent();
    }

    private final void initContent()
    {
        infoView = findViewById(ResourceIds.info_button);
        infoView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return FragmentLayouts.ui_infobutton_view;
    }

    @Override
    public void onClick(View v)
    {
        ChecklistHelper.onAnswerSelected(question,getContext(),0);
    }

    /**
     * Definiert die Question.
     *
     * @param question question.
     */
    public void setQuestion(FormItem question)
    {
        this.question = question;
    }
}
