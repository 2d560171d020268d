/*
 * Concrete pull parser over an XmlPullParser built from a stream or a reader. Its builder opens
 * the raw parser and wraps it with the given flags. After each parse it closes and forgets the
 * stream and reader, so setInputStream must be called again before the next parse. Attribute
 * values are read through a cursor that forwards the selected index to a lazily read attribute
 * value.
 */
package app.article;

import java.io.InputStream;
import java.io.Reader;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

public final class XmlStreamParser extends XmlParserBase<XmlStreamParser, XmlPullParser, XmlStreamParser.AttributeCursor>
{
    /**
     * Private, so instances come only from the builder's wrap.
     */
    private XmlStreamParser(XmlPullParser raw, int flags)
    {
        super(raw, flags, new AttributeCursor(raw));
    }

    public interface XmlStreamListener extends NodeListener<XmlStreamParser> {}

    public static final class AttributeCursor extends WrappedValue<AttributeValue<XmlPullParser>>
            implements AttributeIndexSetter
    {
        AttributeCursor(XmlPullParser raw)
        {
            super(new AttributeValue<>(raw));
        }

        @Override
        public final void select(int index)
        {
            inner().select(index);
        }
    }

    public static final class XmlStreamParserBuilder extends ParserBuilder<XmlStreamParserBuilder,
            XmlPullParser, XmlStreamParser>
    {
        private XmlPullParser parser = null;
        private @Nullable InputStream stream = null;
        private @Nullable Reader reader = null;

        @Override
        protected final void release()
        {
            this.parser = null;
            // Closing here ends the input after every parse, whether it succeeded or not.
            StreamUtils.closeQuietly(this.stream);
            StreamUtils.closeQuietly(this.reader);
            this.stream = null;
            this.reader = null;
        }

        @Override
        protected final XmlPullParser openParser()
        {
            XmlPullParser p = this.parser;
            if (p == null)
            {
                // A reader, when present, takes precedence over the stream.
                p = this.reader != null ? XmlUtils.newPullParserForReader(this.reader)
                        : XmlUtils.newPullParser(this.stream);
            }

            return p;
        }

        @Override
        protected final XmlStreamParser wrap(XmlPullParser raw, int flags)
        {
            return new XmlStreamParser(raw, flags);
        }

        public final XmlStreamParserBuilder setInputStream(InputStream stream)
        {
            this.stream = stream;
            return this;
        }
    }
}
