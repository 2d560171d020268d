package de.zentedor.dehoust.app.catalog.text.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ActivityDocument;
import app.article.IntentBundle;
import app.article.ParcelUtils;
import app.article.StringPair;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.general.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ActivityDelegate;

public final class LongTextActivity extends UiReflectedSubpageActivityItem {
    @Override
    protected final void onSubpageBaseDataLoaded(final ActivityDocument priorResult,
                                                 final StringPair connectHost) {
        super.onSubpageBaseDataLoaded(priorResult, connectHost);

        // The layout must be set before findViewChecked can find the two text views.
        setContentLayout(R.layout.app_act_longtext);

        final CsTextView titleView = (CsTextView) findViewChecked(R.id.tvLongtextTitle);
        final CsTextView textView = (CsTextView) findViewChecked(R.id.tvLongtextText);
        // Reads the key that LongText.show writes; the parcelable is required for this page.
        final LongText presentedData =
                (LongText) getLaunchParams().getRequiredParcelable(R.id.intent_extra_id_data_1);
        // The same flags apply to title and text, so monospace or html also affects the title.
        presentedData.applyTo(titleView, presentedData.title);
        presentedData.applyTo(textView, presentedData.text);
    }

    /**
     * {@code LongText} represents application data to be copied into a new instance of
     * {@link de.zentedor.dehoust.app.catalog.text.ui.LongTextActivity}.
     */
    public static final class LongText implements Parcelable {
        /**
         * Supports data persistence via {@link android.os.Bundle} and intermediate storage in
         * {@link android.content.Intent Intents}.
         */
        public static final Creator<LongText> CREATOR = new Creator<LongText>() {
            @Override
            public final LongText createFromParcel(final Parcel source) {
                // Read order must match writeToParcel: title, text, monospace, html. Title is the
                // first constructor argument.
                final LongText item =
                        new LongText(ParcelUtils.readStringValue(source),
                                ParcelUtils.readStringValue(source));

                // The flags are not constructor arguments and are set after construction.
                item.monospace = ParcelUtils.readFlag(source);
                item.html = ParcelUtils.readFlag(source);
                return item;
            }

            @Override
            public final LongText[] newArray(final int size) {
                return new LongText[size];
            }
        };

        /**
         * The long text itself.
         */
        public final String text;

        /**
         * Another long text representing the title for the displayed {@link #text}.
         */
        public final String title;

        /**
         * Determines if - after creation of the instance - a forced MONOSPACE type font applies
         * to the displayed {@link #text}. By default, a non-monospace font is used.
         */
        public boolean monospace = false;

        /**
         * Determines if - after creation of the instance - {@link #text} is interpreted and
         * presented as formatted HTML document. By default, {@link #text} is displayed as regular
         * unformatted text.
         * <P>NOTE: Of course, this only makes sense in a case when {@link #text} contains HTML markup
         * sensible for interpretation.
         */
        public boolean html = false;

        public LongText(final String title, final String text) {
            this.title = title;
            this.text = text;
        }

        /**
         * A null view is ignored. Monospace is only ever set, never reset, so false keeps the
         * view's current typeface.
         */
        final void applyTo(final CsTextView in, final String text) {
            if (in != null) {
                if (this.monospace) {
                    in.setTypeface(Typeface.MONOSPACE);
                }
                if (this.html) {
                    in.setHtml(text);
                } else {
                    in.setText(text);
                }
            }
        }

        public final void show(final Context from) {
            final IntentBundle toOpen =
                    UiReflectedSubpageActivityItem.createSubpageIntent(
                            from, LongTextActivity.class);

            // Same key that onSubpageBaseDataLoaded reads back.
            toOpen.putParcelable(R.id.intent_extra_id_data_1, this);
            ActivityDelegate.startRequest(from, toOpen);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // Write order must match createFromParcel.
            ParcelUtils.writeStringValue(dest, title);
            ParcelUtils.writeStringValue(dest, text);
            ParcelUtils.writeFlag(dest, this.monospace);
            ParcelUtils.writeFlag(dest, this.html);
        }
    }
}
