/*
 * Writer base whose append overloads return TextWriter, so calls chain without casts. It adds
 * appendInt, which appends the string MathUtils.intToString makes of an int.
 */
package app.article;

import java.io.IOException;
import java.io.Writer;

import app.util.MathUtils;

public abstract class TextWriter extends Writer {
	protected TextWriter() {
		super();
	}

	protected TextWriter(Object lock) {
		super(lock);
	}

	@Override
	public TextWriter append(char c) throws IOException {
		// The cast holds because Writer.append returns this object itself.
		return (TextWriter) super.append(c);
	}

	public TextWriter appendInt(int value) throws IOException {
		return append(MathUtils.intToString(value));
	}

	@Override
	public TextWriter append(CharSequence csq) throws IOException {
		return (TextWriter) super.append(csq);
	}

	@Override
	public TextWriter append(CharSequence csq, int start, int end) throws IOException {
		return (TextWriter) super.append(csq, start, end);
	}
}
