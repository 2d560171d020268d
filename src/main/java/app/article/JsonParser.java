/*
 * Turns JSON characters into a stream of structural events and hands them to caller-supplied
 * callbacks, without building a tree. Tokenizer reads one character at a time, using LiteralBuffer
 * and UnicodeBuffer for quoted strings, escapes and bare literals, and reports begin, end, key and
 * value tokens. JsonParser pulls those tokens, tracks nesting depth and the latest key, and drives
 * listeners through dispatch or bindObject. Each of those loops starts at the container just
 * opened and returns when the depth drops below that level, at end of input, or after a read
 * failure. Builder configures the input and options, and parseInto ties everything together and
 * then releases the input.
 */
package app.article;

import android.annotation.SuppressLint;

import app.util.MathUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 *
 * This is a streaming json parser
 *
 */
public final class JsonParser {
	/**
	 * Token codes shared with Tokenizer; the values 0 and 2 are left out here because Tokenizer
	 * uses them for its idle and reading states, which its nextSignificantToken filters out.
	 */
	public static final int STATE_BOF = 1;
	public static final int STATE_EOF = 9;

	public static final int STATE_OBJECT_BEGIN = 3;
	public static final int STATE_OBJECT_END = 4;

	public static final int STATE_ARRAY_BEGIN = 5;
	public static final int STATE_ARRAY_END = 6;

	public static final int STATE_IDENTIFIER = 7;
	public static final int STATE_ANY_TEXT = 8;

	/**
	 * Policies for a null literal (and, in readStringsInto with optional set, an empty string):
	 * AS_IS adds nothing. String readers add null for AS_NULL and "" for AS_EMPTY, while the
	 * object collectors add null for both.
	 */
	public static final int EMPTY_AS_IS = 0;
	public static final int EMPTY_AS_NULL = 1;
	public static final int EMPTY_AS_EMPTY = 2;

	private final Tokenizer tokenizer;
	/**
	 * True only when ParserDebug.debug is on and the options are not OPT_IGNORE_ALL, which is the
	 * Builder default, so per-field failure logging is off unless options are set.
	 */
	private final boolean debug;
	private final int options;

	/**
	 * Set when the tokenizer throws; every token loop checks it and stops, and parseInto reports
	 * the parse as successful only if it stays false.
	 */
	private boolean failed = false;

	/**
	 * One entry per nesting level, recording whether the container is an array and which key was
	 * current when it opened.
	 */
	private static final class Frame {
		private boolean text;
		private String flag;//the name of the key;

		Frame(final boolean text, final String tmpKey) {
			this.text = text;
			this.flag = tmpKey;
		}

		final void update(final boolean text, final String tmpKey) {
			this.text = text;
			this.flag = tmpKey;
		}

		@Override
		public final String toString() {
			return flag;
		}
	}

	/**
	 * Indexed by depth, and Frame objects are reused between containers at the same level; depth
	 * -1 means no container is open.
	 */
	private final List<Frame> stack = new ArrayList<>();
	private int depth = -1;

	/**
	 * Most recent key; it is not cleared when a container closes or inside arrays, so array
	 * elements still see the key that named the array.
	 */
	private String name = "";
	/**
	 * A single Value is reused for every text token, so its contents are only valid until the next
	 * text token is loaded.
	 */
	private final Value value = new Value();

	private int state = STATE_BOF;

	/**
	 * Cleared on each text token so the literal is copied out of the tokenizer lazily, only if a
	 * listener asks for it.
	 */
	private boolean valueLoaded = false;

	private JsonParser(final Tokenizer tokenizer, final int options) {
		this.tokenizer = tokenizer;
		this.debug = ParserDebug.debug && (options != Builder.OPT_IGNORE_ALL);
		this.options = options;
	}

	/**
	 * Pads with placeholder frames when depth is past the end, then appends; otherwise it
	 * overwrites the existing frame. For example, with size 2 and depth 2 one frame is appended,
	 * and with depth 1 the frame at index 1 is updated.
	 */
	private final void addFrame(final boolean isArray, final String tmpKey) {
		final int s = this.stack.size();
		if (this.depth >= s) {
			for (int i = s; i < this.depth; i++) this.stack.add(new Frame(false, ""));
			this.stack.add(new Frame(isArray, tmpKey));
		} else {
			this.stack.get(this.depth).update(isArray, tmpKey);
		}
	}

	/**
	 * Turns an IOException into an EOF state with failed set, so callers only ever see state codes
	 * and never an exception from reading.
	 */
	private final int nextToken() {
		try {
			this.transition(this.tokenizer.nextSignificantToken());
		} catch (IOException t) {
			ParserDebug.logError(this, t, true);
			this.failed = true;
			this.transition(STATE_EOF);
		}
		return this.state;
	}

