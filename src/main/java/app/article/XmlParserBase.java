/*
 * Turns XmlPullParser events into a small state machine and feeds them to listener callbacks.
 * advance maps each raw event to a ParseState while tracking element depth and the path of open
 * element names. After every start tag it yields one extra attribute state, so a start tag's
 * attributes are reported before its content. parseNodes and parseElements walk the subtree that
 * begins at the current depth, calling the listener for attributes, start tags and text, and
 * return when that subtree closes, the document ends or an error has been recorded. A builder
 * opens the raw parser, wraps it, runs parseChildren and turns any recorded or thrown error into a
 * boolean result.
 */
package app.article;

import java.io.IOException;
import java.util.ArrayList;

import androidx.annotation.NonNull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import app.util.CollectionUtils;
import app.util.StringUtils;

/**
 * This class represents a generic abstract "XML Parser Base" for the application.
 *
 * Description:
 * This is a base XML parser that provides easy to read/work with methods around its
 * underlying {@link XmlPullParser}.
 *
 */
@SuppressWarnings({ "ConstantConditions", "WeakerAccess", "unused", "UnusedReturnValue", "SameParameterValue" })
public abstract class XmlParserBase<ThisType extends XmlParserBase,
        RawParser extends XmlPullParser,
        AttributeType extends XmlParserBase.IntValueSource & XmlParserBase.AttributeIndexSetter>
{
    // peAttribute has no raw event of its own: advance produces it after peNodeStart. peEof is
    // terminal.
    private enum ParseState
    {
        peInit, peUnhandled, peDocStart, peAttribute, peNodeStart, peNodeEnd, peText, peEof
    }

    // Adapts a lazily read string source into int and boolean reads; reset forwards to the inner
    // value's invalidate.
    public static abstract class WrappedValue<Inner extends ValueSource> extends IntValueSource
    {
        private final Inner value;

        protected WrappedValue(Inner inner)
        {
            this.value = inner;
        }

        @Override
        protected final void reset()
        {
            this.value.invalidate();
        }

        @Override
        public final int intAt(int defaultValue)
        {
            // Parses the inner string, passing defaultValue through to StringUtils.parseIntOr.
            return StringUtils.parseIntOr(this.value.toString(), defaultValue);
        }

        protected final Inner inner()
        {
            return this.value;
        }

        public final boolean asBoolean()
        {
            return StringUtils.toBooleanDefault(toString(), false);
        }

        @Override
        public final String toString()
        {
            return this.value.toString();
        }
    }

    public interface NodeListener<ParserType extends XmlParserBase>
    {
        /**
         * The listener entry point to receive an input node from the parser.
         * @param parser The parser that provides the node.
         * @param depth The current depth of data being provided.
         * @return true if successful, false otherwise.
         */
        boolean onNode(ParserType parser, int depth);
    }

    // Cleared by parseNodes before it starts reading.
    public interface ResettableListener
    {
        void clear();
    }

    // Notified by parseNodes once its loop has ended.
    public interface FinishListener
    {
        void onFinish();
    }

    protected static abstract class ValueSource
    {
        protected abstract void invalidate();
    }

    // Reads one attribute of the current start tag, by index, on demand.
    protected static final class AttributeValue<RawParser extends XmlPullParser> extends ValueSource
            implements AttributeIndexSetter
    {
        private final RawParser raw;
        /**
         * -1 means no attribute is selected, and toString then returns the cached value.
         */
        private int attrIndex = -1;
        private String cached = "";

        protected AttributeValue(RawParser parser)
        {
            this.raw = parser;
        }

        @Override
        public final void select(int index)
        {
            this.attrIndex = index;
        }

        @Override
        protected final void invalidate()
        {
            this.attrIndex = -1;
        }

        @Override
        public final String toString()
        {
            // Reads the selected attribute once and clears the index, so repeated toString calls
            // return the cached string until another select. After invalidate, the last value read
            // is still returned.
            if (this.attrIndex >= 0)
            {
                this.cached = this.raw.getAttributeValue(this.attrIndex);
                this.attrIndex = -1;
            }

            return this.cached;
        }
    }

    protected interface AttributeIndexSetter
    {
        void select(int index);
    }

    // Called with the position before a walk of elements begins. parseChildren and the builder
    // also call it, paired with EndListener, when no element was walked.
    public interface StartListener<E>
    {
        void onStart(E target);
    }

    protected interface EndListener<E>
    {
        void onEnd(E target);
    }

    public final static class TextCursor extends WrappedValue<ParserText>
    {
        TextCursor(ParserText value)
        {
            super(value);
        }
    }

    // Text of the current parser event, fetched once per text event and cached; a null text reads
    // as the empty string.
    private static final class ParserText extends ValueSource
    {
        private final XmlPullParser parser;
        private boolean loaded = false;
        private String cached = "";

        ParserText(XmlPullParser parser)
        {
            this.parser = parser;
        }

        @Override
        protected final void invalidate()
        {
            // Forces the next toString to call getText again.
            this.loaded = false;
        }

        @Override
        public final String toString()
        {
            if (!this.loaded)
            {
                String text = this.parser.getText();
                this.cached = text == null ? "" : text;
                this.loaded = true;
            }

            return this.cached;
        }
    }

    // Base for values read as ints; intValue uses 0 as the default.
    public abstract static class IntValueSource
    {
        protected IntValueSource() { }
        protected abstract void reset();
        public abstract int intAt(int defaultValue);
        public final int intValue()
        {
            return intAt(0);
        }
    }

    // Called for each attribute, start tag and text event inside the walked subtree, with the
    // walk's starting depth and the caller's position object.
    public interface ElementListener<ParserType extends XmlParserBase, E>
    {
        boolean onElement(ParserType parser, int depth, E position);
    }

    public static abstract class ParserBuilder<ThisType extends ParserBuilder<ThisType, RawParser, ParserType>,
            RawParser extends XmlPullParser, ParserType extends XmlParserBase<?, ?, ?>>
    {
        private boolean skipText = false;
        /**
         * 15 is the value that keeps reporting off in the parser constructor.
         */
        private int flags = 15;

        /**
         * Runs one parse: wraps raw, walks its children and returns the recorded error, or the
         * exception thrown by a listener or by the walk, or null on success.
         */
        private <E> Exception parseWith(RawParser raw, E position,
                ElementListener<ParserType, E> listener)
        {
            ParserType parser = wrap(raw, this.flags);
            Exception error;
            try
            {
                ((XmlParserBase) parser).parseChildren(position, listener, this.skipText);
                error = ((XmlParserBase) parser).takeError();
            }
            catch (Exception nestedException)
            {
                error = nestedException;
                if (ParserDebug.debug)
                {
                    ParserDebug.logDebug(XmlParserBase.class, "an error occurred!");
                }

                ParserDebug.logError(XmlParserBase.class, error, true);
            }

            return error;
        }

        /**
         * With no raw parser, the listener still gets its start and end calls for position, so
         * callers see a balanced pair.
         */
        private <E> void reportNullParser(E position, ElementListener<ParserType, E> listener)
        {
            if (ParserDebug.debug)
            {
                ParserDebug.logInfo(XmlParserBase.class, "XmlPullParser is null!");
            }
            if (listener instanceof StartListener)
            {
                ((StartListener) listener).onStart(position);
            }
            if (listener instanceof EndListener)
            {
                ((EndListener) listener).onEnd(position);
            }
        }

        protected abstract void release();

        protected abstract ParserType wrap(RawParser raw, int flags);

        protected abstract RawParser openParser();

        /**
         * Returns true only when a raw parser opened and the walk finished without any error;
         * release runs after both outcomes.
         */
        public final <E> boolean parse(E position, ElementListener<ParserType, E> listener)
        {
            RawParser parser = openParser();
            boolean result = false;
            if (parser == null)
            {
                try
                {
                    // Exceptions thrown by the listener here are logged, not propagated, and the
                    // result stays false.
                    reportNullParser(position, listener);
                }
                catch (Exception e)
                {
                    ParserDebug.logError(this, e, false);
                }
            }
            else if (parseWith(parser, position, listener) == null)
            {
                result = true;
            }

            if (ParserDebug.debug)
            {
                ParserDebug.logDebug(XmlParserBase.class, "Close Input. Result: " + result);
            }

            release();
            return result;
        }

        /**
         * Sets the flags passed to wrap. 15 disables reporting; bits 1, 2 and 8 silence attribute
         * logs, listener-failure reports and node-name logs respectively.
         */
        public final ThisType withFlags(int flags)
        {
            this.flags = flags; return (ThisType) this;
        }
    }

    // Set by setError; every walking loop stops once it is true.
    private boolean failed = false;
    private Exception error = null;
    private final AttributeType attributes;
    // Element names by depth. Index 0 holds the root, and entries deeper than the current element
    // keep the names of elements that have already closed.
    private final ArrayList<String> path = new ArrayList<>();
    // Depth of the innermost open element: -1 outside the root, 0 inside it.
    private int depth = -1;
    private int nameDepth = -1;
    // Always one less than depth, both here and in dispatchEvent, so isNodeStartAt matches the
    // depth at which a walk was entered.
    private int startDepth = -1 - 1;
    private String attrName = "";
    // Name of the most recent start tag; it is not cleared on end tags or text.
    private String nodeName = "";
    private TextCursor textCursor = null;
    private ParseState state = ParseState.peInit;
    private TextCursor attrCursor = null;
    private final RawParser parser;
    private final boolean reporting;
    private final int flags;
    private final boolean strictMode;

    /**
     * Instantiates the parser base.
     * @param parser The {@link XmlPullParser} used to read the XML data.
     * @param flags The flags used to configure the parser's debug reporting.
     * @param attributes The attribute value getter.
     */
    protected XmlParserBase(@NonNull RawParser parser, int flags, @NonNull AttributeType attributes)
    {
        this.parser = parser;
        // Reporting is on only when ParserDebug.debug is set and flags differ from the default 15.
        this.reporting = ParserDebug.debug && (flags != 15);
        this.flags = flags;
        this.attributes = attributes;
        // strictMode holds when reporting is on and at least one of bits 1 and 2 is clear; for
        // example, flags 3 gives false and flags 1 gives true.
        this.strictMode = this.reporting && (!BitFlags.anyBitSet(flags, 2) ||
                !BitFlags.anyBitSet(flags, 1));
    }

    // Returns null unless a failure was recorded; a failure with no stored exception becomes a
    // generic XmlPullParserException.
    private final Exception takeError()
    {
        Exception result;
        if (this.failed)
        {
            result = this.error;
            if (result == null)
            {
                XmlPullParserException nested = new XmlPullParserException("An unknown XML parse error occurred!");
                result = nested;
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    private final void pushNodeName(String value)
    {
        // Pads the path with empty names so the depth index exists; for example, depth 2 on an
        // empty list adds three entries.
        while (this.path.size() <= this.depth)
        {
            this.path.add("");
        }

        this.nodeName = StringUtils.nullToEmpty(value);
        this.path.set(this.depth, this.nodeName);
        this.nameDepth = this.depth;
        if (this.reporting)
        {
            if (!BitFlags.anyBitSet(this.flags, 8))
            {
                ParserDebug.logDebug(this, "nodeName " + this.depth + ": " + this.nodeName);
            }
        }
    }

    // Advances past attribute, text and unhandled states until a document start, start tag or end
    // tag appears, or until an error is recorded.
    private final ParseState nextSignificant()
    {
        do
        {
            this.state = advance();
        }
        while ((this.state != ParseState.peDocStart) && (this.state != ParseState.peNodeStart) &&
                (this.state != ParseState.peNodeEnd) && !this.failed);

        return this.state;
    }

    private final void dispatchEvent(int rawState)
    {
        // Each handled event resets the attribute value at the end; unhandled event types return
        // before that.
        switch (rawState)
        {
            case XmlPullParser.START_DOCUMENT:
                // Document start and document end put depth back to -1 and startDepth to -2.
                this.startDepth = (this.depth = -1) - 1;
                this.state = ParseState.peDocStart;
                break;
            case XmlPullParser.START_TAG:
                ++this.depth;
                ++this.startDepth;
                this.state = ParseState.peNodeStart;
                // The name is recorded after depth is raised, so it lands at the new element's
                // index.
                pushNodeName(this.parser.getName());
                break;
            case XmlPullParser.TEXT:
                this.state = ParseState.peText;
                if (this.textCursor != null)
                {
                    // Makes the next text() read fetch this event's text.
                    this.textCursor.reset();
                }
                break;
            case XmlPullParser.END_TAG:
                --this.depth;
                --this.startDepth;
                this.state = ParseState.peNodeEnd;
                break;
            case XmlPullParser.END_DOCUMENT:
                this.startDepth = (this.depth = -1) - 1;
                this.state = ParseState.peEof;
                break;
            default:
                this.state = ParseState.peUnhandled;
                return;
        }

        this.attributes.reset();
    }

    private static final boolean hasText(String text)
    {
        // True when anything other than whitespace remains; for example, a newline followed by
        // spaces gives false.
        return !(text.replaceAll("\n", "").replaceAll("\\s", "").isEmpty());
    }

    // Logs through logTrace that a listener returned false, with the state, the value and the
    // listener class.
    private static final void reportListenerFailure(@NonNull Class<?> listenerClass,
            @NonNull ParseState state, @NonNull String text)
    {
        String stateName = state.toString();
        String listenerName = AndroidAppUtils.getClassName(listenerClass);
        ParserDebug.logTrace(XmlParserBase.class, "listener-result is false: " + stateName +
                "; value: " + text + "; class: " + listenerName);
    }

    private final ParseState advance()
    {
        // Once at peEof, advance keeps returning it without touching the parser.
        if (this.state != ParseState.peEof)
        {
            switch (this.state)
            {
                case peNodeStart:
                    // Attributes of a start tag are reported right after the tag itself
                    this.state = ParseState.peAttribute;
                    break;
                default:
                    try
                    {
                        // The first call uses the current event rather than next, so a parser
                        // positioned at the document start does not skip it.
                        dispatchEvent(state == ParseState.peInit ?
                                this.parser.getEventType() : this.parser.next());
                    }
                    catch (XmlPullParserException | IOException xpe)
                    {
                        // A read or parse failure is recorded and turned into a synthetic document
                        // end, which ends every walking loop.
                        setError(xpe);
                        dispatchEvent(XmlPullParser.END_DOCUMENT);
                    }

                    break;
            }
        }

        return this.state;
    }

    // Calls the listener once per attribute, with the walk's start depth, while that attribute is
    // selected. It stops early if the state leaves peAttribute, depth falls below startDepth or an
    // error is recorded.
    private final void readAttributes(int startDepth, NodeListener<ThisType> listener)
    {
        String bodyText;
        final int attrCount = this.parser.getAttributeCount();
        for (int i = 0; (i < attrCount) && (startDepth <= this.depth)
                && (!this.failed) && (this.state == ParseState.peAttribute); i++)
        {
            this.attrName = parser.getAttributeName(i);
            // Selecting the index lets the listener read this attribute's value lazily through
            // attributes().
            this.attributes.select(i);
            if (this.reporting && this.strictMode)
            {
                if (!BitFlags.anyBitSet(flags, 1))
                {
                    ParserDebug.logDebug(this, "attr " + i + ": " +
                            this.attrName + " = " + attributes().toString());
                }

                // With reporting on, a false return is logged unless flag bit 2 is set.
                if (!((NodeListener) listener).onNode(this, startDepth) &&
                        !BitFlags.anyBitSet(flags, 2))
                {
                    bodyText = this.attrName + ": " + this.attributes.toString();
                    reportListenerFailure(listener.getClass(), ParseState.peAttribute, bodyText);
                }
            }
            else
            {
                ((NodeListener) listener).onNode(this, startDepth);
            }
        }

        // Deselects the last attribute once the loop ends.
        this.attributes.reset();
    }

    // Same loop as readAttributes, but for an ElementListener carrying position.
    private final <E> void readAttributesWith(int startDepth, E position,
            ElementListener<ThisType, E> listener)
    {
        String bodyText;
        final int attrCount = this.parser.getAttributeCount();
        for (int i = 0; (i < attrCount) && (startDepth <= this.depth)
                && (!this.failed) && (this.state == ParseState.peAttribute); i++)
        {
            this.attrName = parser.getAttributeName(i);
            this.attributes.select(i);
            if (this.reporting && this.strictMode)
            {
                if (!BitFlags.anyBitSet(flags, 1))
                {
                    ParserDebug.logDebug(this, "attr " + i + ": " +
                            this.attrName + " = " + attributes().toString());
                }

                if (!((ElementListener) listener).onElement(this, startDepth, position) &&
                        !BitFlags.anyBitSet(flags, 2))
                {
                    bodyText = this.attrName + ": " + this.attributes.toString();
                    reportListenerFailure(listener.getClass(), ParseState.peAttribute, bodyText);
                }
            }
            else
            {
                ((ElementListener) listener).onElement(this, startDepth, position);
            }
        }

        this.attributes.reset();
    }

    // Walks from the current depth until its subtree ends, handing each start tag met to
    // parseElements. With skipText, the events after a start tag are skipped up to the next start
    // tag, end tag or document start; parseElements runs only if that event is a start tag, and
    // then begins inside that nested element.
    private final <E> void parseChildren(E position, ElementListener<ThisType, E> listener, boolean skipText)
    {
        final int startDepth = this.depth;
        ParseState state = advance();
        boolean parsed = false;

        while ((state != ParseState.peEof) && (startDepth <= this.depth) && (!this.failed))
        {
            switch (state)
            {
                case peNodeStart:
                    if ((!skipText) || (nextSignificant() == ParseState.peNodeStart))
                    {
                        parseElements(position, listener);
                        parsed = true;
                    }
                    break;
                default:
                    break;
            }

            state = advance();
        }

        // When no element was walked, the start and end hooks still run once for position.
        if (!parsed)
        {
            if (listener instanceof StartListener)
            {
                ((StartListener) listener).onStart(position);
            }
            if (listener instanceof EndListener)
            {
                ((EndListener) listener).onEnd(position);
            }
        }
    }

    public final AttributeType attributes()
    {
        return this.attributes;
    }

    /**
     * Gets the name of the root element.
     * @return The name of the root element.
     */
    public final String rootElementName()
    {
        return CollectionUtils.getOrNull(this.path, 0);
    }

    /**
     * Gets the current string value of the current XML parse node.
     * @return The current string value of the current XML parse node.
     */
    public final TextCursor text()
    {
        // Created on first use; later text events reset it, so each read reflects the current
        // event.
        return this.textCursor != null ? textCursor :
                (this.textCursor = new TextCursor(new ParserText(parser)));
    }

    /**
     * Returns whether the current parse token is an attribute of its current depth.
     * @param depth The depth to check.
     * @return True if the current parse token is an attribute of its current depth,
     * false otherwise.
     */
    public final boolean isAttributeAt(int depth)
    {
        // Compares with the element's own depth, unlike isNodeStartAt, so the root's attributes
        // match depth 0.
        return (this.state == ParseState.peAttribute) && (depth == this.depth);
    }

    public final boolean attributeNameIs(String value)
    {
        return this.attrName.equalsIgnoreCase(value);
    }

    public final boolean isNodeStartAt(int depth)
    {
        // startDepth is one less than the new element's depth, so a walk entered at -1 sees the
        // root's start as isNodeStartAt(-1).
        return (this.state == ParseState.peNodeStart) && (depth == startDepth);
    }

    public final boolean nodeNameIs(String name)
    {
        // Case-insensitive, and tested against the most recent start tag, which may already be
        // closed.
        return this.nodeName.equalsIgnoreCase(name);
    }

    // Walks events until the element open at entry closes, the document ends or an error is
    // recorded, calling the listener with the entry depth. When called from inside onNode at a
    // start tag, the first advance yields that element's attributes, and the walk ends on its end
    // tag.
    public final void parseNodes(NodeListener<ThisType> listener)
    {
        if (listener instanceof ResettableListener)
        {
            ((ResettableListener) listener).clear();
        }

        final int startDepth = this.depth;
        ParseState state;
        while (true)
        {
            state = advance();
            // The closing end tag drops depth below the entry depth, and this walk consumes it.
            if ((state == ParseState.peEof) || (startDepth > this.depth) || this.failed)
            {
                break;
            }

            switch (state)
            {
                case peAttribute:
                    readAttributes(startDepth, listener);
                    break;
                case peNodeStart:
                    // Failure reporting applies only with reporting on and flag bit 2 clear;
                    // otherwise the listener's result is ignored.
                    if (reporting && !BitFlags.anyBitSet(flags, 2))
                    {
                        // Captured before the call, since a nested walk inside the listener can
                        // move nodeName on.
                        String nodeName = this.nodeName;
                        if (!((NodeListener) listener).onNode(this, startDepth))
                        {
                            reportListenerFailure(listener.getClass(), state, nodeName);
                        }
                    }
                    else
                    {
                        ((NodeListener) listener).onNode(this, startDepth);
                    }
                    break;
                case peText:
                    if (reporting && !BitFlags.anyBitSet(flags, 2))
                    {
                        String nodeName = this.nodeName;
                        if (!((NodeListener) listener).onNode(this, startDepth))
                        {
                            String nodeText = text().toString();
                            // Whitespace-only text is not reported, even when the listener returns
                            // false.
                            if (hasText(nodeText))
                            {
                                nodeName += ": " + nodeText;
                                reportListenerFailure(listener.getClass(), state, nodeName);
                            }
                        }
                    }
                    else
                    {
                        ((NodeListener) listener).onNode(this, startDepth);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs after the loop, whether it ended by a closing tag, the end of the document or an
        // error.
        if (listener instanceof FinishListener)
        {
            ((FinishListener) listener).onFinish();
        }
    }

    // Same walk as parseNodes, but for an ElementListener with position, bracketed by
    // StartListener and EndListener calls instead of clear and finish.
    public final <E> void parseElements(E position, ElementListener<ThisType, E> listener)
    {
        if (listener instanceof StartListener)
        {
            ((StartListener) listener).onStart(position);
        }

        final int startDepth = this.depth;
        ParseState state;
        while (true)
        {
            state = advance();
            if ((state == ParseState.peEof) || (startDepth > this.depth) || this.failed)
            {
                break;
            }

            switch (state)
            {
                case peAttribute:
                    readAttributesWith(startDepth, position, listener);
                    break;
                case peNodeStart:
                    if (reporting && !BitFlags.anyBitSet(flags, 2))
                    {
                        String nodeName = this.nodeName;
                        if (!((ElementListener) listener).onElement(this, startDepth, position))
                        {
                            reportListenerFailure(listener.getClass(), state, nodeName);
                        }
                    }
                    else
                    {
                        ((ElementListener) listener).onElement(this, startDepth, position);
                    }
                    break;
                case peText:
                    if (reporting && !BitFlags.anyBitSet(flags, 2))
                    {
                        String nodeName = this.nodeName;
                        if (!((ElementListener) listener).onElement(this, startDepth, position))
                        {
                            String nodeText = text().toString();
                            if (hasText(nodeText))
                            {
                                nodeName += ": " + nodeText;
                                reportListenerFailure(listener.getClass(), state, nodeName);
                            }
                        }
                    }
                    else
                    {
                        ((ElementListener) listener).onElement(this, startDepth, position);
                    }
                    break;
                default:
                    break;
            }
        }

        if (listener instanceof EndListener)
        {
            ((EndListener) listener).onEnd(position);
        }
    }

    // Records the error and marks the parse failed, which stops every walking loop at its next
    // check and makes takeError return it; a later call replaces the stored error.
    public final void setError(Exception error)
    {
        if (ParserDebug.debug)
        {
            ParserDebug.logDebug(this, "an error occurred!");
        }

        ParserDebug.logError(this, error, true);
        this.failed = true;
        this.error = error;
    }
}
