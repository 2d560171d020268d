/*
 * Shows an image form item. bindViews looks up the image view and then loads the picture named by
 * the item's path as a raw resource.
 */
package de.zentedor.tools.checklist.ui.elem.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.res.ViewIds;
import app.form.page.item.ImageItem;
import app.article.FileUtils;
import app.util.StringUtils;

import de.zentedor.tools.ui.ViewUtils;

/**
 * View zum Anzeigen von Bildern im Formular
 * 
 */
public final class CsClElemImageView extends CsClElemBaseView<ImageItem> {

	private ImageView imageView = null;

	public CsClElemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		// The lookup must happen before setImage, because setImage does nothing while imageView is
		// null.
		imageView = (ImageView) this.findViewById(ViewIds.IMAGE);
		setImage(control.getPath());
	}

	@SuppressLint("DefaultLocale")
	public final void setImage(String value) {
		if (imageView != null) {
			// Only a name with exactly one dot is handled; a value with no dot or with several
			// dots leaves the current image unchanged.
			String[] s = StringUtils.splitByChar(value, '.');
			if (s.length == 2) {
				// The two parts are swapped and joined, so "Logo.png" becomes "png_cscl_logo".
				String imageId = s[1] + "_cscl_" + s[0].toLowerCase();
	
					int imageResId = FileUtils.getRawResourceId(getContext(),
							imageId);
					imageView.setImageDrawable(ViewUtils.loadDrawable(
							getContext(), imageResId, true));
			}
		}
	}
}
