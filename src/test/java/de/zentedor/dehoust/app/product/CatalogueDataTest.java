package de.zentedor.dehoust.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.article.AppContext;
import de.zentedor.dehoust.app.AppFlow;
import app.load.pipeline.ThreadedLoader;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerRequest;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.dehoust.app.search.query.SearchResultsRequest;
import stubs.webservice.JsonServiceStub;

/**
 * The cache rule the catalogue pages rest on: an answer is kept for the configured hours (the server is not
 * asked again meanwhile), an older one is asked for again but still serves when the server cannot be reached;
 * search is never cached.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDataTest {
	/**
	 * Id passed to ExplorerRequest for the product group whose first text row the test follows.
	 */
	private static final String TANKS = "6a0d1c5e-0b1f-4c2a-9d10-000000000001";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Runs the request's job on the app's loader thread, as the list page does. */
	private static <T> ThreadedLoader.ThreadedValueLoader<T> load(final ThreadedLoader.ThreadedValueLoader<T> loader) throws Exception {
		loader.start();
		// Waits at most 20 s for the loader thread. join does not fail on a timeout, so a load
		// that has not ended only shows up in the checks that follow.
		loader.join(20000);
		return loader;
	}

	private ThreadedLoader.ThreadedValueLoader<? extends ListProvider> explorer(final String id) {
		return new ThreadedLoader.ThreadedValueLoader<>(new ExplorerRequest(null, id, false).buildRequest(new AppContext(context)));
	}

	private List<String> texts(final ThreadedLoader.ThreadedValueLoader<? extends ListProvider> loader) {
		// A load error fails the test here, before any items are read.
		assertNull(loader.getError());
		final List<String> texts = new ArrayList<>();
		// Only items that are Wrapper.TextProvider are collected, in list order, so get(0) is the
		// first text row.
		for (final Wrapper item : loader.get().buildItems(loader, new AppContext(context))) {
			if (item instanceof Wrapper.TextProvider) {
				texts.add(((Wrapper.TextProvider) item).getText(context));
			}
		}
		return texts;
	}

	@Test
	public void answersAreCachedForTheConfiguredHours() throws Exception {
		final File data = temp.newFolder("webservice");
		// The stub data is copied into the temporary folder so that the edit below leaves the
		// original files untouched.
		copy(new File("stubs/data/webservice").toPath(), data.toPath());
		final File products = new File(data, "catalogue/products.json");
		JsonServiceStub server = AppFlow.startStandIn(data);
		try {
			assertEquals("Kunststofftank 1000 l", texts(load(explorer(TANKS))).get(0));
			// the server's data changes; within the cache hours the page stays as it was
			Files.write(products.toPath(), new String(Files.readAllBytes(products.toPath()), StandardCharsets.UTF_8)
					.replace("Kunststofftank 1000 l", "Kunststofftank 1000 Liter").getBytes(StandardCharsets.UTF_8));
			assertEquals("Kunststofftank 1000 l", texts(load(explorer(TANKS))).get(0));
			// once the cached answer is older than the configured hours, the server is asked again
			final int hours = context.getResources().getInteger(de.zentedor.dehoust.app.R.integer.config_dehoust_int_products_use_fallback_file_hours);
			final File cached = cacheFile(context.getCacheDir());
			assertNotNull(cached);
			// The file is back-dated by hours + 1 hours at 3,600,000 ms each, which puts it past
			// the limit. With hours = 24, for example, the file becomes 25 hours old.
			cached.setLastModified(System.currentTimeMillis() - (hours + 1) * 3600000L);
			assertEquals("Kunststofftank 1000 Liter", texts(load(explorer(TANKS))).get(0));
			// offline, an expired answer still serves; the search (never cached) fails
			cacheFile(context.getCacheDir()).setLastModified(System.currentTimeMillis() - (hours + 1) * 3600000L);
		} finally {
			server.stop();
		}
		assertEquals("Kunststofftank 1000 Liter", texts(load(explorer(TANKS))).get(0));
		assertNotNull(load(new ThreadedLoader.ThreadedValueLoader<>(new SearchResultsRequest(null, "tank").buildRequest(new AppContext(context)))).getError());
	}

	private static File cacheFile(final File dir) {
		final File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Searches depth first in listFiles order and returns the first file whose name
			// contains .jsn. If several answers are cached, whichever comes first in that order is
			// the one returned.
			final File found = files[i].isDirectory() ? cacheFile(files[i]) : (files[i].getName().contains(".jsn") ? files[i] : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void copy(final Path from, final Path to) throws Exception {
		try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
			for (final Path p : (Iterable<Path>) paths::iterator) {
				// The relative path is resolved as a string, so it still works if the two paths
				// belong to different file system providers.
				final Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// Files.walk lists a directory before its contents, so the parent directory
					// already exists when a file is copied.
					Files.copy(p, target);
				}
			}
		}
	}
}
