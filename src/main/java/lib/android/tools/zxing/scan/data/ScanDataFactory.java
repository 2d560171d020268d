/*
 * Delegates entirely to ZXing's ResultParser.parseResult; the subtype of the returned ParsedResult
 * tells which kind was recognised.
 */
package lib.android.tools.zxing.scan.data;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Parses a raw scan result into its kind (link, text, phone number, contact ...).
 */
public final class ScanDataFactory {
	public static ParsedResult create(final Activity activity, final Result result) {
		return ResultParser.parseResult(result);
	}
}
