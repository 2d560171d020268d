/*
 * Loads a small JSON answer from a local HttpServer through TextStreamTask, a DataDocumentLoader
 * and a ThreadedValueLoader, and checks when the cached copy is used. The server numbers its
 * answers, so the text read shows which request served a load. After the server stops, a source
 * with a cache file reads the last stored answer, and a source without one gets null.
 */
package d.a.d.n.a3.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import android.Manifest;

import app.article.AppContext;
import app.article.JsonParser;
import app.core.events.Factory;
import app.load.pipeline.DocumentLoader;
import app.load.pipeline.ThreadedLoader;
import app.settings.StorageLocation;
import app.task.Task;
import app.util.ListenerThread;

/**
 * The offline rule of the cached web-service answers: a loaded answer is stored, and when the
 * server cannot be reached later the stored copy is read, however old it is.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStreamTaskTest {

	/**
	 * Keeps the string of a text field named t in text and returns false for every other field.
	 */
	public static final class Answer implements JsonParser.Listener<AppContext> {
		String text;

		@Override
		public boolean parseField(final JsonParser parser, final int depth, final AppContext context) {
			if (parser.isText(depth) && parser.nameEquals("t")) {
				text = parser.currentValue().asString();
				return true;
			}
			return false;
		}
	}

	/**
	 * Builds a new source and job on each call. All calls share the cache file webapi/answer.jsn
	 * under StorageLocation.stCache, and that file carries an answer from one load to the next.
	 */
	private static Answer load(final AppContext ctx, final String url) throws Exception {
		final TextStreamTask.TextStreamSource source = new TextStreamTask.TextStreamSource(ctx);
		source.setUrl(url);
		// expired at once, so only a failed fetch may fall back to the stored copy
		source.loadFrom(StorageLocation.stCache, "webapi", "answer.jsn", true).setMaxAgeMillis(1L);
		final Task.Job<ListenerThread, Object, Answer> job = TextStreamTask.createUtf8(
				new DocumentLoader.DataDocumentLoader<ListenerThread, Answer, AppContext>(new Factory.ConstantFactory<>(Answer.class), ctx), source);
		final ThreadedLoader.ThreadedValueLoader<Answer> loader = new ThreadedLoader.ThreadedValueLoader<>(job);
		loader.start();
		// join waits at most 20 s; get then returns the parsed Answer, or null when nothing could
		// be loaded.
		loader.join(20000);
		// The pause lets more than the 1 ms max age pass, so the next load finds the stored copy
		// already expired.
		Thread.sleep(5);
		return loader.get();
	}

	@Test
	public void storedAnswerServesWhenTheServerIsGone() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		final AppContext ctx = new AppContext(RuntimeEnvironment.getApplication());
		final AtomicInteger calls = new AtomicInteger();
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			final byte[] body = ("{\"t\":\"answer " + calls.incrementAndGet() + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/V1/Get";
		try {
			assertEquals("answer 1", load(ctx, url).text);
			// The copy stored by the first load has expired, so this load fetches again and its
			// answer replaces the stored one.
			assertEquals("answer 2", load(ctx, url).text);
		} finally {
			server.stop(0);
		}
		// With the server stopped, the fetch fails and the stored answer 2 is read; calls stays at
		// 2, so no request reached the server.
		assertEquals("answer 2", load(ctx, url).text);
		assertEquals(2, calls.get());

		final String other = "http://127.0.0.1:" + server.getAddress().getPort() + "/V1/Other";
		final TextStreamTask.TextStreamSource none = new TextStreamTask.TextStreamSource(ctx);
		none.setUrl(other);
		// This source names no cache file, so the failed fetch has nothing to fall back on.
		assertNull(loadUncached(ctx, none));
	}

	private static Answer loadUncached(final AppContext ctx, final TextStreamTask.TextStreamSource source) throws Exception {
		final ThreadedLoader.ThreadedValueLoader<Answer> loader = new ThreadedLoader.ThreadedValueLoader<>(TextStreamTask.createUtf8(
				new DocumentLoader.DataDocumentLoader<ListenerThread, Answer, AppContext>(new Factory.ConstantFactory<>(Answer.class), ctx), source));
		loader.start();
		loader.join(20000);
		return loader.get();
	}
}
