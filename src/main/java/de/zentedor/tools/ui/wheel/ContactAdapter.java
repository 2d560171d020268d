/*
 * Binds CardBuilder blocks to rows of a contact list and turns row clicks into actions. The
 * constructor attaches the adapter to the given ListView as both adapter and click listener.
 * getView inflates or reuses rows, sizes spacer rows, and picks each row's background, icon and
 * title from its block; onItemClick routes through performAction. performAction lets a block
 * handle its own click first, and otherwise dispatches by type to an ActionHandler, which sends
 * the matching intent through IntentLauncher and can be replaced with a subclass via
 * setActionHandler.
 */
package de.zentedor.tools.ui.wheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.misc.ColorRes;
import app.res.misc.DimenRes;
import app.res.misc.DrawableRes;
import app.res.misc.IdRes;
import app.res.misc.LayoutRes;
import app.article.BitmapUtils;
import app.article.ContactList;
import app.util.CardBuilder;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.settings.NumericValue;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<CardBuilder.Block> implements AdapterView.OnItemClickListener {

    /**
     * Used to inflate rows and launch actions; the ArrayAdapter itself gets the application
     * context.
     */
    private final Activity activity;
    /**
     * Height read from the layout params of the first inflated row; 0 means it has not been read
     * yet.
     */
    private int cachedItemHeight = 0;
    /**
     * layoutId also serves as the tag key in getView; a view id of 0 turns off that lookup.
     */
    private final int layoutId, titleViewId, iconViewId, secondaryIconViewId;

    private final int typeIconRes,
            addressIconRes,
            emailIconRes,
            phoneIconRes,
            websiteIconRes,
            imprintIconRes;

    private final int primaryBackgroundRes,
            secondaryBackgroundRes,
            bothBackgroundRes,
            defaultBackgroundRes;

    /**
     * Row height in pixels for separator blocks, rounded from the dimension.
     */
    private final int separatorHeight;
    /**
     * Row height used for positions whose item is null.
     */
    private final int freeSpaceHeight;

    private ActionHandler actionHandler = null;

    public ContactAdapter(Activity activity,
            ListView listView,
            List<CardBuilder.Block> items,
            int typeIconRes,
            int addressIconRes,
            int emailIconRes,
            int phoneIconRes,
            int websiteIconRes,
            int freeSpaceHeight) {
        // Supplies the default row layout, view ids, imprint icon and four background drawables;
        // the single-row drawable becomes bothBackgroundRes.
        this(activity,
                items,
                listView,
                LayoutRes.contact_list_item,
                IdRes.contact_title,
                IdRes.contact_secondary_icon,
                IdRes.contact_icon,
                typeIconRes,
                addressIconRes,
                emailIconRes,
                phoneIconRes,
                websiteIconRes,
                DrawableRes.contact_imprint,
                DrawableRes.contact_item_background,
                DrawableRes.contact_item_background_first,
                DrawableRes.contact_item_background_last,
                DrawableRes.contact_item_background_single,
                activity.getResources().getDimension(DimenRes.contact_separator_height),
                freeSpaceHeight);
    }

    public ContactAdapter(Activity activity,
                          List<CardBuilder.Block> items,
                          ListView listView,
                          int layoutId,
                          int titleViewId,
                          int secondaryIconViewId,
                          int iconViewId,
                          int typeIconRes,
                          int addressIconRes,
                          int emailIconRes,
                          int phoneIconRes,
                          int websiteIconRes,
                          int imprintIconRes,
                          int defaultBackgroundRes,
                          int primaryBackgroundRes,
                          int secondaryBackgroundRes,
                          int bothBackgroundRes,
                          float separatorHeight,
                          int freeSpaceHeight) {
        super(activity.getApplicationContext(), layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
        this.titleViewId = titleViewId;
        this.secondaryIconViewId = secondaryIconViewId;
        this.iconViewId = iconViewId;

        this.typeIconRes = typeIconRes;
        this.addressIconRes = addressIconRes;
        this.emailIconRes = emailIconRes;
        this.phoneIconRes = phoneIconRes;
        this.websiteIconRes = websiteIconRes;
        this.imprintIconRes = imprintIconRes;

        this.primaryBackgroundRes = primaryBackgroundRes;
        this.secondaryBackgroundRes = secondaryBackgroundRes;
        this.bothBackgroundRes = bothBackgroundRes;
        this.defaultBackgroundRes = defaultBackgroundRes;

        // Example: a separator dimension of 1.5 px becomes 2.
        this.separatorHeight = Math.round(separatorHeight);
        this.freeSpaceHeight = freeSpaceHeight;

        // With a null ListView the caller must do the wiring.
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setAdapter(this);
            listView.setBackgroundColor(activity.getResources().getColor(ColorRes.contact_list_background));

            listView.setPadding(0, 0, 0, 0);
            // A fully transparent colour (alpha 0) with zero height removes visible dividers;
            // separator blocks provide spacing instead.
            listView.setDivider(new ColorDrawable(0x00FFFF00));
            listView.setDividerHeight(0);
        }
    }

    /**
     * Creates the default handler lazily, so setActionHandler(null) brings back the default on the
     * next action.
     */
    private final ActionHandler getActionHandler() {
        if (this.actionHandler == null)
            this.actionHandler = new ActionHandler();
        return this.actionHandler;
    }

    public final void performAction(int position) {
        // Positions outside the adapter range are ignored.
        if (position < 0 || position >= this.getCount())
            return;

        CardBuilder.Block item = this.getItem(position);
        // A block whose performClick returns true skips the type dispatch; null items are ignored.
        if (item == null || item.performClick(this.getContext()))
            return;
        final Activity activity = this.activity;
        if (activity == null)
            return;

        // Dispatch uses getType, while getView picks icons by getDefaultType.
        switch (item.getType()) {
            case ctPerson: {
                final ContactList.Contact contact = item.getContactData();
                if (contact != null)
                    getActionHandler().showPerson(activity, contact);
                break;
            }
            case ctAddress: {
                final ContactList.Address2 address = item.getBlockListData();
                if (address != null)
                    getActionHandler().showAddress(activity, address);
                break;
            }
            case ctEmail: {
                // An empty address is passed on as null rather than skipped, unlike the phone
                // case.
                getActionHandler().sendEmail(activity, StringUtils.emptyToNull(item.getStringData()));
                break;
            }
            case ctPhone: {
                String val = item.getStringData();
                if (StringUtils.isNotEmpty(val))
                    getActionHandler().dialPhone(activity, val);
                break;
            }
            case ctWebsite:
            case ctWebsiteLogo: {
                // Only data that converts to an Android Uri opens a page.
                Uri uri = StringUtils.toAndroidUri(item.getUriData());
                if (uri != null)
                    getActionHandler().openWebsite(activity, uri);
                break;
            }
            case ctAppDebugInfo: {
                IntentLauncher.openAppSettings(activity);
                break;
            }
            default:
                break;
        }
    }

    public final ContactAdapter setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
        return this;
    }

    /**
     * Override point for subclasses that format the title.
     */
    protected void setTitleText(TextView textView, Spanned text) {
        textView.setText(text);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Neu erzeugen?
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(this.layoutId, parent, false);

            // Standard-Itemhöhe notieren!
            if (this.cachedItemHeight == 0) {
                // Cached from the layout's params before any change below, so normal rows can be
                // reset to it after a recycled view held a spacer height.
                this.cachedItemHeight = convertView.getLayoutParams().height;
            }
        }

        // Nur neu erzeugen, wenn notwendig..
        NumericValue newVal = (NumericValue)convertView.getTag(this.layoutId);
        if (newVal == null || newVal.getIntValue() != position) {
            CardBuilder.Block item = getItem(position);

            TextView label = (this.titleViewId == 0) ? null : (TextView)convertView.findViewById(this.titleViewId);
            ImageView secondaryIcon = this.secondaryIconViewId == 0 ? null : (ImageView)convertView.findViewById(this.secondaryIconViewId);
            ImageView icon = this.iconViewId == 0 ? null : (ImageView)convertView.findViewById(this.iconViewId);

            // Versteckte Items geraten KOMPLETT VERSTECKT!
            boolean showItem = item != null && (item.getDefaultType() != CardBuilder.BlockType.ctSeparator && item.getDefaultType() != CardBuilder.BlockType.ctFreeSpace);
            ViewUtils.setVisible(convertView, showItem);

            ViewGroup.LayoutParams itemParams = convertView.getLayoutParams();
            if (item == null) {
                // Item-Höhe anpassen
                if (itemParams.height != this.freeSpaceHeight)
                    itemParams.height = this.freeSpaceHeight;
                convertView.setLayoutParams(itemParams);
            } else if (item.getDefaultType() == CardBuilder.BlockType.ctSeparator) {
                // Item-Höhe anpassen
                if (itemParams.height != this.separatorHeight)
                    itemParams.height = this.separatorHeight;
                convertView.setLayoutParams(itemParams);
            } else if (item.getDefaultType() == CardBuilder.BlockType.ctFreeSpace) {
                // Item-Höhe anpassen
                if (itemParams.height != 25)
                    itemParams.height = 25;
                convertView.setLayoutParams(itemParams);
            } else {
                // Item-Höhe normalisieren
                if (itemParams.height != this.cachedItemHeight)
                    itemParams.height = this.cachedItemHeight;
                convertView.setLayoutParams(itemParams);

                // Hintergrund
                int bg = 0;
                // A block that is both first and last gets the single-row background, and each
                // specific resource falls back to defaultBackgroundRes when it is 0. Example: a
                // lone block with bothBackgroundRes 0 uses defaultBackgroundRes.
                if (item.isFirst() && item.isLast())
                    bg = (this.bothBackgroundRes != 0) ? this.bothBackgroundRes : this.defaultBackgroundRes;
                else if (item.isFirst())
                    bg = (this.primaryBackgroundRes != 0) ? this.primaryBackgroundRes : this.defaultBackgroundRes;
                else if (item.isLast())
                    bg = (this.secondaryBackgroundRes != 0) ? this.secondaryBackgroundRes : this.defaultBackgroundRes;
                else
                    bg = this.defaultBackgroundRes;
                convertView.setBackgroundResource(bg);

                // Icon vorbereiten
                int iconRes = 0;
                // iconRes can only become nonzero when icon exists, which guards the
                // setImageResource call below.
                if (icon != null)
                    switch (item.getDefaultType()) {
                        case ctPerson:
                            iconRes = this.typeIconRes;
                            break;
                        case ctAddress:
                            iconRes = this.addressIconRes;
                            break;
                        case ctEmail:
                            iconRes = this.emailIconRes;
                            break;
                        case ctPhone:
                            iconRes = this.phoneIconRes;
                            break;
                        case ctWebsite:
                        case ctWebsiteLogo:
                            iconRes = this.websiteIconRes;
                            break;
                        default:
                            break;
                    }
                // Icon zurücksetzen
                BitmapUtils.releaseView(icon);
                if (iconRes != 0)
                    icon.setImageResource(iconRes);
                ViewUtils.setVisible(icon, iconRes != 0);

                // Secondary-Icon: Wird ein Sonderfall für sich!
                // Zurzeit nur imprint:
                boolean isSecondaryImageActive = item.isForcedSingle();
                if (secondaryIcon != null) {
                    BitmapUtils.releaseView(secondaryIcon);

                    if (isSecondaryImageActive) {
                        CardBuilder.Line indicator = item.getLine(0);
                        if (indicator != null && indicator.getText().equals("imprint"))
                            secondaryIcon.setImageResource(this.imprintIconRes);
                    }
                }
                ViewUtils.setVisible(secondaryIcon, isSecondaryImageActive);
                ViewUtils.setVisible(label, !isSecondaryImageActive);

                // Text einsetzen
                if (label != null && !isSecondaryImageActive)
                    setTitleText(label, item.getSpanned());
            }

            // Remember!
            if (newVal == null)
                convertView.setTag(this.layoutId, new NumericValue(position));
            else
                newVal.setValue(position);
        }

        // Fertig :)
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        performAction(position);
    }

    /**
     * Default actions, each forwarding to IntentLauncher with the given context; pass a subclass
     * to setActionHandler to change them.
     */
    public static class ActionHandler {

        protected void showAddress(Context context, ContactList.Address2 address) {
            IntentLauncher.openMapForAddress(context, address);
        }

        protected void sendEmail(Context context, String address) {
            // Subject and body are passed as empty strings.
            IntentLauncher.sendEmail(context, address, "", "");
        }

        protected void showPerson(Context context, ContactList.Contact person) {
            IntentLauncher.insertContact(context, person);
        }

        protected void dialPhone(Context context, String number) {
            IntentLauncher.dialPhone(context, number);
        }

        protected void openWebsite(Context context, Uri uri) {
            IntentLauncher.viewUri(context, uri);
        }

    }

}
