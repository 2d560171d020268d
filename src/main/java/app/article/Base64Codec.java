/*
 * Converts between bytes and Base64 text. Decoding trims the string and uses Android's Base64
 * decoder, optionally after URI-decoding it, and decodeToString turns a null result into an empty
 * string. Encoding uses a hand-written loop over the standard alphabet with '=' padding, and
 * encodeBitmap first turns the bitmap into JPEG bytes.
 */
package app.article;

import android.graphics.Bitmap;
import android.util.Base64;

import app.util.StringUtils;

public class Base64Codec {

	private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public final static byte[] decodeBase64(String value) {
		byte[] result = null;

		if (value != null) {
			result = Base64.decode(value.trim(), Base64.DEFAULT);
		}
		return result;
	}

	public final static byte[] decodeOptional(String value, boolean decodeUri) {

		return decodeBase64(decodeUri
				? StringUtils.decodeUri(value)
				: value
				);
	}


	public final static String decodeToString(String value) {

		final byte[] data = decodeBase64(value);

		return (data != null ? new String(data) : "");
	}



	public final static String encodeBitmap(Bitmap value, int quality) {

		return encodeBase64(BitmapUtils.toJpegBytes(value, quality));
	}

	public final static String encodeBase64(byte[] value) {

		final StringBuilder sb;
		byte t1, t2, t3;

		if (value == null) {
			return null;
		}
		// Each group of three input bytes yields four characters, so the capacity is ceil(n/3)*4;
		// for example, 4 bytes give 8 characters.
		sb = new StringBuilder(((value.length + 2) / 3) * 4);
		for (int i = 0; i < value.length; i += 3) {
			t1 = value[i];
			// A missing second or third byte in the last group counts as zero, and the later
			// checks replace its characters with '='; for example, one leftover byte ends in "==".
			t2 = (i < value.length - 1
					? value[i + 1]
					: 0
					);
			t3 = (i < value.length - 2
					? value[i + 2]
					: 0
					);
			sb.append(alphabet[(t1 & 0xff) >> 2]);
			sb.append(alphabet[((t1 & 0x03) << 4) | (((t2 & 0xf0) >> 4)  & 0x0f)]);
			sb.append(i < value.length - 1
					? alphabet[(((t2 & 0x0f) << 2) | ((t3 & 0xc0) >> 6))]
					: "="
					);
			sb.append(i < value.length - 2
					? alphabet[(t3 & 0x3f)]
					: "="
					);
		}
		return sb.toString();
	}

}
