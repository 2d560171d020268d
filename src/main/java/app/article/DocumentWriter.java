/*
 * Abstract base for writing a document to a character stream in a fixed order. start, writeContent
 * and close run in sequence inside writeDocument. start wraps the target in a 1024-char
 * BufferedWriter unless it already is one, and asks the subclass for its document object. close
 * runs the subclass hook beginDocument, then flushes, closes and drops the writer. The stream
 * entry points build a Writer from a StringUtils.TextEncoding and funnel into writeDocument.
 */
package app.article;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import app.util.StringUtils;

abstract class DocumentWriter<Type extends DocumentWriter<Type, DocumentWriterInterface>, DocumentWriterInterface> {

  /**
   * A FlushingWriter whose sink can be replaced or cleared after construction through the static
   * helpers.
   */
  protected static abstract class WriterState extends FlushingWriter {

    WriterState(Object stateSource, Writer stateWriter) {
      super(stateSource, stateWriter, 2);
    }

    protected static final void clearWriter(WriterState writerState) {
      if (writerState != null)
        writerState.setWriter(null);
    }

    protected static final void setWriterIfPresent(WriterState writerState, Writer stateWriter) {
      if (writerState != null)
        writerState.setWriter(stateWriter);
    }

    protected final void setWriter(Writer stateWriter) {
      sink = stateWriter;
    }
  }

  protected BufferedWriter writer;

  protected abstract Type createDocument(BufferedWriter bufferedWriter);

  protected abstract void beginDocument();

  /**
   * Does nothing if start was never called or close already ran, since writer is nulled at the
   * end. Anything beginDocument writes is included in the flush.
   */
  public final void close() throws IOException {
    if (writer != null) {
      beginDocument();
      writer.flush();
      writer.close();
      writer = null;
    }
  }

  /**
   * Replaces any current writer without closing it.
   */
  public final Type start(final Writer newWriter) {
    writer = (newWriter instanceof BufferedWriter) ? (BufferedWriter) newWriter : new BufferedWriter(newWriter, 1024);
    return createDocument(writer);
  }

  public final void writeToStream(OutputStream stream, int bufferSize, StringUtils.TextEncoding encoding, boolean bigEndian, DocumentWriterInterface content)
      throws IOException {
    writeDocument(encoding.createWriter(stream, bufferSize, bigEndian), content);
  }

  public final void writeUtf8Stream(OutputStream stream, int bufferSize, boolean bigEndian, DocumentWriterInterface content)
      throws IOException {
    writeToStream(stream, bufferSize, StringUtils.TextEncoding.ctUtf8, bigEndian, content);
  }

  /**
   * Always encodes as UTF-8.
   */
  public void writeStream(OutputStream stream, boolean bigEndian, DocumentWriterInterface content)
      throws IOException {
    writeUtf8Stream(stream, 0, bigEndian, content);
  }

  /**
   * If writeContent throws, close is skipped, so the writer field stays set and the target stays
   * open.
   */
  public final void writeDocument(Writer textWriter, DocumentWriterInterface content) throws IOException {
    start(textWriter);
    writeContent(content);
    close();
  }

  protected abstract void writeContent(DocumentWriterInterface content) throws IOException;

}
