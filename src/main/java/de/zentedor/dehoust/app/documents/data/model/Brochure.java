/*
 * Opens a sub-folder as a new list page that loads the brochures of that folder in the same
 * language.
 */
package de.zentedor.dehoust.app.documents.data.model;

import android.content.Context;

import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.request.BrochuresRequest;

/**
 * Answer of V1/GetBrochures: brochure files and folders.
 */
public final class Brochure extends FolderList {

	@Override
	protected final void openFolder(Context context, String languageTag, String folderId) {
		RecyclerListSubpage.startWithObject(context, new BrochuresRequest(languageTag, folderId));
	}
}