	/**
	 * Depth is raised before addFrame so the frame lands at the new container's level, and lowered
	 * on end tokens so a closing token is reported at the parent's depth, which is how the loops
	 * notice a container finished. A key's text is copied into name at once because the
	 * tokenizer's literal buffer is reset by the next literal.
	 */
	private final void transition(final int rawNextState) {
		switch (rawNextState) {
			case STATE_BOF:
			case STATE_EOF:
				this.depth = -1;
				break;
			case STATE_OBJECT_BEGIN:
			case STATE_ARRAY_BEGIN:
				this.depth++;
				this.state = rawNextState;
				this.addFrame(rawNextState == STATE_ARRAY_BEGIN, this.name);
				return;

			case STATE_OBJECT_END:
			case STATE_ARRAY_END:
				this.depth--;
				break;

			case STATE_IDENTIFIER:
				this.state = rawNextState;
				this.name = this.tokenizer.takeString();
				return;

			case STATE_ANY_TEXT:
				this.state = rawNextState;
				this.valueLoaded = false;
				return;
		}
		this.state = rawNextState;
	}

	/**
	 * Loads at most once per text token, so repeated currentValue calls return the same content.
	 */
	private final void ensureStarted() {
		if (!this.valueLoaded) {
			this.value.loadFrom(this.tokenizer);
			this.valueLoaded = true;
		}
	}

	public final Value currentValue() {
		ensureStarted();
		return this.value;
	}

	/**
	 * True only for a value sitting directly in the container being dispatched, not for one inside
	 * a nested container.
	 */
	public final boolean isText(final int depth) {
		return (this.state == STATE_ANY_TEXT) && (depth == this.depth);
	}

	public final boolean nameEquals(final String name) {
		return this.name.equalsIgnoreCase(name);
	}

	public final boolean nameMatchesAny(final String[] names) {
		for (final String name : names) {
			if (nameEquals(name)) return true;
		}
		return false;
	}

	/**
	 * Depth has already been raised for the new array, hence the minus one. For example, in a
	 * dispatch at depth 0, a child array makes depth 1, so isArrayStart(0) is true.
	 */
	public final boolean isArrayStart(final int parentDepth) {
		return (state == STATE_ARRAY_BEGIN) && (parentDepth == this.depth - 1);
	}

	public final boolean isObjectStart(final int parentDepth) {
		return (state == STATE_OBJECT_BEGIN) && (parentDepth == this.depth - 1);
	}

	/**
	 * Feeds every container start and value inside the current container to the binder, calling
	 * clear first and close last on binders that implement those interfaces. Nested containers the
	 * binder ignores are walked through here anyway, and their tokens reach it at deeper depths,
	 * where its depth checks reject them.
	 */
	@SuppressLint("SwitchIntDef")
	public final void bindObject(final Bindable b) {
		if (b instanceof Clearable) ((Clearable)b).clear();
		final int initialDepth = this.depth;
		while (true) {
			final int loopState = this.nextToken();
			// For example, when bindObject is entered after a '{' that put the depth at 1, the
			// matching '}' drops the depth to 0, which is below 1, and the loop ends.
			if ((loopState == STATE_EOF) || (initialDepth > this.depth) || this.failed) break;
			switch (loopState) {
				case STATE_ARRAY_BEGIN:
				case STATE_OBJECT_BEGIN:
				case STATE_ANY_TEXT:
					// The key is captured before the call because a binder that reads a nested
					// container moves name forward before it returns.
					if (debug && ((options & Builder.OPT_IGNORE_GET) == 0)) {
						final String n = this.name;
						if (!b.bind(this, initialDepth)) {
							final Class<?> tClass = b.getClass();
							final String info = (loopState == STATE_ANY_TEXT) ? n + ": " + currentValue().toString() : n;
							logListenerFailure(tClass, loopState, info, initialDepth, this.depth);
						}
					} else {
						b.bind(this, initialDepth);
					}
					break;
			}
		}
		// Runs after EOF and after a failure too, not only after a clean closing token.
		if (b instanceof Closeable2) ((Closeable2)b).close();
	}

	/**
	 * Same traversal as bindObject, but for a listener that receives a separate target object,
	 * with start called before the first token and finish after the loop.
	 */
	@SuppressLint("SwitchIntDef")
	public final <E> void dispatch(final E obj, final Listener<E> cb) {
		if (cb instanceof Startable) ((Startable<E>)cb).start(obj);
		final int initialDepth = this.depth;
		while (true) {
			final int loopState = this.nextToken();
			if ((loopState == STATE_EOF) || (initialDepth > this.depth) || this.failed) break;
			switch (loopState) {
				case STATE_ARRAY_BEGIN:
				case STATE_OBJECT_BEGIN:
				case STATE_ANY_TEXT:
					if (debug && ((options & Builder.OPT_IGNORE_GET) == 0)) {
						final String n = this.name;
						if (!cb.parseField(this, initialDepth, obj)) {
							final Class<?> tClass = cb.getClass();
							final String info = (loopState == STATE_ANY_TEXT) ? n + ": " + currentValue().toString() : n;
							logListenerFailure(tClass, loopState, info, initialDepth, this.depth);
						}
					} else {
						cb.parseField(this, initialDepth, obj);
					}
					break;
			}
		}
		if (cb instanceof Finishable) ((Finishable<E>)cb).finish(obj);
	}

	public final <B extends Bindable> B bind(final B obj) {
		this.bindObject(obj);
		return obj;
	}

	public interface Bindable {
		boolean bind(JsonParser parser, int depth);
	}

	public interface Clearable extends Bindable {
	    void clear();
	}

	public interface Closeable2 extends Bindable {
		void close();
	}

	public interface Listener<E> {
		boolean parseField(JsonParser parser, int depth, E obj);
	}

