/*
 * Feeds hand-written JSON through JsonParser.parseInto with two listener classes. Response handles
 * the top level and hands the co array to collectConverted, which builds one Node per object and
 * keeps it only if transform returns it. Each test then checks the fields the listeners captured.
 */
package app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the web-service answers rest on: keys match without case, a field's listener gets the
 * values of its own level only, the objects of an array each go through their own listener, and a
 * JSON null reads as null (not as 0) while unknown keys and nesting are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private static final class Node implements JsonParser.Listener<String> {
		String id;
		Integer kind;
		/**
		 * Starts true, so an item without an ar key stays archived, as the test asserts for the
		 * third object.
		 */
		boolean archived = true;

		@Override
		public boolean parseField(final JsonParser parser, final int depth, final String language) {
			// Returning false for anything but a plain value, such as the im array, lets the
			// parser skip it.
			if (!parser.isText(depth)) return false;
			// id is prefixed with the language passed to parseInto, which is why the tests expect
			// de-DE:a1.
			if (parser.nameEquals("g")) id = language + ":" + parser.currentValue().asString();
			else if (parser.nameEquals("xs")) kind = parser.currentValue().asInteger();
			else if (parser.nameEquals("ar")) archived = parser.currentValue().asBoolean(true);
			else return false;
			return true;
		}
	}

	private static final class Response implements JsonParser.Listener<String> {
		boolean success;
		String message;
		/**
		 * Stays -1 only if v never appears; a v of null reads through asInt(7) as 7, as the first
		 * test asserts.
		 */
		int version = -1;
		final List<Node> items = new ArrayList<>();

		@Override
		public boolean parseField(final JsonParser parser, final int depth, final String language) {
			if (parser.isText(depth)) {
				if (parser.nameEquals("s")) success = parser.currentValue().asBoolean();
				else if (parser.nameEquals("m")) message = parser.currentValue().asString();
				else if (parser.nameEquals("v")) version = parser.currentValue().asInt(7);
				else return false;
				return true;
			}
			if (parser.isArrayStart(depth) && parser.nameEquals("co")) {
				parser.collectConverted(language, items, new JsonParser.Extractor<Node, Node, String>() {
					@Override
					public Node create() {
						return new Node();
					}

					@Override
					public Node transform(final Node node) {
						// Nodes without a g key return null here and are not added, which drops
						// the object that has only xs.
						return node.id == null ? null : node;
					}
				});
				return true;
			}
			return false;
		}
	}

	@Test
	public void answerFieldsAndArrayItemsReachTheirListeners() {
		final Response response = new Response();
		// S and G in upper case still match s and g. The x object is unknown, so its g and co
		// never reach either listener.
		final String json = "{\"S\":true,\"m\":null,\"v\":null,\"x\":{\"g\":\"outer\",\"co\":[{\"g\":\"no\"}]},"
				+ "\"co\":[{\"g\":\"a1\",\"xs\":2,\"ar\":false,\"im\":[{\"g\":\"img\"}]},{\"xs\":1},{\"G\":\"b2\",\"xs\":null}]}";
		assertTrue(JsonParser.parseInto(new JsonParser.Builder().setText(json), "de-DE", response));

		assertTrue(response.success);
		assertNull(response.message);
		assertEquals(7, response.version);
		// co holds three objects, but transform drops the one without g.
		assertEquals(2, response.items.size());
		final Node first = response.items.get(0);
		assertEquals("de-DE:a1", first.id);
		assertEquals(Integer.valueOf(2), first.kind);
		assertFalse(first.archived);
		final Node second = response.items.get(1);
		assertEquals("de-DE:b2", second.id);
		assertNull(second.kind);
		assertTrue(second.archived);
	}

	@Test
	public void unknownEscapesAndSurrogatePairsKeepTheTextAndTheFieldsAfterIt() {
		final Response response = new Response();
		final String json = "{\"m\":\"Tank \\'Eco\\' \\ud83d\\udee2\",\"v\":3}";
		assertTrue(JsonParser.parseInto(new JsonParser.Builder().setText(json), "de-DE", response));

		assertEquals("Tank \\'Eco\\' \ud83d\udee2", response.message);
		assertEquals(3, response.version);
	}
}
