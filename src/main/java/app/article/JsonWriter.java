package app.article;

import app.util.MathUtils;
import app.util.StringUtils;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public final class JsonWriter extends DocumentWriter<JsonWriter, JsonWriter.Body> {
    public static final FileUtils.TrailingMode trailingStatePolicy = FileUtils.TrailingMode.IGNORE_TRAILING_STATE;
    private boolean indenting = false;
    private boolean crlfAware = false;
    private boolean uppercaseHex = false;

    private WriterState stringSink = null;
    private WriterState exponentSink = null;
    private DateFormat dateFormat = null;

    private final List<Level> levels = new ArrayList<>();
    private int depth = -1;

    private final ObjectWriter objectWriter = new ObjectWriter(this);
    private final ArrayWriter arrayWriter = new ArrayWriter(this);

    public JsonWriter() {
        objectWriter.setArrayWriter(arrayWriter);
        arrayWriter.setObjectWriter(objectWriter);
    }

    public interface Body {
        void write2(ObjectWriter w) throws IOException;
    }

    private final void openContainer(int containerType) throws IOException {
        depth++;
        while (levels.size() <= depth) levels.add(new Level());

        levels.get(depth).resetTo(containerType);
        writer.write(Brackets.openTokens[containerType]);
    }

    private final void writeIndent() throws IOException {
        writeNewline(depth);
    }

    private final void writeNewline(int indentLevel) throws IOException {
        writer.write('\n');

        if (indentLevel >= 0) {
            writer.write(StringUtils.repeatChar('\t', indentLevel + 1));
        }
    }

    private final WriterState getExponentSink() {
        //noinspection resource
        if (exponentSink == null) exponentSink = new LowerExponentWriter(this, writer);
        return exponentSink;
    }

    private final WriterState getStringSink() {
        //noinspection resource
        if (stringSink == null) stringSink = new StringEscapingWriter(this, writer);
        return stringSink;
    }

    private final boolean hasItems() {
        return levels.get(depth).wasWritten();
    }

    private final void close2() throws IOException {
        writeCloseBracket(levels.get(depth));
        --depth;
    }

    private final void writeCloseBracket(Level level) throws IOException {
        if (indenting && level.written) writeNewline(depth - 1);
        writer.write(Brackets.closeTokens[level.index]);
    }

    @Override
    protected final void beginDocument() {
        WriterState.clearWriter(stringSink);
        WriterState.clearWriter(exponentSink);
    }

    @Override
    protected final JsonWriter createDocument(BufferedWriter writer) {
        WriterState.setWriterIfPresent(stringSink, writer);
        WriterState.setWriterIfPresent(exponentSink, writer);
        return this;
    }

    @Override
    protected final void writeContent(Body content) throws IOException {
        // 0 opens an object
        openContainer(0);
        content.write2(objectWriter);
        close2();
    }

    @Documented
    @Inherited
    @Retention(RetentionPolicy.SOURCE)
    private @interface Brackets {
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        char[][] openTokens = {{'{'}, {'['}};
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        char[][] closeTokens = {{'}'}, {']'}};
    }

    private static final class Level {
        int index = 0;
        boolean written = false;

        final boolean wasWritten() {
            if (written) return true;
            written = true;
            return false;
        }

        final void resetTo(int index) {
            this.index = index;
            written = false;
        }
    }

    private static abstract class ValueWriter {
        static final char[] comma = {','};
        private static final char[] nullToken = "null".toCharArray();
        protected final JsonWriter owner;

        ValueWriter(JsonWriter owner) {
            this.owner = owner;
        }

        private final void writeRaw(String str, boolean quote, boolean fixExponent) throws IOException {
            if (quote) owner.writer.write('"');
            if (fixExponent) {
                Writer sink = owner.getExponentSink();
                sink.write(str);
                sink.flush();
            } else {
                owner.writer.write(str);
            }
            if (quote) owner.writer.write('"');
        }

        final void writeQuoted(String str) throws IOException {
            owner.writer.write('"');
            Writer sink = owner.getStringSink();
            sink.write(str);
            sink.flush();
            owner.writer.write('"');
        }

        final void writeNull() throws IOException {
            owner.writer.write(nullToken);
        }

        final void writeInt(int value, boolean quote, boolean hex) throws IOException {
            writeRaw(MathUtils.intToString(value), quote, hex);
        }

        final void writeBoolean(boolean value, boolean useTextForm, boolean quote) throws IOException {
            writeRaw(MathUtils.boolToString(value, useTextForm), quote, false);
        }
    }

    public static final class ObjectWriter extends ValueWriter {
        private static final char[] colon = {':'};
        private ArrayWriter arrayWriter = null;

        ObjectWriter(JsonWriter owner) {
            super(owner);
        }

        private final boolean writeFieldIfNonNull(String name, Object value, int includeAll) throws IOException {
            if (value == null) {
                // modes 3 and 4 leave null fields out
                if (includeAll != 3 && includeAll != 4) {
                    writeKey(name);
                    writeNull();
                }
                return false;
            }
            return true;
        }

        private final void writeKey(String name) throws IOException {
            if (owner.hasItems()) owner.writer.write(comma);
            if (owner.indenting) owner.writeIndent();
            writeQuoted(name);
            owner.writer.write(colon);
            if (owner.indenting) owner.writer.write(' ');
        }

        public final ObjectWriter putBoolean(String name, Boolean value) throws IOException {
            return putBooleanOptional(name, value, false, 3, 0);
        }

        public final ObjectWriter putBooleanOptional(String name, Boolean value, boolean useTextForm, int includeNull, int hexInt) throws IOException {
            if (writeFieldIfNonNull(name, value, includeNull))
                writeBooleanValue(name, value, useTextForm, includeNull, hexInt);
            return this;
        }

        public final ObjectWriter writeBooleanValue(String name, boolean value, boolean useTextForm, int includeNull, int hexInt) throws IOException {
            switch (includeNull) {
                case 1:
                    writeKey(name);
                    if (!value) {
                        writeNull();
                        return this;
                    }
                    break;
                case 4:
                    if (!value) return this;
                    writeKey(name);
                    break;
                default:
                    writeKey(name);
                    break;
            }

            writeBoolean(value, useTextForm, BitFlags.allBitsSet(hexInt, 1));
            return this;
        }

        public final ObjectWriter putInt(String name, int value) throws IOException {
            return writeIntValue(name, value, 3, 0);
        }

        public final ObjectWriter writeIntValue(String name, int value, int includeZero, int hexInt) throws IOException {
            switch (includeZero) {
                case 1:
                    writeKey(name);
                    if (value == 0) {
                        writeNull();
                        return this;
                    }
                    break;
                case 4:
                    if (value == 0) return this;
                    writeKey(name);
                    break;
                default:
                    writeKey(name);
                    break;
            }

            writeInt(value, BitFlags.allBitsSet(hexInt, 1), BitFlags.allBitsSet(hexInt, 2));
            return this;
        }

        public final ObjectWriter putIntegerOptional(String name, Integer value, int includeNull, int hexInt) throws IOException {
            if (writeFieldIfNonNull(name, value, includeNull)) writeIntValue(name, value, includeNull, hexInt);

            return this;
        }

        public final ObjectWriter putString(String name, String value) throws IOException {
            return writeStringValue(name, value, 3);
        }

        public final ObjectWriter writeStringValue(String name, String value, int includeNull) throws IOException {
            if (writeFieldIfNonNull(name, value, includeNull)) {
                switch (includeNull) {
                    case 1:
                        writeKey(name);
                        if (value.isEmpty()) {
                            writeNull();
                            return this;
                        }
                        break;
                    case 4:
                        if (value.isEmpty()) return this;
                        writeKey(name);
                        break;
                    default:
                        writeKey(name);
                        break;
                }
                writeQuoted(value);
            }
            return this;
        }

        void setArrayWriter(ArrayWriter arrayWriter) {
            this.arrayWriter = arrayWriter;
        }
    }

    public static final class ArrayWriter extends ValueWriter {
        private static final Sentinel sentinel = new Sentinel();
        private ObjectWriter objectWriter = null;

        void setObjectWriter(ObjectWriter objectWriter) {
            this.objectWriter = objectWriter;
        }

        ArrayWriter(JsonWriter owner) {
            super(owner);
        }

        public static final class Sentinel {
            Sentinel() {}
        }
    }

    private static final class LowerExponentWriter extends WriterState {
        private static final char[] lowerE = {'e'};

        LowerExponentWriter(Object owner, Writer target) {
            super(owner, target);
        }

        @Override
        public final void write(char[] buf, int offset, int length) throws IOException {
            if (length > 0) {
                int i, lastWriteIdx = offset, maxIndex = (offset + length) - 1;

                for (i = offset; i <= maxIndex; i++) {
                    if (buf[i] == 'E') {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write(lowerE);
                    }
                }

                writeRange(sink, buf, lastWriteIdx, maxIndex + 1);
            }
        }
    }

    private static final class StringEscapingWriter extends WriterState {
        private final JsonWriter owner;
        private boolean pendingCr = false;
        private byte[] utf16Bytes;
        private char[] hexChars;

        StringEscapingWriter(JsonWriter owner, Writer sink) {
            super(owner, sink);
            this.owner = owner;
        }

        private final void writeUnicodeEscape(char c) throws IOException {
            sink.write("\\u");

            if (utf16Bytes == null) utf16Bytes = new byte[2];
            if (hexChars == null) hexChars = new char[utf16Bytes.length * 2];

            utf16Bytes[0] = (byte) ((c >>> 8) & 255);
            utf16Bytes[1] = (byte) (c & 255);

            if (owner.uppercaseHex) StringUtils.writeHexLower(utf16Bytes, 0, utf16Bytes.length, sink, hexChars);
            else StringUtils.writeHexUpper(utf16Bytes, 0, utf16Bytes.length, sink, hexChars);
        }

        @Override
        public final void flush() throws IOException {
            if (pendingCr) {
                pendingCr = false;
                sink.write("\\r");
            }

            super.flush();
        }

        @Override
        public final void write(char[] buf, int offset, int length) throws IOException {
            if (length <= 0) return;

            if (pendingCr) {
                pendingCr = false;
                if (buf[offset] != '\n') sink.write("\\r");
            }

            int i, lastWriteIdx = offset, maxIndex = (offset + length) - 1;

            for (i = offset; i <= maxIndex; i++) {
                switch (buf[i]) {
                    case '\0':
                    case '\1':
                    case '\2':
                    case '\3':
                    case '\4':
                    case '\5':
                    case '\6':
                    case '\7':
                    case '\u000b':
                    case '\u000e':
                    case '\u000f':
                    case '\u0010':
                    case '\u0011':
                    case '\u0012':
                    case '\u0013':
                    case '\u0014':
                    case '\u0015':
                    case '\u0016':
                    case '\u0017':
                    case '\u0018':
                    case '\u0019':
                    case '\u001a':
                    case '\u001b':
                    case '\u001c':
                    case '\u001d':
                    case '\u001e':
                    case '\u001f':
                    case '\u007f':
                    case '\u0080':
                    case '\u0081':
                    case '\u0082':
                    case '\u0083':
                    case '\u0084':
                    case '\u0085':
                    case '\u0086':
                    case '\u0087':
                    case '\u0088':
                    case '\u0089':
                    case '\u008a':
                    case '\u008b':
                    case '\u008c':
                    case '\u008d':
                    case '\u008e':
                    case '\u008f':
                    case '\u0090':
                    case '\u0091':
                    case '\u0092':
                    case '\u0093':
                    case '\u0094':
                    case '\u0095':
                    case '\u0096':
                    case '\u0097':
                    case '\u0098':
                    case '\u0099':
                    case '\u009a':
                    case '\u009b':
                    case '\u009c':
                    case '\u009d':
                    case '\u009e':
                    case '\u009f': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        writeUnicodeEscape(buf[i]);
                    }
                    break;

                    case '\b': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write("\\b");
                    }
                    break;
                    case '\t': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write("\\t");
                    }
                    break;
                    case '\n': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write("\\n");
                    }
                    break;
                    case '\f': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write("\\f");
                    }
                    break;
                    case '\r': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);

                        // a CR followed by LF is dropped; a trailing CR waits for the next chunk
                        if (owner.crlfAware) {
                            if (i >= maxIndex) {
                                pendingCr = true;
                                break;
                            }
                            if (buf[i + 1] == '\n') break;
                        }
                        sink.write("\\r");
                    }
                    break;

                    case '"':
                    case '/':
                    case '\\': {
                        lastWriteIdx = writeRange(sink, buf, lastWriteIdx, i);
                        sink.write('\\');
                        sink.write(buf, i, 1);
                    }
                }
            }

            writeRange(sink, buf, lastWriteIdx, maxIndex + 1);
        }
    }
}
