package de.zentedor.dehoust.app.scan.result;

import android.content.Context;
import android.content.Intent;

import app.lib.core.scanner.history.ResultHandler;
import app.util.StringUtils;

import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.tools.zxing.ui.DecodeListener;

import java.util.Date;
import java.util.List;

/**
 * Result handler for the scanner. Only free text is acted on; every other result kind returns
 * false and stays unhandled.
 */
public final class QrScanHandler implements ResultHandler, DecodeListener, ResultHandler.Action {

	public QrScanHandler() {
		super();
	}

	@Override public final boolean handleStringList(Context context, String[] list, String title) {
		return false;
	}

	@Override
	public final boolean handleCode(Context context, String barcode) {
		return false;
	}

	@Override
	public final boolean handleContact(Context context, String title, String street, String group) {
		return false;
	}

	@Override public final boolean handleBarcode(Context context, String barcode) {
		return false;
	}

	@Override 
	public final boolean handleLocation(Context context, double latitude, double longitude, double altitude) {
		return false;
	}

	@Override 
	public final boolean handleForm(Context context, String title, String subtitle, List<String> fields, List<String> units, List<String> titles, List<String> subtitles, List<String> address, List<String> dates) {
		return false;
	}

	@Override 
	public final boolean handlePhone(Context context, String phone) {
		return false;
	}

	@Override 
	public final boolean handleUrlCheck(Context context, String scannedText) {
		return false;
	}

	@Override 
	public final boolean handleAddress(Context context, final String url, final String text, final String contact) {
		return false;
	}

	@Override 
	public final boolean handleDateRange(Context context, String date1, String date2, final Date start, final Date end, String name) {
		return false;
	}

	@Override public final void handleIntent(Intent intent) {
	}

	@Override
	public final boolean handleEmail(Context context, final String barcode) {
		return false;
	}
	
	/**
	 * Returns false without routing when there is no context or the text is null or empty.
	 * Otherwise the whole text is routed as a link.
	 */
	@Override 
	public final boolean handleScannedText(Context context, String barcode) {
		if (context != null && StringUtils.isNotEmpty(barcode)) {
			openLink(context, barcode);
			return true;
		} else 
			return false;
	}

	/**
	 * Every link goes through the shared UrlRouter instance.
	 */
	@Override
	public final void openLink(Context context, String link) {
		UrlRouter.getInstance().openUrl(context, link);
	}

}
