/*
 * Forwards text to a sink writer, and the close mode sets how far close and flush reach it. Below
 * 1, close also closes the sink. Below 2, flush reaches it.
 */
package app.article;

import java.io.IOException;
import java.io.Writer;

public abstract class FlushingWriter extends TextWriter {
	protected Writer		sink;
	private final int		mode;

	public FlushingWriter(Writer target, int closeMode) {
		this(target, target, closeMode);
	}

	public FlushingWriter(Object lock, Writer target, int closeMode) {
		super(lock);
		sink = target;
		mode = closeMode;
	}

	/**
	 * Writes chars from offset up to startIndex exclusive and returns startIndex + 1. For offset 2
	 * and startIndex 5, it writes 3 chars and returns 6.
	 */
	protected static final int writeRange(Writer target, char chars[], int offset, int startIndex) throws IOException {
		int count = startIndex - offset;
		if (count > 0)
			target.write(chars, offset, count);
		return startIndex + 1;
	}

	@Override
	public final void close() throws IOException {
		flush();
		onClose();
		if (mode < 1)
			sink.close();
	}

	protected void onClose() {
	}

	@Override
	public void flush() throws IOException {
		if (mode < 2)
			sink.flush();
	}
}
