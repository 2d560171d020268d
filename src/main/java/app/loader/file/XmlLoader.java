/*
 * Loads an XML DOM Document through the StoredFileLoader base: remote fetches use loadDocument,
 * stored copies are parsed from a stream, fetched documents are saved to the target file and
 * returned unchanged, and each loaded document goes to the subclass's onDocumentLoaded.
 */
package app.loader.file;

import android.content.Context;

import app.article.XmlUtils;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

public abstract class XmlLoader<IdentifierType> extends StoredFileLoader<IdentifierType, Document> {

	protected XmlLoader (Context context) {
		super(context);
	}
	
	protected abstract void onDocumentLoaded (Document document);
	
	@Override
	protected final void onLoaded (Document result) {
		this.onDocumentLoaded(result);
	}

	@Override
	protected final Document fetchRemote () {
		return this.loadDocument();
	}
	
	@Override
	protected final Document readStream (InputStream stream) {
		return XmlUtils.parseXmlStream(stream);
	}
	
	@Override
	protected final Document writeToFile (Document result, File targetFile) {
		XmlUtils.saveToFile(result, targetFile);
		return result;
	}
}
