/*
 * Stream helpers for flushing, closing, copying and reading whole streams into bytes, strings or
 * lines. Most of them catch I/O errors, log them through ParserDebug and report failure as false
 * or null, while readFully, copyLoop, readInto and flushAndCloseFlushable let IOException
 * propagate. copy allocates a 1024-byte buffer and hands off to copyWithBuffer, which runs
 * copyLoop, flushes the output and closes the input; the output is left open for the caller.
 */
package app.article;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FilterOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class StreamUtils
{
	public static final boolean closeQuietly(Closeable closable)
	{
		return closeSafely(closable, true);
	}

	public static final boolean flushQuietly(OutputStream os)
	{
		boolean flushed = false;

		if (os != null)
		{
			try
			{
				os.flush();
				flushed = true;
			}
			catch (IOException e)
			{
				ParserDebug.logError(StreamUtils.class, e, true);
			}
		}

		return flushed;
	}

	/** @return true if flush+close succeeded */
	public static final boolean flushAndClose(OutputStream os)
	{
		boolean isFlushed = flushQuietly(os);
		// Both results are taken before combining, so the stream is closed even when flushing
		// failed.
		boolean isClosed = closeQuietly(os);
		return isFlushed && isClosed;
	}

	/** @see #flushAndClose */
	public static final <E extends Flushable & Closeable> void flushAndCloseFlushable(E target) throws IOException
	{
		target.flush();
		target.close();
	}

	public static final int readFully(InputStream in, byte[] dest, int offset, int length) throws IOException
	{
		int total = 0;

		// Stops once length bytes are in or read returns -1 at end of stream; the total can then
		// be smaller than requested, e.g. asking for 100 bytes from a stream with 60 left returns
		// 60.
		while (length > 0)
		{
			int result = in.read(dest, offset, length);
			if (result >= 0)
			{
				total += result;
				offset += result;
				length -= result;
			}
			else
			{
				length = 0;
			}
		}

		return total;
	}

	public static final byte[] readAllBytes(InputStream stream)
	{
		byte[] bytes = null;

		if (stream != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			boolean copied = copy(stream, baos);
			closeQuietly(baos);
			// copy closes the input, so a null result means either a null stream or a failed copy.
			if (copied == true)
			{
				bytes = baos.toByteArray();
			}
		}

		return bytes;
	}

	public static final boolean copy(InputStream in, OutputStream out)
	{
		boolean success = false;

		if ((in != null) && (out != null))
		{
			byte buf[] = new byte[1024];

			success = copyWithBuffer(in, out, buf);
		}
		else
		{
			closeQuietly(in);
			closeQuietly(out);
		}

		return success;
	}

	public static final boolean copyWithBuffer(InputStream in, OutputStream out, byte[] buf)
	{
		boolean success = false;

		if ((in != null) && (out != null) && (buf != null) && (buf.length != 0))
		{
			try
			{
				copyLoop(in, out, buf);
				out.flush();
				success = true;
				// The input is closed on success and on failure, but out is closed only when an
				// argument is invalid.
				closeQuietly(in);
			}
			catch (Exception e)
			{
				closeQuietly(in);
				ParserDebug.logError(StreamUtils.class, e, true);
			}
		}
		else
		{
			closeQuietly(in);
			closeQuietly(out);
		}

		return success;
	}

	public static final void copyLoop(InputStream in, OutputStream out, byte buf[]) throws IOException
	{
		while (true)
		{
			int read = in.read(buf);
			if (read == -1)
			{
				break;
			}
			out.write(buf, 0, read);
		}
	}

	public static final String readString(InputStream in)
	{
		String text = null;

		if (in != null)
		{
			// InputStreamReader here decodes with the platform default charset.
			text = readReader(new InputStreamReader(in));
		}

		return text;
	}

	public static final String readReader(Reader in)
	{
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];

		try
		{
			// With isPrivateReader true, readInto closes the reader after reading; on an
			// IOException it is closed here instead and the method returns null.
			readInto(in, true, sb, buf);
		}
		catch (IOException e)
		{
			closeQuietly(in);
			ParserDebug.logError(StreamUtils.class, e, true);
			sb = null;
		}

		String text = (sb == null ? null : sb.toString());
		return text;
	}

	public static final void readInto(Reader in, boolean isPrivateReader, StringBuilder sb, char[] buffer) throws IOException
	{
		int len;

		do
		{
			len = in.read(buffer);
			if (len > 0)
			{
				sb.append(buffer, 0, len);
			}
		}
		while (len >= 0);

		if (isPrivateReader == true)
		{
			in.close();
		}
	}

	/** @return all lines read, the stream closed. Null, if the stream is null. */
	public static final List<String> readLines(InputStream in)
	{
		List<String> lines = null;

		if (in != null)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;

			lines = new ArrayList<String>();

			try
			{
				while ((line = reader.readLine()) != null)
				{
					lines.add(line);
				}
			}
			catch (IOException e)
			{
				// On a read error the lines gathered so far are still returned.
				ParserDebug.logError(StreamUtils.class, e, true);
			}

			closeQuietly(in);
		}

		return lines;
	}

	public static final boolean closeSafely(Closeable target, boolean appError)
	{
		boolean success = false;

		if (target != null)
		{
			try
			{
				target.close();
				success = true;
			}
			catch (IOException e)
			{
				ParserDebug.logError(StreamUtils.class, e, appError);
			}
		}

		return success;
	}

	public static class ConditionalOutputStream extends FilterOutputStream
	{
		/**
		 * 0 passes both flush and close to the wrapped stream, 1 passes flush but keeps the
		 * wrapped stream open on close, 2 or more passes neither.
		 */
		private final int level;

		public ConditionalOutputStream(OutputStream os, int level)
		{
			super(os);

			this.level = level;
		}

		protected void flushBuffer() throws IOException
		{
			flush();
		}

		@Override
		public final void close() throws IOException
		{
			flushBuffer();
			if (level < 1)
				out.close();
		}

		@Override
		public void flush() throws IOException
		{
			if (level < 2)
				out.flush();
		}
	}
}
