/*
 * Keeps the document type it was built with, so a sub-folder opens a new list page that requests
 * the same type, the same language and the id of that folder.
 */
package de.zentedor.dehoust.app.documents.data.model;

import android.content.Context;

import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.request.DocumentsRequest;

/**
 * Answer of V1/GetDocuments for one document type: files and folders; a folder opens with the same
 * type.
 */
public final class Document extends FolderList {
	private final int type;

	public Document(int type) {
		this.type = type;
	}

	@Override
	protected final void openFolder(Context context, String languageTag, String folderId) {
		RecyclerListSubpage.startWithObject(context, new DocumentsRequest(languageTag, type, folderId));
	}
}
