/*
 * Shows one form page as a vertical list of controls, one per form item, built in item-index order
 * and re-bound on each refresh so that each row is shown or hidden by its item's conditions. Edits
 * come back through onItemChanged, which writes date values into the matching question and
 * rebuilds the rows. Selecting or deselecting an item first commits every question row; a text
 * question either opens a dialog of addresses saved in shared preferences or is remembered as
 * selectedItem. showItemDialog later fills that remembered question from an Address2. onHide tells
 * subpageListener to finish or go to the next page id, and the footer setters pass through to the
 * toolbar.
 */
package de.zentedor.tools.checklist.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.article.AndroidAppUtils;
import app.article.Prefs;
import app.article.ContactList.Address2;
import app.res.ControlTypes;
import app.res.StringIds2;
import app.res.ViewIds;
import app.ui.listeners.FormPosition;
import app.ui.listeners.FrameAttachable;
import app.ui.listeners.ItemSelectionListener;
import app.ui.listeners.LifecycleListener;
import app.ui.listeners.PositionListener;
import app.ui.listeners.ValueChangeListener;
import app.ui.listeners.ViewBinder;
import app.form.page.Page;
import app.form.page.ProjectManager;
import app.form.page.item.FormItem;
import app.form.question.DateQuestion;
import app.form.question.Question;
import app.form.question.TextQuestion;
import app.util.DateTimeUtil;
import app.util.StringUtils;
import app.ui.form.DateTimeField;
import app.ui.form.FormElement;

import de.zentedor.tools.checklist.ui.adapter.StringListAdapter;
import de.zentedor.tools.checklist.ui.elem.CsClElemToolBarView;
import de.zentedor.tools.checklist.ui.elem.controls.CsClElemBaseView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemAddressView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemQuestionView;
import de.zentedor.tools.checklist.ui.elem.questions.CsClElemRadioView;
import de.zentedor.tools.checklist.ui.listener.ElemActionListener;
import de.zentedor.tools.checklist.ui.listener.ElemCreateListener;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as the footer toolbar's action listener during construction, so toolbar actions
 * reach this view's lifecycle callbacks.
 */
