/*
 * Four int constants, all 0, for the key and IV parts; the private constructor keeps the class
 * from being instantiated.
 */
package app.shared.core;

/**
 * String resources that hold the key and IV parts of the local account file and of the saved password. 0 means
 * none: the key and IV literals given beside them are used as they are.
 */
public final class CryptoConstants {

	public static final int passwordKeyPart = 0;
	public static final int passwordIvPart = 0;
	public static final int fileKeyPart = 0;
	public static final int fileIvPart = 0;

	private CryptoConstants() {
	}
}
