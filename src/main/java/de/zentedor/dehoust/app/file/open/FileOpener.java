/*
 * Decides whether opening a file or link first shows a download dialog with a cost warning, or
 * goes straight to UrlRouter. openDownload chooses by the address's ending, and openFileByType
 * chooses by a content type code through createOpenDialog. Both parse the address into a
 * ParcelItem in external cache storage. Both fall back to opening the URL when noInfo is set,
 * nothing matches, or the item is not valid. A null address does nothing.
 */
package de.zentedor.dehoust.app.file.open;

import android.annotation.SuppressLint;
import android.content.Context;

import app.article.ParcelItem;
import app.loader.file.DownloadFlags;
import app.settings.StorageLocation;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.tools.ui.FileTransferDialogs.DownloadOptions;

public final class FileOpener {

	@SuppressLint("SwitchIntDef")
	private static final DownloadOptions createOpenDialog(String fileAddress, final String contentType) {
		DownloadOptions result = null;
		switch (DownloadFlags.typeCodeOf(contentType)) {
		case 665:
		case 41:
			ParcelItem client;
			if ((client = new ParcelItem().parseKeyShort(fileAddress, StorageLocation.stExternalCache, false, null).checkValid()) != null)
				result = createWarningDialog().addRemovableFile(client);
			break;
		case 50:
			if ((client = new ParcelItem().parseKeyShort(fileAddress, StorageLocation.stExternalCache, false, ".pdf").checkValid()) != null)
				result = createWarningDialog().addClearableFile(client);
			break;
		}
		return result;
	}

	private static final DownloadOptions createWarningDialog() {
		// Every dialog uses the please-wait text and the cost warning string.
		return new DownloadOptions(R.string.connectionPleaseWait, R.string.kostenwarnung);
	}

	public static final void openDownload(final Context host, final boolean noInfo, final String address) {
		if (address != null) {
			DownloadOptions downloadOptions = null;
			if (!noInfo) {
				ParcelItem client;
				// The check is case-sensitive. For example, "a.pdf" gets a clearable file and
				// "b.mp4" a removable one, while "c.zip" or "A.PDF" goes straight to openUrl.
				if (address.endsWith(".pdf")) {
					if ((client = new ParcelItem().parseKeyShort(address, StorageLocation.stExternalCache, false, null).checkValid()) != null)
						downloadOptions = createWarningDialog().addClearableFile(client);
				}
				else if (address.endsWith(".mp4")) {
					if ((client = new ParcelItem().parseKeyShort(address, StorageLocation.stExternalCache, false, null).checkValid()) != null)
						downloadOptions = createWarningDialog().addRemovableFile(client);
				}
			}
			if (downloadOptions != null)
				downloadOptions.start(host);
			else
				UrlRouter.getInstance().openUrl(host, address);
		}
	}

	public static final void openFileByType(final Context host, final boolean noInfo, final String fileAddress, final String contentType) {
		if (fileAddress != null) {
			DownloadOptions downloadOptions = null;
			// With an empty content type or noInfo set, no dialog is built and the URL is opened
			// directly.
			if (!noInfo && !StringUtils.isEmpty(contentType))
				downloadOptions = createOpenDialog(fileAddress, contentType);
			if (downloadOptions != null)
				downloadOptions.start(host);
			else
				UrlRouter.getInstance().openUrl(host, fileAddress);
		}
	}
}