public class CsClPartPageView extends DataView<Page>
                              implements ItemSelectionListener,
                                         LifecycleListener, ViewBinder
{
  /**
   * Stays null until setFooterSettings or getFooterSettings supplies an instance;
   * applyFooterColors does nothing while it is null.
   */
  private FooterSettings footerSettings = null;

  /**
   * Sorts ascending by getIndex; Integer.compareTo is used rather than subtraction, so extreme
   * index values cannot overflow. Example: indices 3, 1, 2 come out as 1, 2, 3.
   */
  private static final Comparator<FormItem> orderComparator = new Comparator<FormItem>()
  {
    @Override
    public int compare(final FormItem lhs, final FormItem rhs)
    {
      return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
    }
  };

  private CsClElemToolBarView footerToolBar;
  private ImageView iconView;
  private LinearLayout containerLayout;
  /**
   * Always appended as the last child of the container, after all the rows, each time the rows are
   * rebuilt.
   */
  private TextView placeholderView = new TextView(getContext());
  /**
   * Holds one entry per inflated row, in the same order as the container's children. An empty list
   * makes refreshRows rebuild everything.
   */
  private List<RowHolder> rows = new ArrayList<>();
  /**
   * The text question that showItemDialog fills in; while it is null that method shows nothing.
   */
  private TextQuestion selectedItem;
  private ElemActionListener valueChangedListener = null;
  private ElemCreateListener pageRefreshListener = null;
  private PositionListener radioInfoListener = null;


  public CsClPartPageView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    initContent();
  }

  /**
   * The lookups assume the layout from getLayoutId is already in place once the super constructor
   * returns; a missing toolbar would throw when the listener is registered.
   */
  private final void initContent()
  {
    containerLayout = (LinearLayout) findViewById(ViewIds.CONTAINER);
    iconView = (ImageView)findViewById(ViewIds.icon);
    footerToolBar = (CsClElemToolBarView)findViewById(ViewIds.toolbar);
    footerToolBar.setFooterActionListener(this);
  }

  /**
   * Remembers the question as the target for a later showItemDialog, then tells the inherited
   * subpageListener that the selection was cleared.
   */
  private final void selectItem(TextQuestion item)
  {
    selectedItem = item;
    subpageListener.onCleared();
  }

  /**
   * Loads the saved address set from preferences into a copy that the callbacks below edit. A
   * header row with a save button is added only when the question's display value is longer than
   * 18 characters. The dialog opens if that header exists or at least one address is saved;
   * otherwise a toast is shown. Example: a value of 4 characters with nothing saved gives the
   * toast, while a 20-character value with nothing saved gives a dialog holding only the header.
   */
  private final void showAddressDialog(final TextQuestion question)
  {
    final Dialog dialog = new Dialog(getContext());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(ControlTypes.P);

    final ListView listView = (ListView)dialog.findViewById(ViewIds.ADDRESS_LIST);
    final Set<String> addresses = new HashSet<String>(Prefs.getPrefs(getContext()).getStringSet("addresses", new HashSet<String>()));
    final SharedPreferences.Editor prefsEditor = Prefs.getPrefsEditor(getContext());
    final String address = question.getDisplayValue();
    if (
        ((address != null) && (address.length() > 18)))
    {
      final View actionView = ViewGroup.inflate(getContext(), ControlTypes.s, null);
      final TextView labelView = (TextView)actionView.findViewById(ViewIds.addressHeaderText);
      labelView.setText(question.getDisplayValue());
      actionView.findViewById(ViewIds.addressSave).setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          final String s = question.getDisplayValue();
          // A value that is already saved is not added twice, but the confirmation toast still
          // appears and the dialog still closes.
          if (!addresses.contains(s))
          {
            addresses.add(s);
            prefsEditor.putStringSet("addresses", new HashSet<String>(addresses));
            prefsEditor.apply();
          }
          ViewUtils.showToastText(AndroidAppUtils.getActivity(getContext()), StringUtils.getResourceString(getContext(), StringIds2.addressSaved), 0);
          dialog.cancel();
        }
      });
      listView.addHeaderView(actionView);
    }
    if (((address != null) && (address.length() > 18)) 
     || (addresses.size() != 0))
    {
      // For the adapter's callback, flag true deletes that entry and persists the set, and flag
      // false copies the value into the question through setParts and rebuilds the rows. The
      // dialog closes in both cases.
      final StringListAdapter addressAdapter = new StringListAdapter(getContext(), addresses, new ValueChangeListener()
      {
        @Override
        public void onChanged(final String value, boolean flag)
        {
          if (flag)
          {
            addresses.remove(value);
            prefsEditor.putStringSet("addresses", addresses);
            prefsEditor.apply();
          }
          else
          {
            question.setParts(value);
            updateViews();
          }
  
          dialog.cancel();
        }
      });
  
      listView.setAdapter(addressAdapter);
      dialog.show();
    }
    else
      ViewUtils.showToastText(AndroidAppUtils.getActivity(getContext()), StringUtils.getResourceString(getContext(), StringIds2.noAddresses), 1);
  }

  /**
   * Finds the question whose GUID is stored as the element's first label. For a DateTimeField it
   * writes the picked date as text in DateQuestion.DATE_FORMAT. It then marks the survey for
   * refresh and re-binds every row, so dependent conditions are evaluated again.
   */
  @Override
  public void onItemChanged(final int itemIndex, final FormElement element)
  {
    super.onItemChanged(itemIndex, element);

    final Question<?> question = data.getSurvey().findQuestionByGuid(element.getLabel(0));

    if (element instanceof DateTimeField)
    {
      final DateTimeField tmpDateTime = (DateTimeField)element;
      question.parseValue(DateTimeUtil.formatOrEmpty(DateQuestion.DATE_FORMAT, tmpDateTime.getDate()));
    }

    data.getSurvey().markRefreshPending();
    updateViews();
  }

  /**
   * Commits pending input in every question row before acting on the new selection. The address
   * dialog only opens for text questions on Honeycomb or later.
   */
  @Override
  public void onSelected(final FormItem item)
  {
    resetQuestionRows();
    if ((item instanceof TextQuestion) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
      showAddressDialog((TextQuestion) item);
  }

  /**
   * Commits all question rows; a text question is also stored as selectedItem, and subpageListener
   * is notified.
   */
  @Override
  public void onDeselected(final FormItem item)
  {
    resetQuestionRows();
    if (item instanceof TextQuestion)
      this.selectItem((TextQuestion)item);
  }

  @Override
  public void bind(View view, int sectionIndex, FormElement element)
  { }
  
  /**
   * Colors are applied only when a non-zero text color is set and the toolbar exists, so zero
   * means unset and also suppresses the background. The text color is used directly as a color
   * value, while the background value is resolved as a color resource id.
   */
  private void applyFooterColors()
  {
    if (
        ( (footerSettings != null) && (footerSettings.getTextColor() != 0) )
     && (footerToolBar != null) 
       )
    {
      footerToolBar.setTextColor(footerSettings.getTextColor());
      footerToolBar.setBackgroundColor(getContext().getResources().getColor(footerSettings.getBackgroundColor()));
    }
  }

  /**
   * Picks the footer label from the next page: the finish text when there is no next page or its
   * id is -1, otherwise the next text. Example: a next page with id 4 gives footerNext.
   */
  @Override
  protected void onDataSet()
  {
    if (data != null)
    {
      data.applyVisibility();
      iconView.setColorFilter(data.getFallbackColor());
    }
    final Page nextPage = (data == null) ? null : data.getNextPage();
    final int footerDesc = ((nextPage == null) || (nextPage.getPageId() == -1)) ? StringIds2.footerFinish : StringIds2.footerNext;
    footerToolBar.setPage(footerDesc);
  }

  /**
   * Does nothing unless data is present and refreshComponents is true. Controls are inflated only
   * when the container or the rows list is empty; later calls reuse the existing rows and only
   * re-bind them and update their visibility.
   */
  private void refreshRows(boolean refreshComponents)
  {
    if ((data == null) || !refreshComponents)
      return;

    final List<FormItem> items = data.getItems();
    // Sorts the list returned by getItems in place, so rows are built in index order.
    Collections.sort(items, orderComparator);

    // Either condition forces a full rebuild; clearing both the views and the list keeps rows and
    // children in step.
    if ((containerLayout.getChildCount() == 0) || (rows.size() == 0))
    {
      containerLayout.removeAllViews();
      rows.clear();

      for (int cI = 0; cI < items.size(); cI++)
      {
        final FormItem item = items.get(cI);
        // The item's type is used as the layout resource. It is inflated without attaching and
        // then added explicitly below.
        final View converView = LayoutInflater.from(getContext()).inflate(item.getItemType(), containerLayout, false);
        // Every item layout must contain a CsClElemBaseView with the id elem, or the cast or later
        // calls fail.
        final CsClElemBaseView control = (CsClElemBaseView)converView.findViewById(ViewIds.elem);
        if (control instanceof CsClElemRadioView)
        {
          final CsClElemRadioView radioControl = (CsClElemRadioView)control;
          radioControl.setOnRadioInfoButtonClickedListener(radioInfoListener);
        }
        control.setHcOnControlActionListener(this);
        control.setHcOnShowWheelListener(this.wheelListener);
        control.setControl(item);
        // Lets pageRefreshListener adjust each new control before its row is stored and added to
        // the container.
        notifyRowBound(item, control, getContext());
        final RowHolder row = new RowHolder(control, item, converView);
        rows.add(row);
        containerLayout.addView(converView);
        // while the project flag is set, give the address input the focus once
        if (
             ProjectManager.isChanged() 
          && ((control) instanceof CsClElemAddressView)
           )
        {
          final CsEditText inputBox = (CsEditText)(((CsClElemAddressView)control).findViewById(ViewIds.l));
          if (inputBox != null)
          {
            // The flag is cleared only when the input box is found, so the focus request waits for
            // a rebuild that has one.
            ProjectManager.clearChanged();
            inputBox.requestFocus();
          }
        }
      }

      containerLayout.addView(placeholderView);
    }

    // Runs on every refresh. Each control is re-bound, and both the control and its row root are
    // shown or hidden according to areConditionsMet.
    for (int cI = 0; cI < rows.size(); cI++)
    {
      final RowHolder row = rows.get(cI);
      row.control.bindViews();
      ViewUtils.setVisibleBoth(row.element.areConditionsMet(), row.control, row.rowView);
    }
  }

  /**
   * Despite its name, this commits every question-type control, so typed input is stored before
   * selection changes, page changes or reloads.
   */
  private final void resetQuestionRows()
  {
    for (final RowHolder row : rows)
    {
      if (row.control instanceof CsClElemQuestionView)
        ((CsClElemQuestionView)row.control).commit();
    }
  }

  /**
   * Returns the same instance on every call but zeroes it first, so callers start from unset
   * colors. The new values only take effect after the instance is passed to setFooterSettings,
   * because this getter does not apply colors.
   */
  public FooterSettings getFooterSettings()
  {
    if (this.footerSettings != null)
    {
      this.footerSettings.reset();
      return this.footerSettings;
    }
    else
    {
      this.footerSettings = new FooterSettings();
      return this.footerSettings;
    }
  }

  public final String getHeadline()
  {
    return (data == null) ? null : data.getCaption();
  }

  @Override
  protected int getLayoutId()
  {
    return ControlTypes.M;
  }

  @Override
  public void onReset()
  { }

  /**
   * Commits the rows, then calls onDone when there is no next page or its id is -1, and otherwise
   * onPageChanged with that id. Data must be set before this is called.
   */
  @Override
  public void onHide()
  {
    resetQuestionRows();

    final Page nextPage = data.getNextPage();
    final int nextId = (nextPage == null) ? -1 : nextPage.getPageId();
    if (nextId == -1)
      subpageListener.onDone();
    else
      subpageListener.onPageChanged(nextId);
  }

  @Override
  protected void updateViews()
  {
    this.refreshRows(true);
  }
  
  /**
   * Clears focus from the activity's focused view before notifying the listener, so that view
   * loses focus first.
   */
  public final void notifyValueChanged(final View touchedView, final Question<?> question)
  {
    Activity activity = AndroidAppUtils.getActivity(getContext());
    View focusView = (activity == null) ? null : activity.getCurrentFocus();
    if (focusView != null)
      focusView.clearFocus();

    if (valueChangedListener != null)
      valueChangedListener.onElemClicked(touchedView, question);
  }

  /**
   * A middle position leaves the footer icon unchanged.
   */
  public final void setFooterPosition(final FormPosition position, final int lastPage, final int currentPage)
  {
    if (position != FormPosition.fpMiddle)
      footerToolBar.setFooterIcon(position, lastPage, currentPage);
  }

  public final void setFooterText(final int top, final int current, final String remaining)
  {
    footerToolBar.setMpText(top, current, remaining);
  }

  public final void setFooterVisible(final boolean flag)
  {
    footerToolBar.setMalusVisible(flag);
  }
  
  public void setFooterActionListener(LifecycleListener listener)
  {
    footerToolBar.setFooterActionListener(listener);
  }

  public final void setOnAddMalusViewListener(final FrameAttachable listener)
  {
    footerToolBar.setOnAddMalusViewListener(listener);
  }

  public final void setOnPageRefreshListener(final ElemCreateListener listener)
  {
    pageRefreshListener = listener;
  }

  public void setOnRadioInfoButtonClickedListener(PositionListener listener)
  {
    radioInfoListener = listener;
  }

  public final void setOnValueChangedListener(final ElemActionListener listener)
  {
    valueChangedListener = listener;
  }

  /**
   * Applies the colors immediately, subject to the conditions in applyFooterColors.
   */
  public void setFooterSettings(FooterSettings settings)
  {  
    this.footerSettings = settings;
    applyFooterColors();
  }

  /**
   * Resets the page's questions first, then commits the row controls.
   */
  public final void reloadPage()
  {
    if (data != null)
      data.resetQuestions();
    resetQuestionRows();
  }

  public void setFooterCounts(final int mangelId, final int mangelCount)
  {
    this.footerToolBar.setProgress(mangelId, mangelCount);
  }

  /**
   * Works only while a text question is selected. It shows city, street and zip on three lines. OK
   * writes city to the fourth part, street to the second and zip to the third, then re-binds the
   * rows. A street equal to "Unnamed Road", in any letter case, leaves the second part untouched.
   * Edit closes the dialog and selects the same question again, which notifies subpageListener
   * once more.
   */
  @SuppressLint("SetTextI18n")
  public final void showItemDialog(final Address2 selectedAddress)
  {
    if (selectedItem != null)
    {
      final String city = selectedAddress.getCity();
      final String street = selectedAddress.getStreet();
      final String zip = selectedAddress.getZip();
      final Dialog dialog = new Dialog(this.getContext());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(ControlTypes.L);

      final TextView pictureTitle = (TextView)dialog.findViewById(ViewIds.confirmTitle);
      final TextView nameLabel = (TextView)dialog.findViewById(ViewIds.confirmLabel);
      final TextView headLabel = (TextView)dialog.findViewById(ViewIds.CONFIRM_HEADER);
      final TextView nameEdit = (TextView)dialog.findViewById(ViewIds.CONFIRM_ADDRESS);
      final Button okButton = (CsButton)dialog.findViewById(ViewIds.confirmOk);
      final Button cancelButton = (CsButton)dialog.findViewById(ViewIds.confirmCancel);
      final Button editButton = (CsButton)dialog.findViewById(ViewIds.confirmEdit);

      headLabel.setText(StringUtils.getResourceString(this.getContext(), StringIds2.gpsConfirmHeader));
      pictureTitle.setText(StringUtils.getResourceString(this.getContext(), StringIds2.gpsConfirmTitle));
      nameEdit.setText(city + "\n" + street + "\n" + zip);
      nameLabel.setText(StringUtils.getResourceString(this.getContext(), StringIds2.gpsConfirmLabel));
      okButton.setText(StringUtils.getResourceString(this.getContext(), StringIds2.ok));
      cancelButton.setText(StringUtils.getResourceString(this.getContext(), StringIds2.cancel));
      editButton.setText(StringUtils.getResourceString(this.getContext(), StringIds2.edit));
      okButton.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(final View view)
        {
          selectedItem.setFourthPart(city);
          if (!street.equalsIgnoreCase("Unnamed Road"))
            selectedItem.setSecondPart(street);
          selectedItem.setThirdPart(zip);
          updateViews();
          dialog.dismiss();
        }
      });
      cancelButton.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(final View view)
        {
          dialog.dismiss();
        }
      });
      editButton.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(final View view)
        {
          dialog.dismiss();
          selectItem(selectedItem);
        }
      });
      dialog.show();
    }
  }

  public final void notifyRowBound(FormItem item, CsClElemBaseView elem, Context context)
  {
    if (pageRefreshListener != null)
      pageRefreshListener.onElemCreated(item, elem, context);
  }

  /**
   * Links one inflated row's root view, the control found inside it, and the form item it shows,
   * so refreshes can re-bind without inflating again.
   */
  private class RowHolder
  {
    public final CsClElemBaseView control;
    public final FormItem element;
    public final View rowView;

    RowHolder(final CsClElemBaseView control, final FormItem element, final View rowView)
    {
      this.control = control;
      this.element = element;
      this.rowView = rowView;
    }
  }

}
