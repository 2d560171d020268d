/*
 * Callbacks to load an item's image into an ImageView and to format its label.
 */
package de.zentedor.tools.ui.fragment;

import java.io.File;

public interface ImageProvider <E>
{
	void loadImage(int position, E item, android.widget.ImageView imageView, File f_imageFile);

	String formatLabel(int position, E item, int count);
}
