package app.crypto.stream;

import android.content.Context;

import app.article.Base64Codec;
import app.article.StreamUtils;
import app.util.ByteUtils;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Encrypts and decrypts strings and byte arrays with AES (the CBC stream of {@link CipherBuilder2}). Key and IV
 * are given as Base64 strings. Optional steps, in writing order: gzip (compress), a CRC32 of the data in front
 * (checksum), the cipher, Base64 of the cipher text (for the string methods).
 */
public final class CipherBuilder {

	public enum CipherMode {
		cmCBC
	}

	public enum KeySize {
		ks256
	}

	public enum PaddingMode {
		pmZeros, pmPKCS7
	}

	private CipherMode mode = CipherMode.cmCBC;
	private KeySize keySize = KeySize.ks256;
	private PaddingMode padding = PaddingMode.pmZeros;
	private boolean useIv = true;
	private boolean useBase64 = true;
	private boolean base64Keys = true;
	private boolean compress = false;
	private boolean checksum = false;
	private boolean header = false;
	private boolean useSalt = false;

	public CipherBuilder() {
	}

	public final CipherBuilder setMode(final CipherMode mode) {
		this.mode = mode;
		return this;
	}

	public final CipherBuilder setKeySize(final KeySize keySize) {
		this.keySize = keySize;
		return this;
	}

	public final CipherBuilder setPadding(final PaddingMode padding) {
		this.padding = padding;
		return this;
	}

	/** Without an IV the chain starts from a zero block. */
	public final CipherBuilder setUseIv(final boolean useIv) {
		this.useIv = useIv;
		return this;
	}

	/** Cipher text strings are Base64 (else ISO-8859-1 characters of the bytes). */
	public final CipherBuilder setUseBase64(final boolean useBase64) {
		this.useBase64 = useBase64;
		return this;
	}

	/** Keys and IVs are Base64 (else the UTF-8 bytes of the strings). */
	public final CipherBuilder setBase64Keys(final boolean base64Keys) {
		this.base64Keys = base64Keys;
		return this;
	}

	public final CipherBuilder setCompress(final boolean compress) {
		this.compress = compress;
		return this;
	}

	public final CipherBuilder checksum(final boolean checksum) {
		this.checksum = checksum;
		return this;
	}

	public final CipherBuilder header(final boolean header) {
		this.header = header;
		return this;
	}

	public final CipherBuilder setUseSalt(final boolean useSalt) {
		this.useSalt = useSalt;
		return this;
	}

	private byte[] keyBytes(final String value) {
		if (value == null) {
			return null;
		}
		return base64Keys ? Base64Codec.decodeBase64(value) : value.getBytes(StandardCharsets.UTF_8);
	}

	private CipherBuilder2 engine(final String key, final String iv) {
		final CipherBuilder2 engine = new CipherBuilder2(KeyMaterial.KeyMaterialSource.defaultSource(),
				padding == PaddingMode.pmPKCS7 ? KeyMaterial.KeyMaterialPadding.pkcs7() : KeyMaterial.KeyMaterialPadding.zeros());
		engine.setKey(keyBytes(key), false);
		engine.setIv(useIv ? keyBytes(iv) : new byte[16], false);
		return engine;
	}

	/** The CRC32 of the range, as four bytes with the most significant first. */
	private static byte[] crc(final byte[] data, final int offset, final int length) {
		final CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		final byte[] result = new byte[4];
		ByteUtils.writeIntOrdered(result, 0, (int)crc.getValue(), true);
		return result;
	}

	/** Encrypts the bytes; null on a missing or bad key. */
	public final byte[] encrypt(final byte[] data, final String key, final String iv) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] plain = data;
			if (compress) {
				final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(plain);
				}
				plain = zipped.toByteArray();
			}
			final ByteArrayOutputStream result = new ByteArrayOutputStream();
			try (OutputStream out = engine(key, iv).wrapOutputStream(result)) {
				if (checksum) {
					out.write(crc(plain, 0, plain.length));
				}
				out.write(plain);
			}
			return result.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Decrypts the bytes; null on a bad key, bad data or a checksum mismatch. */
	public final byte[] decrypt(final byte[] data, final String key, final String iv) {
		if (data == null || key == null) {
			return null;
		}
		try {
			final ByteArrayOutputStream plain = new ByteArrayOutputStream();
			try (InputStream in = engine(key, iv).decrypt(new ByteArrayInputStream(data), false)) {
				StreamUtils.copyLoop(in, plain, new byte[4096]);
			}
			byte[] result = plain.toByteArray();
			if (checksum) {
				if (result.length < 4) {
					return null;
				}
				if (!java.util.Arrays.equals(java.util.Arrays.copyOf(result, 4), crc(result, 4, result.length - 4))) {
					return null;
				}
				result = java.util.Arrays.copyOfRange(result, 4, result.length);
			}
			if (compress) {
				final ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
				// Zero padding also strips the zero bytes that end the gzip trailer (at most one
				// block); a block of zeros puts them back, and GZIPInputStream ignores what follows.
				try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(padding == PaddingMode.pmZeros ? java.util.Arrays.copyOf(result, result.length + 16) : result))) {
					StreamUtils.copyLoop(gz, unzipped, new byte[4096]);
				}
				result = unzipped.toByteArray();
			}
			return result;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public final String encryptString(final String text, final String key, final String iv) {
		if (text == null) {
			return null;
		}
		final byte[] result = encrypt(text.getBytes(StandardCharsets.UTF_8), key, iv);
		if (result == null) {
			return null;
		}
		return useBase64 ? Base64Codec.encodeBase64(result) : new String(result, StandardCharsets.ISO_8859_1);
	}

	public final String decryptString(final String text, final String key, final String iv) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		final byte[] data;
		try {
			data = useBase64 ? Base64Codec.decodeBase64(text.trim()) : text.getBytes(StandardCharsets.ISO_8859_1);
		} catch (RuntimeException e) {
			return null;
		}
		final byte[] result = decrypt(data, key, iv);
		return (result != null) ? new String(result, StandardCharsets.UTF_8) : null;
	}

	/**
	 * A key and an IV for a cipher: each is the string resource given (when it is set and not empty), else the
	 * Base64 literal.
	 */
	public static final class CipherParams {

		private final CipherMode mode;
		private final KeySize keySize;
		private final PaddingMode padding;
		private final String key;
		private final String iv;
		private final int keyRes;
		private final int ivRes;

		public CipherParams(final CipherMode mode, final KeySize keySize, final PaddingMode padding, final String key,
							final String iv, final int keyRes, final int ivRes) {
			this.mode = mode;
			this.keySize = keySize;
			this.padding = padding;
			this.key = key;
			this.iv = iv;
			this.keyRes = keyRes;
			this.ivRes = ivRes;
		}

		private static String resolve(final Context context, final int resId, final String literal) {
			if (resId != 0 && context != null) {
				final String value = StringUtils.getResourceString(context, resId);
				if (StringUtils.isNotEmpty(value)) {
					return value;
				}
			}
			return literal;
		}

		public final String getKey(final Context context) {
			return resolve(context, keyRes, key);
		}

		public final String getIv(final Context context) {
			return resolve(context, ivRes, iv);
		}

		public final String encrypt(final Context context, final CipherBuilder builder, final String text) {
			return builder.encryptString(text, getKey(context), getIv(context));
		}

		public final String decrypt(final Context context, final CipherBuilder builder, final String text) {
			return builder.decryptString(text, getKey(context), getIv(context));
		}
	}
}
