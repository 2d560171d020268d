/*
 * Checks StreamLoader's content-type rule through its static accepts method, which takes a
 * Content-Type header value and a DownloadFlags list. It also checks a remote fetch through a
 * redirect. For that, a JDK HttpServer runs on a free local port: one path answers with a
 * redirect, and the other serves a small PDF body only when the request path is exactly the one
 * the redirect named.
 */
package app.loader.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.article.AppContext;

/**
 * The content-type check every load passes: the web service's JSON answers (with a charset) pass
 * the document loaders, an HTML page does not; each download kind takes only its own types; a
 * loader without a list takes any type. A redirect the connection leaves to the loader is followed as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamLoaderTest {

	@Test
	public void contentTypesAreCheckedAgainstTheLoadersList() {
		// Parameters after the semicolon do not stop a match.
		assertTrue(StreamLoader.accepts("application/json; charset=utf-8", DownloadFlags.offsets));
		assertFalse(StreamLoader.accepts("text/html; charset=utf-8", DownloadFlags.offsets));
		// Matching ignores case.
		assertTrue(StreamLoader.accepts("Application/PDF", DownloadFlags.CLEARABLE));
		assertFalse(StreamLoader.accepts("video/mp4", DownloadFlags.CLEARABLE));
		assertTrue(StreamLoader.accepts("video/mp4", DownloadFlags.REMOVABLE));
		assertTrue(StreamLoader.accepts("image/png", DownloadFlags.DEFAULT));
		// A missing header is refused even by DEFAULT, which takes image/png.
		assertFalse(StreamLoader.accepts(null, DownloadFlags.DEFAULT));
		// A null list accepts even the HTML type that the offsets list refuses.
		assertTrue(StreamLoader.accepts("text/html", null));
	}

	@Test
	public void aRedirectToAFileNameWithAPlusIsFollowedAsSent() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/doc", exchange -> {
			exchange.getResponseHeaders().set("Location", "/files/Montage+Wartung%20KT%201000.pdf");
			// The length -1 sends no body, so the document arrives only if the Location header is
			// followed.
			exchange.sendResponseHeaders(308, -1);
			exchange.close();
		});
		server.createContext("/files/", exchange -> {
			final byte[] body = "%PDF-1.4".getBytes(StandardCharsets.US_ASCII);
			// getPath decodes %20 to a space but leaves the plus, so only a request that kept both
			// as sent gets 200; any other path gets 404.
			final boolean found = "/files/Montage+Wartung KT 1000.pdf".equals(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "application/pdf");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Robolectric grants no permission by itself, so INTERNET is granted before the load.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		try {
			final StreamLoader loader = new StreamLoader(new AppContext(RuntimeEnvironment.getApplication()), null);
			loader.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/doc");
			final InputStream in = loader.fetchRemote();
			assertNotNull("the redirected document was not loaded", in);
			assertEquals("%PDF-1.4", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
			in.close();
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
