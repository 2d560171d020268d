/*
 * A list row that shows one attached photo with its caption, a delete button and an optional
 * divider. The constructor runs initViews, which looks up the child views, fetches the
 * ReplacementRequest instance and sends clicks on the delete button, photo and caption to onClick.
 * setPhoto stores the uri and full-screen flag that the click handling reads later. Tapping the
 * photo or caption opens the zoom page for that uri. Delete passes the uri to the controller and
 * hides the row. The setters return the view so calls can be chained.
 */
package de.zentedor.dehoust.app.ersatzteil.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.ImageZoomSubpage;
import de.zentedor.dehoust.app.replacement.request.ReplacementRequest;
import de.zentedor.tools.ui.BaseLayout;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingRelativeLayout;
import de.zentedor.tools.ui.ViewUtils;

public final class ErsatzteilPhotoView extends InflatingRelativeLayout implements View.OnClickListener {

    private static final int[] attrs = null;

    /**
     * Photo
     */
    private ImageView photo;

    /**
     * Caption
     */
    private CsTextView caption;

    /**
     * Delete Button
     */
    private ImageView deleteButton;

    /**
     * Divider
     */
    private View divider;

    private Uri photoUri = null;

    private boolean fullScreen = false;

    /**
     * Photo-Controller
     */
    private ReplacementRequest controller;

    public ErsatzteilPhotoView(Context context) {
        super(context);
        // initViews receives whatever obtainContextAttributes returns for attrs, which may be
        // null.
        initViews(BaseLayout.obtainContextAttributes(context, attrs));
    }

    private final void initViews(TypedArray typedArray) {
        //---------------------------- Recycle ----------------------------

        if(typedArray != null) {
            // The typed array is recycled at once because nothing below reads attributes from it.
            typedArray.recycle();
        }

        //---------------------------- Views ----------------------------

        photo = findViewById(R.id.ivErsatzteilPhoto);
        // These ids must exist in the layout returned by getLayoutId, since every later call uses
        // these fields.
        caption = findViewById(R.id.tvErsatzteilPhoto);
        deleteButton = findViewById(R.id.ivErsatzteilPhotoDelete);
        divider = findViewById(R.id.dErsatzteilPhotoDivider);

        //---------------------------- Controller ----------------------------

        controller = ReplacementRequest.getInstance(getContext());

        //---------------------------- Listeners ----------------------------

        ViewUtils.setOnClickAll(this, deleteButton, photo, caption);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.crow_ersatzteil_photo;
    }

    /**
     * The divider is shown or hidden per row, so the caller can decide which rows get one.
     */
    public final ErsatzteilPhotoView setDividerVisible(boolean visible) {
        ViewUtils.setVisible(divider, visible);
        return this;
    }

    @Override
    public void onClick(View v) {
        if(v == deleteButton) {
            // Without a controller, a tap on delete does nothing, and the row stays visible.
            if(controller != null) {
                controller.attachPhoto(photoUri, ViewUtils.getCompatActivity(getContext()));
                ViewUtils.setVisibleFlipped(false, this);
            }
        } else if(v == photo || v == caption) {
            // photoUri stays null until setPhoto is given a non-null uri, so taps before that open
            // nothing.
            if(photoUri != null) {
                ImageZoomSubpage.startWithUri(getContext(), photoUri, fullScreen);
            }
        }
    }

    public final ErsatzteilPhotoView setCaption(String caption) {
        this.caption.setText(caption);
        return this;
    }

    public final ErsatzteilPhotoView setPhoto(Uri photo, boolean fullScreen) {
        // A null uri leaves the previous uri, flag and image as they were, rather than clearing
        // them.
        if(photo != null) {
            this.photoUri = photo;
            this.fullScreen = fullScreen;
            this.photo.setImageURI(photo);
        }
        return this;
    }
}