	public interface Finishable<E> extends Listener<E> {
		void finish(E obj);
	}

	public interface Startable<E> extends Listener<E> {
		void start(E obj);
	}

	public interface Supplier<E extends Bindable> {
		E get();
	}

	public interface Converter<E extends Bindable, T> {

		T convert(E obj);
		E create();
	}

	/**
	 * Builds one element per child object by creating a binder, binding the whole object into it,
	 * and converting it. A null conversion result is stored only when addNull is set, and a null
	 * literal element follows the empty policy. Returns false for anything else, which is logged
	 * in debug mode.
	 */
	private static final <E extends Bindable, T> Listener<Collection<? super T>>
	elementCollector(final Converter<E, T> converter,
					 final int empty,
					 final boolean addNull) {
		return new Listener<Collection<? super T>>() {
			@Override
			public final boolean parseField(final JsonParser parser, final int depth, final Collection<? super T> collection) {
				if (parser.isObjectStart(depth)) {
					final E obj = converter.create();
					parser.bindObject(obj);
					final T t = converter.convert(obj);
					if (t != null) {
						collection.add(t);
					} else {
						if (addNull) collection.add(null);
					}
					return true;
				} else if (parser.isText(depth) && parser.currentValue().getType() == Tokenizer.STATE_EMPTY) {
					if ((empty == EMPTY_AS_NULL) || (empty == EMPTY_AS_EMPTY)) collection.add(null);
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Keeps the default policies: null literals and null conversion results are skipped.
	 */
	public final <F, T extends Collection<? super F>> T collectElements(final T collection,
											 final Converter<?, F> converter) {
		return this.collectElementsOf(collection, converter, EMPTY_AS_IS, false);
	}

	public final <F, T extends Collection<? super F>> T collectElementsOf(final T collection,
								   final Converter<?, F> converter,
								   final int empty,
								   final boolean addNull) {
		this.dispatch(collection, elementCollector(converter, empty, addNull));
		return collection;
	}

	public interface Extractor<E extends Listener<D>, T, D> {
		E create();
		T transform(E obj);
		interface Identity<E extends Listener<D>, D> extends Extractor<E, E, D> {}
	}

	public interface Mapper<E extends Listener<D>, T, D, M> {
		E open(M use);
		T apply(E obj, M use);
	}

	/**
	 * Like elementCollector, but stores the bound object itself, with no conversion step, so every
	 * child object yields an entry.
	 */
	private static final <E extends Bindable>
	Listener<Collection<? super E>>
	valueCollector(final Supplier<E> supplier, final int empty) {
		return new Listener<Collection<? super E>>() {
			@Override
			public final boolean parseField(final JsonParser parser, final int depth, final Collection<? super E> collection) {
				if (parser.isObjectStart(depth)) {
					final E obj = supplier.get();
					parser.bindObject(obj);
					collection.add(obj);
					return true;
				} else if (parser.isText(depth) && parser.currentValue().getType() == Tokenizer.STATE_EMPTY) {
					if ((empty == EMPTY_AS_NULL) || (empty == EMPTY_AS_EMPTY)) collection.add(null);
					return true;
				}
				return false;
			}
		};
	}

	public final <F, T extends Collection<? super F>,
						D> T collectConverted(final D data,
											  final T collection,
											  final Extractor<?, F, D> extractor) {
		return this.collectConvertedWith(data, collection, extractor, EMPTY_AS_IS, false);
	}

	public final <F, T extends Collection<? super F>,
						D> T collectMapped(final D data,
											  final T collection,
											  final Mapper<?, F, D, D> mapper) {
		return this.collectMappedWith(data, data, collection, mapper, EMPTY_AS_IS, false);
	}

	/**
	 * Collects each value directly inside the current array or object as a string. Nested
	 * containers return false and are skipped by dispatch.
	 */
	public final <E extends Collection<String>>
	E readStringsInto(final E collection,
					  final int empty,
					  final boolean optional) {
		this.dispatch(collection, new Listener<Collection<String>>() {
			@Override
			public final boolean parseField(final JsonParser parser, final int depth, final Collection<String> obj) {
				if (!parser.isText(depth)) return false;
				final String s;
				final Value value = parser.currentValue();
				// A null literal, or an empty string when optional is set, goes through the empty
				// policy. For example, ["a", "", null] with optional and EMPTY_AS_EMPTY gives "a",
				// "", "".
				if ((value.getType() == Tokenizer.STATE_EMPTY)
						|| (optional && (s = value.toString()).isEmpty())) {
					addNullOrEmpty(collection, empty);
				} else {
					collection.add(value.toString());
				}
				return true;
			}
		});
		return collection;
	}

	public final <E extends Collection<String>> E readStringsOpt(final E collection, final boolean optional) {
		return readStringsInto(collection, EMPTY_AS_IS, optional);
	}

	public final <E extends Collection<String>> E readStrings(final E collection, final int empty) {
		return readStringsInto(collection, empty, false);
	}

	/**
	 * Advances to each container and dispatches the listener into it. If no container is ever
	 * reached, start and finish are still called so the listener always sees both calls.
	 */
	@SuppressLint("SwitchIntDef")
	private final <E> void walk(final E obj, final Listener<E> listener, final boolean ensureBind) {
		final int initialDepth = this.depth;
		boolean triggered = false;
		// The loop continues after a dispatch returns, so later containers at the same level are
		// dispatched into the same object as well.
		for (int loopState = this.nextToken(); (loopState != STATE_EOF) && (initialDepth <= this.depth) && !this.failed; loopState = this.nextToken()) {
			switch (loopState) {
				case STATE_ARRAY_BEGIN:
				case STATE_OBJECT_BEGIN:
					if (ensureBind) {
						// In lenient mode the opening container itself is skipped. Keys and values
						// are passed over until the next structural token, and only a nested begin
						// gets dispatched. For example, {"data": [ ... ]} dispatches into the
						// array.
						final int readState = this.nextSignificantToken();
						if ((readState != STATE_OBJECT_BEGIN) && (readState != STATE_ARRAY_BEGIN)) continue;
					}
					this.dispatch(obj, listener);
					triggered = true;
					break;
			}
		}
		// With no input the first token is already EOF, so this path runs and parseInto still
		// returns true.
		if (!triggered) {
			if (listener instanceof Startable) ((Startable<E>)listener).start(obj);
			if (listener instanceof Finishable) ((Finishable<E>)listener).finish(obj);
		}
	}

	private static final String tokenName(final int token) {
		switch (token) {
			case STATE_BOF: return "BOF";
			case STATE_EOF: return "EOF";
			case STATE_ARRAY_BEGIN: return "ArrayBegin";
			case STATE_ARRAY_END: return "ArrayEnd";
			case STATE_OBJECT_BEGIN: return "ObjectBegin";
			case STATE_OBJECT_END: return "ObjectEnd";
			case STATE_IDENTIFIER: return "Identifier";
			case STATE_ANY_TEXT: return "AnyText";
		}
		return "N/A";
	}

	private static final void logListenerFailure(final Class<?> listener,
												 final int token,
												 final String element,
												 final int depth0,
												 final int depth1) {
		if (ParserDebug.debug) {
			final String msg0 = "listener-result is false: " + "Depth: " + (depth1 - depth0)
					+ ", " + tokenName(token) + "; value: " + element;
			ParserDebug.logInfo(listener, msg0);
		}
	}

	/**
	 * Skips key and value tokens and stops at the next structural token, at BOF or EOF, or on
	 * failure.
	 */
	private final int nextSignificantToken() {
		int state;
		do state = nextToken();
		while ((state != STATE_BOF)
				&& (state != STATE_OBJECT_BEGIN)
				&& (state != STATE_ARRAY_BEGIN)
				&& (state != STATE_OBJECT_END)
				&& (state != STATE_ARRAY_END)
				&& (state != STATE_EOF)
				&& !this.failed
		);
		return state;
	}

	/**
	 * EMPTY_AS_IS falls through both cases and adds nothing.
	 */
	private static final void addNullOrEmpty(final Collection<String> collection, final int what) {
		switch (what) {
			case EMPTY_AS_EMPTY: collection.add(""); break;
			case EMPTY_AS_NULL: collection.add(null); break;
		}
	}

	/**
	 * Runs a fresh listener from the extractor over each child object, giving it data as its
	 * target, then stores the transformed result; null results are kept only with addNull.
	 */
	public final <E extends Listener<D>,
			F, T extends Collection<? super F>,
			D> T collectConvertedWith(final D data,
												 final T collection,
												 final Extractor<E, F, D> extractor,
												 final int empty,
												 final boolean addNull) {
		this.dispatch(collection, new Listener<Collection<? super F>>() {
			@Override
			public final boolean parseField(final JsonParser parser, final int depth, final Collection<? super F> objects) {
				if (parser.isObjectStart(depth)) {
					final E option = extractor.create();
					// This nested dispatch consumes the child object up to its closing token
					// before transform is called.
					parser.dispatch(data, option);
					final F res = extractor.transform(option);
					if (res != null) {
						objects.add(res);
					} else {
						if (addNull) objects.add(null);
					}
					return true;
				} else if (parser.isText(depth) && parser.currentValue().getType() == Tokenizer.STATE_EMPTY) {
					if ((empty == EMPTY_AS_NULL) || (empty == EMPTY_AS_EMPTY)) objects.add(null);
					return true;
				}
				return false;
			}
		});
		return collection;
	}

	/**
	 * Same as collectConvertedWith, except the listener is opened with use and the result is
	 * produced from it together with use.
	 */
	public final <E extends Listener<D>,
			F, T extends Collection<? super F>,
			D, M> T collectMappedWith(final D data,
									  final M             use,
									  final T collection,
									  final Mapper<E, F, D, M> mapper,
									  final int empty,
									  final boolean addNull) {
		this.dispatch(collection, new Listener<Collection<? super F>>() {
			@Override
			public final boolean parseField(final JsonParser parser, final int depth, final Collection<? super F> objects) {
				if (parser.isObjectStart(depth)) {
					final E option = mapper.open(use);
					parser.dispatch(data, option);
					final F res = mapper.apply(option, use);
					if (res != null) {
						objects.add(res);
					} else {
						if (addNull) objects.add(null);
					}
					return true;
				} else if (parser.isText(depth) && parser.currentValue().getType() == Tokenizer.STATE_EMPTY) {
					if ((empty == EMPTY_AS_NULL) || (empty == EMPTY_AS_EMPTY)) objects.add(null);
					return true;
				}
				return false;
			}
		});
		return collection;
	}

	/**
	 * Text of the current value plus its classification from LiteralBuffer; for a null literal the
	 * text is empty.
	 */
	public static final class Value {
		private final AtomicReference<String> text = new AtomicReference<>("");
		private int type = Tokenizer.STATE_EMPTY;

		Value() {}

		public final int getType() {
			return this.type;
		}

		/**
		 * Copies the literal text into the reference and takes the classification, which
		 * asInteger, getBooleanOrNull and asString test for the null case.
		 */
		final void loadFrom(final Tokenizer tokenizer) {
			this.type = tokenizer.drainInto(this.text);
		}

		/**
		 * Unlike asInteger it does not check for the null type first; it passes the text to
		 * StringUtils.parseFloatOr with 0f as the fallback.
		 */
		public final float asFloat() {
			return StringUtils.parseFloatOr(this.text.get(), 0f);
		}

		public final int asInt() {
			return asInt(0);
		}

		public final int asInt(final int value) {
			return MathUtils.unboxOrInt(asInteger(), value);
		}

		public final Integer asInteger() {
			// A null literal gives null here. asInt() and asInt(int) fall back to their default.
			if (this.type == Tokenizer.STATE_EMPTY) return null;
			return StringUtils.parseIntNullable(this.text.get());
		}

		public final boolean asBoolean(final boolean value) {
			return MathUtils.booleanOrDefault(getBooleanOrNull(), value);
		}

		public final boolean asBoolean() {
			return asBoolean(false);
		}

		/**
		 * Returns null for a null literal, otherwise whatever StringUtils.parseBoolean gives for
		 * the text.
		 */
		public final Boolean getBooleanOrNull() {
			if (this.type == Tokenizer.STATE_EMPTY) return null;
			return StringUtils.parseBoolean(this.text.get());
		}

		/**
		 * Separates a null literal, which gives null, from any other value, whereas toString gives
		 * "" for null.
		 */
		public final String asString() {
			if (this.type == Tokenizer.STATE_EMPTY) return null;
			return toString();
		}

		@Override
		public final String toString() {
			return text.get();
		}
	}

	/**
	 * Character-level state machine. It keeps a per-level stack of states, reads literals into
	 * LiteralBuffer, and re-dispatches a character that ended a bare literal so that a closing
	 * bracket after a number still closes its container.
	 */
	public static final class Tokenizer {
		public static final int STATE_BOF = JsonParser.STATE_BOF;
		public static final int STATE_EOF = JsonParser.STATE_EOF;

		// value types reported for a finished literal
		static final int TYPE_TEXT = 0;
		static final int TYPE_LITERAL = 1;
		static final int TYPE_BOOLEAN = 2;
		/**
		 * Reported for a bare null literal; Value also starts with this type.
		 */
		public static final int STATE_EMPTY = 3;

		// top level, nothing open
		private static final int STATE_IDLE = 0;
		// a character was consumed without producing a token
		private static final int STATE_READING = 2;

		/**
		 * Current container or literal state, or IDLE, BOF or EOF; dispatchChar picks its branch
		 * from it.
		 */
		private int state = STATE_BOF;
	    /**
	     * State per nesting level, including one level for a literal being read, so popDepth can
	     * restore the enclosing container's state.
	     */
	    private final List<Integer> depths = new ArrayList<>();
		private int depth = -1;

		private final LiteralBuffer literal = new LiteralBuffer();

		/**
		 * Set on entering an object and again whenever popDepth returns to an object, and cleared
		 * by a ':' or by starting a key. This way "a" in {"a":1} becomes a key and 1 a value.
		 */
		private boolean expectingKey = false;

		/**
		 * Holds the character that ended a bare literal; readChar returns it before reading the
		 * next character from the stream.
		 */
		private char pendingChar = '\0';
		private boolean hasPending = false;

		private StringUtils.BomSkippingReader reader = null;

		/**
		 * Grows the list only when going deeper than before; otherwise it overwrites the slot left
		 * from an earlier container.
		 */
		private final void pushDepth(final int stateType) {
			this.depth++;
			if (this.depth >= this.depths.size()) {
				this.depths.add(stateType);
			} else {
				this.depths.set(this.depth, stateType);
			}
		}

		private final int  emitToken(final int t) {
			this.state = t;
			pushDepth(t);
			return t;
		}

		/**
		 * Returns READING so nothing is reported yet; the key or text token is emitted only when
		 * the literal ends.
		 */
		private final int  readLiteralChar(final char c) {
			if (this.expectingKey) {
				this.state = STATE_IDENTIFIER;
				this.expectingKey = false;
			} else {
				this.state = STATE_ANY_TEXT;
			}
			pushDepth(this.state);
			this.literal.reset();
			this.literal.consume(c);
			return STATE_READING;
		}

		/**
		 * emitAndPop receives this.state before popDepth overwrites it, so the result is
		 * IDENTIFIER or ANY_TEXT, not the container state.
		 */
		private final int  emitLiteral() {
			return emitAndPop(this.state);
		}

		private final int  emitAndPop(final int token) {
			popDepth();
			return token;
		}

		private final int  beginObject() {
			this.expectingKey = true;
			return emitToken(STATE_OBJECT_BEGIN);
		}

		private final int  endObject() {
			return emitAndPop(STATE_OBJECT_END);
		}

		/**
		 * A ':' means a value follows, so the next literal must not be taken as a key.
		 */
		private final int  skipSeparator() {
			this.expectingKey = false;
			return STATE_READING;
		}

		private final int  beginArray() {
			return this.emitToken(STATE_ARRAY_BEGIN);
		}

		private final int  endArray() {
			return this.emitAndPop(STATE_ARRAY_END);
		}

		/**
		 * States the parser can consume; IDLE and READING are absent, so nextSignificantToken
		 * keeps reading past them.
		 */
		private static final boolean isTokenType(final int state) {
			switch (state) {
				case STATE_BOF:
				case STATE_ANY_TEXT:
				case STATE_IDENTIFIER:
				case STATE_ARRAY_BEGIN:
				case STATE_ARRAY_END:
				case STATE_OBJECT_BEGIN:
				case STATE_OBJECT_END:
				case STATE_EOF:
					return true;
			}
			return false;
		}

		/**
		 * Returns a state code rather than a character; the caller loops until it gets a token
		 * code.
		 */
		private final int readChar() throws IOException {
			final char c;
			if (this.hasPending) {
				this.hasPending = false;
				c = this.pendingChar;
			} else {
				if (state == STATE_EOF) return STATE_EOF;
				// The first call reads nothing and only switches to IDLE, which is not a token, so
				// the loop continues. With no reader it goes straight to EOF.
				if (this.state == STATE_BOF) {
					if (this.reader != null) {
						resetDepth();
						this.state = STATE_IDLE;
					} else {
						this.state = STATE_EOF;
					}
					return this.state;
				}
				// The reader is closed here at end of input; setReader later skips closing it
				// because the state is then EOF.
				if (!this.reader.readChar()) {
					this.reader.close();
					this.state = STATE_EOF;
					return STATE_EOF;
				}
				c = this.reader.currentChar();
			}
			return dispatchChar(c);
		}

		/**
		 * Whitespace and any other character that is not a value character are consumed with
		 * READING in every container state.
		 */
		private final int  dispatchChar(final char c) {
			switch (this.state) {
				case STATE_IDLE:
				case STATE_BOF:
					switch (c) {
						case '{': return beginObject();
						case '[':  return beginArray();
						case ',': return STATE_READING;
						case ':': return skipSeparator();
						default:
							if (LiteralBuffer.isValueChar(c)) return readLiteralChar(c);
							return STATE_READING;
					}
				case STATE_OBJECT_BEGIN:
					switch (c) {
						case '{': return beginObject();
						case '}': return endObject();
						case '[': return beginArray();
						case ':': return skipSeparator();
						case ',': return STATE_READING;
						default:
							if (LiteralBuffer.isValueChar(c)) return readLiteralChar(c);
							return STATE_READING;
					}
				case STATE_ARRAY_BEGIN:
					switch (c) {
						case '{': return beginObject();
						case '[': return beginArray();
						case ']':  return endArray();
						case ':': return skipSeparator();
						case ',': return STATE_READING;
						default:
							if (LiteralBuffer.isValueChar(c)) return readLiteralChar(c);
							return STATE_READING;
					}
				case STATE_IDENTIFIER:
				case STATE_ANY_TEXT:
					// For example, in {"n":12} the '}' ends the literal 12, is stored as pending,
					// ANY_TEXT is emitted, and the next readChar hands '}' to the restored object
					// state, which closes it.
					if (!this.literal.consume(c)) {
						this.pendingChar = c;
						this.hasPending = true;
					}
					if (this.literal.isTerminated()) return emitLiteral();
					return STATE_READING;
				case STATE_EOF: return STATE_EOF;
				default: return STATE_READING;
			}
		}

		/**
		 * Returning to an object turns expectingKey back on, so after a value the next literal is
		 * read as a key; below the top level the state returns to IDLE.
		 */
		private final void popDepth() {
			this.depth--;
			if (this.depth >= 0) {
				this.state = this.depths.get(this.depth);
				if (this.state == STATE_OBJECT_BEGIN) {
					this.expectingKey = true;
				}
			} else {
				this.state = STATE_IDLE;
			}
		}

		private final void resetDepth() {
			this.depth = -1;
			this.expectingKey = false;
		}

		/**
		 * Takes the classification as well, which getText does not.
		 */
		final int drainInto(final AtomicReference<String> ref) {
			return this.literal.takeText(ref);
		}

		final String takeString() {
			return this.literal.getText();
		}

		/**
		 * Loops over characters until a token code comes back; one call can consume a whole
		 * literal.
		 */
		public final int nextSignificantToken() throws IOException {
			int t;
			do {
				t = readChar();
			} while (!isTokenType(t));
			return t;
		}

		/**
		 * A null stream or charset leaves no reader, so the next read reports EOF.
		 */
		public final void setInputStream(final InputStream stream, final Charset charset) {
			this.setReader((stream != null) && (charset != null) ? new InputStreamReader(stream, charset) : null);
		}

		/**
		 * Closes the previous reader only if it has not already hit EOF, where readChar closed it,
		 * and restarts from BOF.
		 */
		public final void setReader(final Reader reader) {
			if ((this.reader != null) && (this.state != STATE_EOF)) StreamUtils.closeQuietly(this.reader);
			this.state = STATE_BOF;
			if (reader == null) {
				this.reader = null;
			} else {
				this.reader = new StringUtils.BomSkippingReader(reader, 1024);
			}
		}

		/**
		 * Accumulates one literal. A quoted string is unescaped and ends on its closing quote. A
		 * bare literal ends on the first character that cannot belong to it, and that character is
		 * handed back as pending.
		 */
		private static final class LiteralBuffer {
			private static final int STATE_START = 0;
			private static final int STATE_STRING = 1;
			private static final int STATE_ESCAPE = 2;
			private static final int STATE_UNICODE = 3;
			private static final int STATE_LITERAL = 4;
			private static final int STATE_STRING_END = 5;
			private static final int STATE_LITERAL_END = 6;

			private final StringBuilder buffer = new StringBuilder();
			/**
			 * reset sets START before each literal, so this initial value only matters if consume
			 * runs before reset.
			 */
			private int state = STATE_STRING;
			private UnicodeBuffer unicode = null;
			/**
			 * When set, an escaped \n replaces a directly preceding carriage return, so "a\r\nb"
			 * is stored as "a\nb".
			 */
			private boolean stripCr = true;

			private static final boolean isWhitespace(final char c) {
				return StringUtils.isHexDigit(c);
			}

			/**
			 * Excludes control characters, space and ','; brackets and braces still count, so a
			 * container state can start a literal on them.
			 */
			static final boolean isValueChar(final char c) {
				return (c > ' ') && (c != ',');
			}

			private static final boolean isLiteralChar(final char c) {
				return isValueChar(c) && (c != ']') && (c != '}');
			}

			/**
			 * Only bare literals are classified, so a quoted "true" or "null" stays text. Matches
			 * are case-insensitive; for example, NULL gives STATE_EMPTY and False gives
			 * TYPE_BOOLEAN.
			 */
			private final int classifyLiteral() {
				if (this.state != STATE_LITERAL_END) return Tokenizer.TYPE_TEXT;
				final int len = buffer.length();
				if (len == 4) {
					final char c = buffer.charAt(0);
					if (((c == 't') || (c == 'T')) && buffer.substring(1, 4).equalsIgnoreCase("rue")) {
						return Tokenizer.TYPE_BOOLEAN;
					} else if (((c == 'n') || (c == 'N')) && buffer.substring(1, 4).equalsIgnoreCase("ull")) {
						// Clearing the buffer makes the reported text of a null literal empty.
						buffer.setLength(0);
						return Tokenizer.STATE_EMPTY;
					}
				} else if (len == 5) {
					final char c = buffer.charAt(0);
					if (((c == 'f') || (c == 'F')) && buffer.substring(1, 5).equalsIgnoreCase("alse")) {
						return Tokenizer.TYPE_BOOLEAN;
					}
				}
				return Tokenizer.TYPE_LITERAL;
			}

			private final void flushUnicode() {
				if ((this.state == STATE_UNICODE) && (this.unicode != null)) {
					this.unicode.flushTo(this.buffer);
				}
			}

			final String getText() {
				flushUnicode();
				return this.buffer.toString();
			}

			/**
			 * Flushes pending unicode digits so a literal that ends mid-escape still includes
			 * them.
			 */
			final int takeText(final AtomicReference<String> ref) {
				flushUnicode();
				final int resultState = classifyLiteral();
				ref.set(this.buffer.toString());
				return resultState;
			}

			final boolean isTerminated() {
				return (this.state == STATE_STRING_END) || (this.state == STATE_LITERAL_END);
			}

			final void reset() {
				this.buffer.setLength(0);
				this.state = STATE_START;
			}

			/**
			 * Returns false when c does not belong to the literal and must be re-dispatched by the
			 * tokenizer; termination is checked separately through isTerminated.
			 */
			final boolean consume(final char c) {
				switch (this.state) {
					case STATE_START: {
						if (c == '"') {
							this.state = STATE_STRING;
							return true;
						}
						// The first character is reprocessed as part of a bare literal instead of
						// being dropped.
						this.state = STATE_LITERAL;
						return consume(c);
					}
					case STATE_STRING:
						if (c == '\\') {
							this.state = STATE_ESCAPE;
						} else if (c == '"') {
							this.state = STATE_STRING_END;
						} else {
							this.buffer.append(c);
						}
						return true;
					case STATE_ESCAPE: {
						switch (c) {
							case '"': case '\\': case '/': this.buffer.append(c); break;
							case 'b': this.buffer.append('\b'); break;
							case 'f': this.buffer.append('\f'); break;
							case 'n':
								if (this.stripCr) {
									final int len = buffer.length();
									if (len > 0) {
										if (buffer.charAt(len - 1) == '\r') {
											buffer.deleteCharAt(len - 1);
										}
									}
								}
								this.buffer.append('\n');
								break;
							case 'r': this.buffer.append('\r'); break;
							case 't': this.buffer.append('\t'); break;
							case 'u':
								if (this.unicode == null) {
									this.unicode = new UnicodeBuffer();
								} else {
									this.unicode.reset();
								}
								this.state = STATE_UNICODE;
								return true;
							default:
								// An unknown escape keeps both characters, so \q stays as a
								// backslash followed by q.
								this.buffer.append('\\').append(c);
								break;
						}
						this.state = STATE_STRING;
						return true;
					}
					case STATE_UNICODE: {
						// Hex digits are collected here; at four digits the code unit is written
						// and string reading resumes.
						if (isWhitespace(c)) {
							this.unicode.addHexDigit(c);
							if (this.unicode.isComplete()) {
								this.unicode.flushTo(buffer);
								this.state = STATE_STRING;
							}
							return true;
						} else {
							// On a non-hex character before four digits, the partial digits are
							// flushed and c is then reprocessed as ordinary string content.
							this.unicode.flushTo(buffer);
							this.state = STATE_STRING;
						}
						return consume(c);
					}
					case STATE_LITERAL:
						if (isLiteralChar(c)) {
							buffer.append(c);
							return true;
						} else {
							this.state = STATE_LITERAL_END;
							return false;
						}
					default: return false;
				}
			}
		}

		private static final class UnicodeBuffer {
			private final char[] hex = new char[4];
			private final byte[] bytes = new byte[2];
			private int count = 0;

			final boolean isComplete() {
				return this.count >= 4;
			}

			final void reset() {
				this.count = 0;
			}

			final void addHexDigit(final char hexDigit) {
				this.hex[this.count++] = hexDigit;
			}

			final void flushTo(final StringBuilder out) {
				if (this.count > 0) {
					while (this.count < 4) this.addHexDigit('0');
					StringUtils.decodeHex(this.hex, 0, 4, this.bytes, 0);
					out.append((char) (((this.bytes[0] & 0xFF) << 8) | (this.bytes[1] & 0xFF)));
					reset();
				}
			}
		}
	}

	/**
	 * Collects the input and options for one parse. parseInto calls build before parsing and
	 * release afterwards.
	 */
	public static final class Builder {
		public static final int OPT_IGNORE_GET = 1 << 0;
		public static final int OPT_IGNORE_BIND = 1 << 1;
		public static final int OPT_IGNORE_ALL = (OPT_IGNORE_GET | OPT_IGNORE_BIND);

		private Tokenizer tokenizer = null;
		private InputStream stream = null;
		private Reader reader = null;
		private boolean lenient = false;
		/**
		 * The default disables per-field failure logging, since JsonParser turns debug off for
		 * OPT_IGNORE_ALL.
		 */
		private int options = OPT_IGNORE_ALL;

		private AtomicReference<Charset> charsetRef = null;

		/**
		 * Closes the stream and the reader and drops the tokenizer, so the next build creates a
		 * fresh one.
		 */
		final void release() {
			this.tokenizer = null;
			StreamUtils.closeSafely(this.stream, false);
			StreamUtils.closeSafely(this.reader, false);
			this.stream = null;
			this.reader = null;
		}

		/**
		 * A reader takes precedence over a stream. Without a stored charset reference the stream
		 * is decoded as UTF-8.
		 */
		final Tokenizer build() {
			if (this.tokenizer == null) this.tokenizer = new Tokenizer();
			if (this.reader != null) {
				this.tokenizer.setReader(this.reader);
			} else {
				final Charset charset = (this.charsetRef == null) ? StringUtils.UTF_8 : this.charsetRef.get();
				this.tokenizer.setInputStream(this.stream, charset);
			}
			return this.tokenizer;
		}

		final int getOptions() {
			return this.options;
		}

		final boolean isLenient() {
			return this.lenient;
		}

		public final Builder setStream(final InputStream stream) {
			this.stream = stream;
			return this;
		}

		public final Builder setReader(final Reader reader) {
			this.reader = reader;
			return this;
		}

		public final Builder setText(final String text) {
			return this.setTextWithCharset(text, StringUtils.UTF_8);
		}

		public final Builder setTextWithCharset(final String text, final Charset charset) {
			return this.setStream(StringUtils.openStringAsStream(text, charset));
		}

		public final Builder enableLenient() {
			this.lenient = true;
			return this;
		}

		public final Builder setOptions(final int options) {
			this.options = options;
			return this;
		}
	}

	/**
	 * Binds each object in the first container reached into a new element from the supplier and
	 * appends it, with null literals handled by the empty policy.
	 */
	public static final <E extends Bindable, T extends List<E>> boolean parseList(final Builder builder,
																		   final T list,
																		   final Supplier<E> supplier,
																		   final int empty) {
		return parseInto(builder, list, valueCollector(supplier, empty));
	}

	/**
	 * Returns false if reading failed or any exception escaped the walk, and true otherwise,
	 * including for empty input. The builder's input is released after either outcome.
	 */
	public static final <E>
			boolean parseInto(final Builder builder,
							  final E         object,
							  final Listener<E> listener) {
		final JsonParser parser = new JsonParser(builder.build(), builder.getOptions());
		boolean result;
		try {
			parser.walk(object, listener, builder.isLenient());
			result = !parser.failed;
		} catch (Exception ex) {
			if (ParserDebug.debug) ParserDebug.logDebug(JsonParser.class, "an error occurred!");
			ParserDebug.logError(JsonParser.class, ex, true);
			result = false;
		}
		if (ParserDebug.debug) ParserDebug.logDebug(JsonParser.class, "Close Input. Result: " + result);
		builder.release();
		return result;
	}

}
