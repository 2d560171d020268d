/*
 * Maps content-type strings to integer codes and groups those codes into the lists that loaders
 * check a response against. typeCodeOf drops any parameters after the first semicolon, trims and
 * lowercases what is left, and looks it up in TYPES. It then returns the code at the same index in
 * CODES.
 */
package app.loader.file;

import java.util.Locale;

/**
 * Codes of the content types a download accepts. A loader accepts a response when the code of its
 * content type is in the loader's list; a null or empty list accepts every type
 * (StreamLoader.accepts).
 */
public final class DownloadFlags
{
	private static final String[] TYPES = { "image/jpeg", "image/png", "image/webp", "image/gif", "video/mp4", "video/quicktime",
			"application/pdf", "application/json", "text/json", "text/plain" };
	/**
	 * Parallel to TYPES: CODES[i] is the code of TYPES[i], so both arrays must keep the same
	 * length and order, or a type maps to the wrong code.
	 */
	private static final int[] CODES = { 10, 20, 30, 31, 41, 665, 50, 60, 61, 62 };

	/** images (ImageLoader) */
	public static final int[] DEFAULT = { 10, 20, 30, 31 };
	/** videos: removed after viewing */
	public static final int[] REMOVABLE = { 41, 665 };
	/** PDF documents: kept in the cache */
	public static final int[] CLEARABLE = { 50 };
	/** JSON documents */
	public static final int[] offsets = { 60, 61, 62 };

	/** the groups that FileDownloader's status bits 1, 2, 4 and 8 select */
	public static final int[] STATUS_1 = DEFAULT;
	public static final int[] STATUS_2 = REMOVABLE;
	public static final int[] STATUS_4 = CLEARABLE;
	public static final int[] STATUS_8 = offsets;

	/**
	 * The code of a content type such as "application/pdf" or "application/json; charset=utf-8";
	 * parameters and case are ignored. Null or an unknown type gives 0.
	 */
	public static final int typeCodeOf(final String contentType)
	{
		if (contentType != null)
		{
			// Example: " Application/JSON; charset=utf-8" is cut at the semicolon, trimmed and
			// lowercased to "application/json", which is found at index 7, giving CODES[7] = 60.
			int end = contentType.indexOf(';');
			final String type = ((end < 0) ? contentType : contentType.substring(0, end)).trim().toLowerCase(Locale.ROOT);
			// Matching is exact after normalising, so "image/jpg" or "text/html" finds no entry.
			for (int i = 0; i < TYPES.length; i++)
			{
				if (TYPES[i].equals(type))
					return CODES[i];
			}
		}
		// Null and unlisted types both give 0, which is in none of the groups above, so any loader
		// with a non-empty list rejects them.
		return 0;
	}
}
