package de.zentedor.dehoust.app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import app.crypto.stream.CipherBuilder;
import de.zentedor.dehoust.app.connect.cstools.CsToolsConnectService;
import de.zentedor.dehoust.app.question.StationManager;
import stubs.connect.ConnectServiceStub;

/**
 * The app's AES (the project's own CBC stream over the KeyMaterial block core, key and IV from the resources) against
 * the stand-in's independent javax.crypto AES-256-CBC, both ways; and the checksum that refuses a changed cipher text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectCryptoTest {

	@Test
	public void appCipherIsStandardAesCbcBothWays() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// one block exactly, several blocks with multi-byte characters, and a short text
		for (final String plain : new String[] {"dclg=S1&user=abc", "<usr n=\"Müller\" v=\"Straße ä\"/><prs><pre id=\"P100\"/></prs>", "x"}) {
			final String sent = StationManager.getInstance().transformWithCipher(ctx, plain);
			assertEquals(plain, ConnectServiceStub.decrypt(sent));
			final String received = CsToolsConnectService.getConnectStringSettings().decrypt(ctx,
					new CipherBuilder().setPadding(CipherBuilder.PaddingMode.pmZeros), ConnectServiceStub.encrypt(plain));
			assertEquals(plain, received);
		}
	}

	@Test
	public void checksummedCipherTextRefusesChanges() {
		final CipherBuilder cipher = new CipherBuilder().setPadding(CipherBuilder.PaddingMode.pmPKCS7).setCompress(true).checksum(true);
		final String key = ConnectServiceStub.KEY_B64;
		final String iv = ConnectServiceStub.IV_B64;
		final String stored = cipher.encryptString("geheimes Passwort", key, iv);
		assertEquals("geheimes Passwort", cipher.decryptString(stored, key, iv));
		final byte[] bytes = android.util.Base64.decode(stored, android.util.Base64.DEFAULT);
		bytes[3] ^= 0x40;
		final String changed = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
		assertNotEquals(stored, changed);
		assertNull(cipher.decryptString(changed, key, iv));
		// gzip ends with zero bytes, which zero padding must not cost
		final CipherBuilder zipped = new CipherBuilder().setCompress(true);
		assertEquals("geheimes Passwort", zipped.decryptString(zipped.encryptString("geheimes Passwort", key, iv), key, iv));
	}
}
