/*
 * Receives scan results through one callback per result kind, each returning whether it handled
 * the result. Both CameraScanFragment and QrHistoryFragment register this class with their scanner
 * views, so live scans and history entries take the same path.
 */
package de.zentedor.dehoust.app.scan.result;

import android.content.Context;
import android.content.Intent;

import app.history.IntentListener;
import app.util.StringUtils;

import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.tools.zxing.ui.DecodeListener;

import java.util.Date;
import java.util.List;

/**
 * Result handler for the scanner. Only scanned links are acted on; every other result kind returns
 * false and stays unhandled.
 */
public final class QrScanHandler implements IntentListener, DecodeListener {

	public QrScanHandler() {
		super();
	}

	/**
	 * Returning false reports the result as not handled.
	 */
	@Override public final boolean onAddressbook(Context context, String[] list, String title) {
		return false;
	}

	@Override
	public final boolean onSms(Context context, String barcode) {
		return false;
	}

	@Override
	public final boolean onWifi(Context context, String title, String street, String group) {
		return false;
	}

	@Override public final boolean onProduct(Context context, String barcode) {
		return false;
	}

	@Override 
	public final boolean onGeo(Context context, double latitude, double longitude, double altitude) {
		return false;
	}

	@Override 
	public final boolean onContact(Context context, String title, String subtitle, List<String> fields, List<String> units, List<String> titles, List<String> subtitles, List<String> address, List<String> dates) {
		return false;
	}

	@Override 
	public final boolean onPhone(Context context, String phone) {
		return false;
	}

	@Override 
	public final boolean onText(Context context, String scannedText) {
		return false;
	}

	@Override 
	public final boolean onIsbn(Context context, final String url, final String text, final String contact) {
		return false;
	}

	@Override 
	public final boolean onCalendar(Context context, String date1, String date2, final Date start, final Date end, String name) {
		return false;
	}

	/**
	 * Nothing is done with decode results delivered as an Intent.
	 */
	@Override public final void onDecodeResult(Intent intent) {
	}

	@Override
	public final boolean onEmail(Context context, final String barcode) {
		return false;
	}
	
	/**
	 * Returns true, meaning handled, only when a context exists and the scanned text is not empty.
	 * Otherwise it returns false and nothing is opened.
	 */
	@Override 
	public final boolean onUri(Context context, String barcode) {
		if (context != null && StringUtils.isNotEmpty(barcode)) {
			openLink(context, barcode);
			return true;
		} else 
			return false;
	}

	/**
	 * Hands the link to the UrlRouter singleton, which decides how it is opened.
	 */
	public final void openLink(Context context, String link) {
		UrlRouter.getInstance().openUrl(context, link);
	}

}
