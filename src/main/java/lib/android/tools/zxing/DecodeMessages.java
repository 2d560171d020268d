/*
 * Plain int constants from 1 to 7, each distinct, so a Handler can tell every message apart by its
 * what field.
 */
package lib.android.tools.zxing;

/**
 * Message codes exchanged between the camera, the decode thread and the result handler.
 */
public final class DecodeMessages {
	public static final int MSG_DECODE = 1;
	public static final int MSG_QUIT = 2;
	public static final int MSG_DECODE_SUCCEEDED = 3;
	public static final int MSG_DECODE_FAILED = 4;
	public static final int MSG_AUTO_FOCUS = 5;
	public static final int MSG_RESTART_PREVIEW = 6;
	public static final int MSG_RETURN_SCAN_RESULT = 7;
}
