/*
 * Encrypts and decrypts app file streams with keys held in the Android keystore, writing a short
 * header before the payload that records how the key was obtained. encrypt tries keystore AES,
 * then keystore RSA on API 23, then RSA created through KeyPairGeneratorSpec on API 18, and
 * finally a key hashed from a random block, the package name and the alias. It stores the chosen
 * scheme as a mode byte, and readHeaderAndDecrypt reads the header back to rebuild the matching
 * cipher stream. EncryptedFile is the entry point: its writer and reader streams defer encrypt and
 * decrypt until the first byte moves, and every keystore lookup or key generation runs while
 * holding lo.
 */
package app.crypto.stream;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.util.MathUtils;
import app.util.StringUtils;
import app.settings.StorageLocation;
import app.article.AndroidAppUtils;
import app.article.BitFlags;
import app.article.ClosingInputStream;
import app.article.DeliveryInfo;
import app.article.FileUtils;
import app.article.FirstSecondPair;
import app.article.GrowableByteBuffer;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.codec.BufferUtil;
import app.codec.ByteDecoder;
import app.crypto.stream.KeyMaterial.KeyMaterialResult;
import app.crypto.stream.KeyMaterial.KeyMaterialSource;
import app.crypto.digest.Digest;
import app.core.events.StreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public final class KeyStoreCrypto {
    /**
     * Guards the lazy keystore load and all key lookups and generation, so two threads never
     * create a key for the same alias at the same time.
     */
    private static final Object lo = new Object();
    /**
     * Null until the first get(); after that it holds the loaded keystore, or a null inside the
     * reference if loading failed, and that failure is not retried.
     */
    private static AtomicReference<KeyStore> keyStore = null;

    /**
     * Double-checked lazy load of the AndroidKeyStore, where load(null) must run before entries
     * can be read. A load error is logged and yields null, which each key getter turns into a
     * KeyStoreException.
     */
    private static KeyStore get() {
        if (keyStore == null) {
            synchronized (lo) {
                if (keyStore == null) {
                    KeyStore store = null;
                    try {
                        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                        if (instance != null) {
                            instance.load(null);
                        }
                        store = instance;
                    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                        ParserDebug.logError(KeyStore.class, e, true);
                    }
                    keyStore = new AtomicReference<>(store);
                }
            }
        }
        return keyStore.get();
    }

    private static Cipher rsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // PKCS#1 v1.5 padding; getKeyStoreRsaPair authorizes ENCRYPTION_PADDING_RSA_PKCS1 so its
        // keystore keys accept this transformation.
        return getCipher("RSA/ECB/PKCS1Padding");
    }

    private static Cipher aesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // CBC with PKCS7 padding, which matches the block mode and padding getAesKey authorizes;
        // the IV comes from the header when decrypting or from 16 fresh random bytes when
        // encrypting.
        return getCipher("AES/CBC/PKCS7Padding");
    }

    /**
     * Returns null instead of throwing when the API level is too low or any step fails, which lets
     * encrypt fall through to the next mode. The two helpers below follow the same contract for
     * modes 2 and 3 on API 23.
     */
    private static FirstSecondPair<KeyMaterialResult, byte[]> tryWrapWithRsa(String alias, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                return wrapWithRsaPublic(alias, context);
            } catch (Exception e) {
                ParserDebug.logError(KeyStoreCrypto.class, e, true);
            }
        }
        return null;
    }

    private static FirstSecondPair<KeyMaterialResult, byte[]> tryWrapWithKeyStoreRsa(String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return wrapWithKeyStoreRsaPublic(alias);
            } catch (Exception e) {
                ParserDebug.logError(KeyStoreCrypto.class, e, true);
            }
        }
        return null;
    }

    private static FirstSecondPair<Cipher, byte[]> tryAesEncryptCipher(String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return aesEncryptCipher(alias);
            } catch (Exception e) {
                ParserDebug.logError(KeyStoreCrypto.class, e, true);
            }
        }
        return null;
    }

    // Reverses mixBytes.
    private static void unmixBytes(byte[] bytes, int offset, int length) {
        int end = offset + length;
        byte previous = 0;
        for (int index = offset; index < end; index++) {
            byte current = bytes[index];
            bytes[index] = (byte) (previous ^ ~current);
            previous = current;
        }
    }

    /**
     * Writes the mode byte as its own header field and then the key block; the caller's next
     * flushAndReset closes the key field.
     */
    private static void writeKeyHeader(BufferUtil.PooledOutputStream stream, int flag, byte[] key) throws IOException {
        stream.write(flag);
        stream.flushAndReset();
        stream.write(key);
    }

    /**
     * Every caller here passes false for useAes, so encrypt and decrypt derive key material the
     * same way from the same key bytes.
     */
    private static KeyMaterialResult deriveResult(byte[] key, boolean useAes) {
        return new IvPrefixCipherMode(KeyMaterialSource.defaultSource(), KeyMaterial.KeyMaterialPadding.pkcs7()).deriveResult(key, useAes);
    }

    /**
     * Funnels the many checked exceptions from header parsing into IOException so stream callers
     * see one failure type; an IOException passes through unwrapped.
     */
    private static InputStream decrypt(InputStream inputStream, Context context) throws IOException {
        try {
            return readHeaderAndDecrypt(inputStream, context);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw ((IOException) e);
            }
            throw new IOException(e);
        }
    }

    // Header: mode byte, key block, flags byte, mixed key alias; the encrypted payload follows.
    private static InputStream readHeaderAndDecrypt(InputStream inputStream, Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Charset utf8 = StringUtils.UTF_8;
        if (utf8 == null) {
            throw new IOException("Charset not found!");
        }
        String alias;
        KeyMaterialResult material;
        InputStream stream;
        int mode;
        int offsetSearchBytes;
        int flags;
        int aliasLength;
        boolean useGzip;
        // Each header field is read as its own segment: decode starts a field and finish ends it.
        // This matches one flushAndReset on the writing side in encrypt, so the four fields must
        // be read in the same order they were written.
        final ByteDecoder.Reader2 reader = new ByteDecoder.Reader2(new ByteDecoder.BufferPool());
        mode = reader.decode(inputStream).read();
        reader.finish();
        final GrowableByteBuffer byteBuffer = new GrowableByteBuffer();
        // Only modes 0 to 3 exist. Any other value, including a negative result when the input is
        // empty, is rejected before more input is consumed.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                throw missingDataError();
        }
        if (byteBuffer.readAll(reader.decode(inputStream), false, 0x20) < 0) {
            throw missingDataError();
        }
        reader.finish();
        // The key block and the alias are collected into the same buffer, so offsetSearchBytes
        // marks where the key block ends and the alias begins.
        offsetSearchBytes = byteBuffer.size();
        if (offsetSearchBytes <= 0) {
            throw missingDataError();
        }
        // encrypt writes the flags byte only when some flag is set, so an empty flags field reads
        // as negative and is treated as no flags.
        flags = reader.decode(inputStream).read();
        if (flags < 0) {
            flags = 0;
        }
        // Bit 0, gzip, is the only defined flag; any other bit makes the header invalid.
        if ((flags & ~1) != 0) {
            throw missingDataError();
        }
        reader.finish();
        if (byteBuffer.readAll(reader.decode(inputStream), false, 0x20) < 0) {
            throw missingDataError();
        }
        reader.finish();
        // Example: a 16-byte IV followed by the alias "file" leaves the buffer at size 20, so
        // aliasLength = 20 - 16 = 4.
        aliasLength = byteBuffer.size() - offsetSearchBytes;
        if (aliasLength <= 0) {
            throw missingDataError();
        }
        byte[] byteData = byteBuffer.getBuffer();
        // The alias is written mixed in every mode, so it is unmixed here before the switch; the
        // key block is mixed only in mode 0 and is unmixed in that case alone.
        unmixBytes(byteData, offsetSearchBytes, aliasLength);
        reader.close();
        final byte[] bytes = byteData;
        final int startOffset = offsetSearchBytes;
        switch (mode) {
            case 0:
                unmixBytes(byteBuffer.getBuffer(), 0, offsetSearchBytes);
                // Rebuilds the key by hashing the random block, the package name and the alias in
                // the same order deriveDefaultKey used when writing, so the package name is part
                // of the key.
                material = deriveKeyMaterial(context, utf8, bytes, startOffset, aliasLength, bytes, 0, offsetSearchBytes);
                stream = material.wrapStream(inputStream);
                break;
            case 1:
                // Mode 1: the key block is the RSA-encrypted 32-byte content key, decrypted with
                // the private key stored under version 1 of the alias; no key is created here.
                alias = new String(bytes, startOffset, aliasLength, utf8);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    throw missingDataError();
                }
                material = unwrapWithRsa(alias, bytes, 0, startOffset, context);
                stream = material.wrapStream(inputStream);
                break;
            case 2:
                // Mode 2 works like mode 1 but uses the keystore RSA pair stored under version 2
                // of the alias.
                alias = new String(bytes, startOffset, aliasLength, utf8);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    throw missingDataError();
                }
                material = unwrapWithKeyStoreRsa(alias, bytes, 0, startOffset);
                stream = material.wrapStream(inputStream);
                break;
            case 3:
                // Mode 3: the key block is the 16-byte IV, and the payload is plain AES/CBC under
                // the keystore AES key.
                alias = new String(bytes, startOffset, aliasLength, utf8);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    throw missingDataError();
                }
                stream = new CipherInputStream(inputStream, aesDecryptCipher(alias, bytes, 0, startOffset));
                break;
            default:
                throw missingDataError();
        }
        // Gzip wraps the decrypting stream because encrypt compresses the data before encrypting
        // it.
        useGzip = BitFlags.allBitsSet(flags, 1);
        return useGzip ? new GZIPInputStream(stream) : stream;
    }

    private static IOException missingDataError() {
        return new IOException("Missing or incorrect data!");
    }

    /**
     * Writes the header as four fields: mode, key block, flags and mixed alias. The payload stream
     * wraps outputStream directly rather than buffered, so the header must be fully flushed
     * through buffered before any payload byte is written.
     */
    private static OutputStream encrypt(OutputStream outputStream, Context context, String alias, boolean useGzip) throws IOException {
        final Charset utf8 = StringUtils.UTF_8;
        if (utf8 == null) {
            throw new IOException("Charset not found!");
        }
        final byte[] aliasBytes = StringUtils.toBytes(alias, utf8);
        FirstSecondPair<KeyMaterialResult, byte[]> rsaPair = null;
        final BufferUtil.PooledOutputStream buffered = new BufferUtil.PooledOutputStream(new AtomicReference<>(null), outputStream, false);
        final FirstSecondPair<Cipher, byte[]> aesPair = tryAesEncryptCipher(alias);
        final KeyMaterialResult derived;
        if (aesPair != null) {
            writeKeyHeader(buffered, 0x03, aesPair.second);
            derived = null;
        } else {
            rsaPair = tryWrapWithKeyStoreRsa(alias);
            if (rsaPair != null) {
                writeKeyHeader(buffered, 0x02, rsaPair.second);
                derived = null;
            } else {
                rsaPair = tryWrapWithRsa(alias, context);
                if (rsaPair != null) {
                    writeKeyHeader(buffered, 0x01, rsaPair.second);
                    derived = null;
                } else {
                    // Mode 0: a fresh 32-byte random block is hashed into the key before mixKey
                    // scrambles it in place, so deriveDefaultKey must run first;
                    // readHeaderAndDecrypt unmixes the block before hashing it.
                    buffered.write(0x00);
                    buffered.flushAndReset();
                    byte[] keyh = new byte[0x20];
                    new SecureRandom().nextBytes(keyh);
                    derived = deriveDefaultKey(context, utf8, aliasBytes, keyh);
                    mixKey(keyh);
                    buffered.write(keyh);
                }
            }
        }
        buffered.flushAndReset();
        int flags = 0;
        if (useGzip) {
            flags |= 0x01;
        }
        // Omitted when zero; the reader treats an empty flags field as no flags.
        if (flags != 0) {
            buffered.write(flags);
        }
        buffered.flushAndReset();
        // mixKey changes aliasBytes in place, which works only because mode 0 derivation above has
        // already hashed the plain alias.
        mixKey(aliasBytes);
        buffered.write(aliasBytes);
        buffered.flushAndReset();
        final boolean isCipher = aesPair != null;
        // Mode 3 uses the keystore cipher directly. The other modes wrap the stream through key
        // material: rsaPair.first when RSA wrapped the key, otherwise the derived mode 0 material.
        OutputStream outStream = isCipher ? new CipherOutputStream(outputStream, aesPair.first) :
                (rsaPair != null ? rsaPair.first : derived).wrapOutputStream(outputStream);
        // Gzip sits outermost, so data is compressed before encryption, and readHeaderAndDecrypt
        // undoes the steps in reverse order.
        return useGzip ? new GZIPOutputStream(outStream) : outStream;
    }

    private static void mixKey(byte[] keyh) {
        mixBytes(keyh, 0, keyh.length);
    }

    // Each byte becomes the running XOR of the inverted input bytes.
    private static void mixBytes(byte[] b, int offset, int length) {
        int end = offset + length;
        int key = 0;
        int index = offset;
        while (index < end) {
            key ^= ~b[index];
            b[index++] = (byte) key;
        }
    }

    /**
     * The first range is hashed last and the salt range first; see buildKeyMaterialBytes.
     */
    private static KeyMaterialResult deriveKeyMaterial(Context context, Charset charset, byte[] bytes, int offset,
                                                       int length, byte[] saltBytes, int saltOffset, int saltLength) {
        final byte[] b = buildKeyMaterialBytes(context, charset, bytes, offset, length, saltBytes, saltOffset, saltLength);
        return deriveResult(b, false);
    }

    /**
     * b holds the alias bytes and keyh the random block, which gives SHA-256 over keyh, then the
     * package name, then the alias.
     */
    private static KeyMaterialResult deriveDefaultKey(Context context, Charset charset, byte[] b, byte[] keyh) {
        return deriveKeyMaterial(context, charset, b, 0, b.length, keyh, 0, keyh.length);
    }

    /**
     * Recovers the 32-byte content key written by wrapRsaInternal and derives the same key
     * material the writer used.
     */
    private static KeyMaterialResult unwrapRsaInternal(PrivateKey unwrap, byte[] bytes, int offset, int length)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher keyHolder = rsaCipher();
        keyHolder.init(Cipher.DECRYPT_MODE, unwrap);
        final byte[] input = keyHolder.doFinal(bytes, offset, length);
        return deriveResult(input, false);
    }

    /**
     * Returns the key material for a random 32-byte content key, used for writing, together with
     * the RSA-encrypted form of that key for the header. With the 2048-bit keys made by
     * getKeyStoreRsaPair, the encrypted block is 256 bytes.
     */
    private static FirstSecondPair<KeyMaterialResult, byte[]> wrapRsaInternal(PublicKey publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = rsaCipher();
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        final byte[] keyb = new byte[0x20];
        final SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(keyb);
        final byte[] encoded = cipher.doFinal(keyb);
        return new FirstSecondPair<>(deriveResult(keyb, false), encoded);
    }

    /**
     * Passes false for createIfMissing, as every decrypt path here does, so a missing alias fails
     * with UnrecoverableEntryException instead of generating a new key.
     */
    private static KeyMaterialResult unwrapWithRsa(String alias, byte[] bytes, int offset, int length,
                                                   Context context) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final PrivateKey unwrap = getRsaKeyPair(alias, false, context).first;
        return unwrapRsaInternal(unwrap, bytes, offset, length);
    }

    /**
     * Passes true for createIfMissing, so the first write under an alias generates its key pair.
     */
    private static FirstSecondPair<KeyMaterialResult, byte[]> wrapWithRsaPublic(String alias, Context context) throws
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final PublicKey publicKey = getRsaKeyPair(alias, true, context).second;
        return wrapRsaInternal(publicKey);
    }

    private static KeyMaterialResult unwrapWithKeyStoreRsa(String alias, byte[] bytes, int offset,
                                                           int length) throws InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        final PrivateKey unwrap = getKeyStoreRsaPair(alias, false).first;
        return unwrapRsaInternal(unwrap, bytes, offset, length);
    }

    private static FirstSecondPair<KeyMaterialResult, byte[]> wrapWithKeyStoreRsaPublic(String alias) throws
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final PublicKey publicKey = getKeyStoreRsaPair(alias, true).second;
        return wrapRsaInternal(publicKey);
    }

    /**
     * The IV is the key block from the header, passed as a range of the header buffer.
     */
    private static Cipher aesDecryptCipher(String keyRef, byte[] bytes, int offset, int length)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, NoSuchPaddingException {
        final SecretKey key = getAesKey(keyRef, false);
        final Cipher cipher = aesCipher();
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, offset, length));
        return cipher;
    }

    /**
     * Returns the initialized cipher together with its random 16-byte IV, which encrypt stores as
     * the key block.
     */
    private static FirstSecondPair<Cipher, byte[]> aesEncryptCipher(String keyRef)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, NoSuchPaddingException {
        final SecretKey key = getAesKey(keyRef, true);
        final Cipher cipher = aesCipher();
        final byte[] iv = new byte[0x10];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return new FirstSecondPair<>(cipher, iv);
    }

    /**
     * Example: aliasFor(3, "file") gives "CS.KSH.3.file". The version number keeps each mode's key
     * under its own entry, so the RSA and AES keys for one alias never share a name.
     */
    private static String aliasFor(int version, String id) {
        return "CS.KSH." + version + '.' + id;
    }

    /**
     * Loads, or creates when allowed, the mode 1 RSA pair while holding lo. The public key is read
     * from the stored certificate, and the private key from the entry with no password.
     */
    private static FirstSecondPair<PrivateKey, PublicKey> getRsaKeyPair(String alias, boolean createIfMissing,
                                                                        Context context) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException {
        PublicKey pubKey = null;
        Key privateKey = null;
        KeyPairGenerator keyPairGenerator;
        String akey;
        KeyStore store;
        synchronized (lo) {
            akey = aliasFor(1, alias);
            store = get();
            if (store == null) {
                throw new KeyStoreException("store not found!");
            }
            Certificate certificate = store.getCertificate(akey);
            // An entry with no certificate cannot give a public key; deleting it lets a new pair
            // be generated under the same name.
            if (certificate == null && store.containsAlias(akey)) {
                store.deleteEntry(akey);
            }
            if (certificate == null) {
                if (!createIfMissing) {
                    throw new UnrecoverableEntryException("key not found!");
                }
                // The pair is created inside the AndroidKeyStore and described by
                // KeyPairGeneratorSpec, which works from API 18.
                keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                if (keyPairGenerator == null) {
                    throw new NoSuchAlgorithmException("RSA not found");
                }

                final Date now = new Date();
                final long endTime = (now.getTime()) + 1;
                final Date end = new Date(endTime);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(akey)
                        .setSubject(new X500Principal("CN=" + akey))
                        .setSerialNumber(new BigInteger(MathUtils.uuidToBytes(UUID.randomUUID())))
                        .setStartDate(new Date(0L))
                        .setEndDate(end)
                        .build();

                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
                // generateKeyPair stores the pair under akey, so the certificate is read back from
                // the store rather than taken from the returned pair.
                Certificate certificate2 = store.getCertificate(akey);
                if (certificate2 == null) {
                    throw new NoSuchAlgorithmException(keyPairGenerator + " not supported");
                }
                pubKey = certificate2.getPublicKey();
            } else {
                pubKey = certificate.getPublicKey();
            }
            if (pubKey == null) {
                throw new UnrecoverableEntryException(akey + " not found");
            }
            privateKey = store.getKey(akey, null);
            if (!(privateKey instanceof PrivateKey)) {
                throw new UnrecoverableEntryException(akey + " not found");
            }
            return new FirstSecondPair<>((PrivateKey) privateKey, pubKey);
        }
    }

    /**
     * Follows the same flow as getRsaKeyPair for mode 2, but describes the key with
     * KeyGenParameterSpec from API 23, which limits how the key may be used.
     */
    private static FirstSecondPair<PrivateKey, PublicKey> getKeyStoreRsaPair(String alias, boolean createIfMissing)
            throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException {
        PublicKey pubKey = null;
        Key privateKey = null;
        final String akey;
        final KeyStore store;
        synchronized (lo) {
            akey = aliasFor(2, alias);
            store = get();
            if (store == null) {
                throw new KeyStoreException("store not found!");
            }
            Certificate certificate = store.getCertificate(akey);
            if (certificate == null && store.containsAlias(akey)) {
                store.deleteEntry(akey);
            }
            if (certificate == null) {
                if (!createIfMissing) {
                    throw new UnrecoverableEntryException("key not found!");
                }
                final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                if (keyPairGenerator == null) {
                    throw new NoSuchAlgorithmException("RSA not found");
                }
                // PKCS1 padding must be authorized because rsaCipher uses RSA/ECB/PKCS1Padding;
                // the key size is 2048 bits.
                final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        akey,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA224, KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512,
                                KeyProperties.DIGEST_NONE)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                                KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(2048)
                        .build();

                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
                Certificate certificate2 = store.getCertificate(akey);
                if (certificate2 == null) {
                    throw new NoSuchAlgorithmException(keyPairGenerator + " not supported");
                }
                pubKey = certificate2.getPublicKey();
            } else {
                pubKey = certificate.getPublicKey();
            }
            if (pubKey == null) {
                throw new UnrecoverableEntryException(akey + " not found");
            }
            privateKey = store.getKey(akey, null);
            if (!(privateKey instanceof PrivateKey)) {
                throw new UnrecoverableEntryException(akey + " not found");
            }
            return new FirstSecondPair<>((PrivateKey) privateKey, pubKey);
        }
    }

    /**
     * Returns the mode 3 AES key and deletes any entry under the alias that is not a secret key. A
     * newly generated key is returned straight from the generator instead of being read back from
     * the store.
     */
    private static SecretKey getAesKey(String alias, boolean createIfMissing) throws
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException {
        SecretKey sKeyObj = null;
        KeyStore.SecretKeyEntry sKeyEntry = null;
        final String akey;
        final KeyStore store;
        synchronized (lo) {
            akey = aliasFor(3, alias);
            store = get();
            if (store == null) {
                throw new KeyStoreException("store not found!");
            }
            KeyStore.Entry entry = store.getEntry(akey, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                sKeyEntry = (KeyStore.SecretKeyEntry) entry;
            } else if (entry != null) {
                store.deleteEntry(akey);
            }
            if (sKeyEntry == null) {
                if (!createIfMissing) {
                    throw new UnrecoverableEntryException("key not found!");
                }
                final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                if (keyGenerator == null) {
                    throw new NoSuchAlgorithmException("AES not found");
                }
                // CBC and PKCS7 must be listed to match aesCipher. Turning off randomized
                // encryption is what allows aesEncryptCipher to supply its own IV when encrypting.
                final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        akey,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC, KeyProperties.BLOCK_MODE_GCM, KeyProperties.BLOCK_MODE_CTR)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7, KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .build();
                keyGenerator.init(spec);
                final SecretKey key = keyGenerator.generateKey();
                if (key == null) {
                    throw new NoSuchAlgorithmException(keyGenerator + " not supported");
                }
                return key;
            }
            sKeyObj = sKeyEntry.getSecretKey();
            if (sKeyObj == null) {
                throw new UnrecoverableEntryException("key not found!");
            }
            return sKeyObj;
        }
    }

    /**
     * Hashes keyData, then the package name encoded with charset when one is found, then ivData,
     * into a 32-byte SHA-256 digest. Files written earlier can be read only if the same bytes are
     * hashed in this same order.
     */
    private static byte[] buildKeyMaterialBytes(Context context, Charset charset, byte[] ivData, int ivOffset,
                                                int ivLength, byte[] keyData, int keyOffset, int keyLength) {
        final Digest.Sha256 sha = new Digest.Sha256();
        sha.updateRange(keyData, keyOffset, keyLength);
        final String appName = AndroidAppUtils.getPackageName2(context);
        final byte[] appNameBytes = appName == null ? null : StringUtils.toBytes(appName, charset);
        if (appNameBytes != null) {
            sha.update(appNameBytes);
        }
        sha.updateRange(ivData, ivOffset, ivLength);
        return sha.digest();
    }

    /**
     * Throws instead of returning null, so callers always get a usable Cipher.
     */
    private static Cipher getCipher(String cipherName) throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(cipherName);
        if (cipher == null) {
            throw new NoSuchAlgorithmException("no cipher found");
        }
        return cipher;
    }

    /**
     * Describes one encrypted file in internal storage with no auto backup, and opens lazily
     * encrypting writers and decrypting readers for it. The key alias defaults to "file", so every
     * file using that alias shares the same keystore keys.
     */
    public static final class EncryptedFile {
        private final DeliveryInfo config;
        private final boolean compress;
        private final String keyAlias;

        public EncryptedFile(String name, String destination, boolean compress) {
            this(name, destination, compress, "file");
        }

        public EncryptedFile(String name, String destination, boolean compress, String keyAlias) {
            this.config = new DeliveryInfo().update(StorageLocation.stInternalSd_NoAutoBackup, name, destination);
            this.compress = compress;
            this.keyAlias = keyAlias;
        }

        private final EncryptingOutputStream openWriter(Context context, OutputStream stream) {
            return new EncryptingOutputStream(stream, 0, context, this.keyAlias, this.compress);
        }

        public final InputStream openReader(Context context) throws IOException {
            // Header parsing is deferred to the first read, so opening the file does no keystore
            // work.
            return new LazyDecryptInputStream(FileUtils.openLocationStreamOrThrow(context, this.config), true, context);
        }

        /**
         * The writer receives an EncryptingOutputStream, and closeIfNotFinished then closes it
         * only if flushBuffer has not already run. The method returns the result of
         * writeLocationStream.
         */
        public final boolean writeTo(final Context context, final StreamWriter<OutputStream> writer) {
            final StreamWriter<OutputStream> worker = new StreamWriter<OutputStream>() {
                @Override
                public final void writeTo(OutputStream stream) throws IOException {
                    final EncryptingOutputStream os = openWriter(context, stream);
                    writer.writeTo(os);
                    os.closeIfNotFinished();
                }
            };
            return FileUtils.writeLocationStream(context, this.config, false, worker);
        }

        /**
         * Logs the error and returns null instead of throwing when the file cannot be opened.
         */
        public final InputStream openReaderSafe(Context context) {
            InputStream result = null;
            try {
                result = openReader(context);
            } catch (IOException e) {
                ParserDebug.logError(this, e, false);
            }
            return result;
        }
    }

    /**
     * A non-null appContext means the header has not been read yet; only the application context
     * is kept.
     */
    private static final class LazyDecryptInputStream extends ClosingInputStream {
        private Context appContext;

        LazyDecryptInputStream(InputStream inputStream, boolean closeIn, Context context) {
            super(inputStream, closeIn);
            this.appContext = context.getApplicationContext();
        }

        /**
         * Replaces wrapped with the decrypting, and possibly gunzipping, stream and clears
         * appContext so the header is parsed only once.
         */
        private final void ensureDecrypted() throws IOException {
            Context context = this.appContext;
            InputStream inputStream = this.wrapped;
            if (context == null) {
                throw missingDataError();
            }
            this.wrapped = decrypt(inputStream, context);
            this.appContext = null;
        }

        @Override
        protected final void beforeClose() {
            super.beforeClose();
            this.appContext = null;
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            if (appContext != null) ensureDecrypted();
            return this.wrapped.read(buffer, offset, length);
        }
    }

    /**
     * Writes the header and installs the encrypting stream on the first write. A non-null
     * appContext marks that this has not happened yet, and finished records that flushBuffer has
     * run.
     */
    private static final class EncryptingOutputStream extends StreamUtils.ConditionalOutputStream {
        private boolean compress;
        private Context appContext;
        private String keyAlias;
        private boolean finished;

        EncryptingOutputStream(OutputStream out, int level, Context context, String keyAlias, boolean compress) {
            super(out, level);
            this.finished = false;
            this.appContext = context.getApplicationContext();
            this.keyAlias = keyAlias;
            this.compress = compress;
        }

        /**
         * Swaps out for the stream that encrypt returns and clears the fields, so the header is
         * written once. A null keyAlias is rejected because the header needs an alias.
         */
        private final void ensureEncryptor() throws IOException {
            Context context = this.appContext;
            boolean compress = this.compress;
            String keyAlias = this.keyAlias;
            OutputStream outputStream = this.out;
            if (context == null || keyAlias == null) {
                throw missingDataError();
            }
            this.out = encrypt(outputStream, context, keyAlias, compress);
            this.appContext = null;
            this.keyAlias = null;
            this.compress = false;
        }

        @Override
        protected final void flushBuffer() throws IOException {
            this.finished = true;
            this.appContext = null;
            this.keyAlias = null;
            super.flushBuffer();
        }

        final void closeIfNotFinished() throws IOException {
            if (!this.finished) {
                close();
            }
        }

        @Override
        public final void write(int oneByte) throws IOException {
            if (appContext != null) ensureEncryptor();
            this.out.write(oneByte);
        }

        @Override
        public final void write(byte[] buffer, int offset, int count) throws IOException {
            if (appContext != null) ensureEncryptor();
            this.out.write(buffer, offset, count);
        }
    }
}
