/*
 * Sends an encrypted XML request and turns the reply into a typed response object. When the
 * request body is written, getDocument takes the request's XML, serializes every child of its
 * "api" element into one string, encrypts that string and stores the ciphertext as the element's
 * text. The reply goes through fetchRemote and writeToFile, then to onLoaded. onLoaded either
 * parses it as a DOM and decrypts the "api" text back into child nodes, or, when encrypted is set,
 * decodes it while streaming through EncryptingStream into a parser. Either way deliverResult
 * stores the response, shows a toast if nothing parsed and tells the listener whether it
 * succeeded. setRequest must be called first, since it supplies the URL, key and salt; without a
 * request every path yields null.
 */
package api.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.zentedor.dehoust.app.R;
import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.article.XmlParserBase;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.crypto.stream.CipherBuilder;
import app.crypto.stream.CryptoBuilder;
import app.loader.file.ResultListener;
import app.loader.file.StoredFileLoader;
import app.util.DateTimeUtil;
import app.util.StringUtils;

import de.zentedor.tools.ui.ViewUtils;

import net.jalvovia.body.XmlBody;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ApiLoader<ApiRequest extends UserNodeConfig, ApiResponse extends ApiXmlResponse> extends StoredFileLoader<Integer, InputStream> implements XmlBody.DocumentSupplier {

	/**
	 * Shared by request encryption in getDocument and reply decryption in parseResponse, so both
	 * directions use the same CBC, 256-bit, zero-padded, IV-prefixed Base64 text format, with
	 * compression off.
	 */
	static final CipherBuilder CRYPTO_CONFIG = new CipherBuilder()
			.setMode(CipherBuilder.CipherMode.cmCBC)
			.setKeySize(CipherBuilder.KeySize.ks256)
			.setPadding(CipherBuilder.PaddingMode.pmZeros)
			.setUseIv(true)
			.setUseBase64(true)
			.setCompress(false);

	/**
	 * Used only on the streaming path; its IV and key strings are reset from the current request
	 * on every load, because this one object is reused across loads.
	 */
	private final CryptoBuilder cryptoConfig = new CryptoBuilder()
			.setCipherMode(CryptoBuilder.CipherMode.cmCBC)
			.setKeySize(CryptoBuilder.KeySize.ks256)
			.setPaddingMode(CryptoBuilder.PaddingMode.pmZeros);
	
	private ApiRequest request;
	private ApiResponse response;
	private ResultListener listener;
	/**
	 * Zero disables the failure toast in deliverResult.
	 */
	private int toastResId = R.string.no_server_data;
	/**
	 * Chooses the onLoaded path: false parses the whole reply as XML and decrypts the api text,
	 * true decodes the reply while it is being parsed.
	 */
	public boolean encrypted = false;
	
	/**
	 * May be null, in which case createResponse yields null and every load is reported to the
	 * listener as a failure.
	 */
	private final Class<ApiResponse> responseClass;
	
	public ApiLoader(Context context, Class<ApiResponse> responseClass) {
		super(context);
		this.responseClass = responseClass;
		// Passing this loader as the document supplier is what makes getDocument produce the
		// request body.
		setRequestBody(new XmlBody(this, false));
	}

	private final ApiResponse createResponse() {
		return (responseClass != null)? (ApiResponse) AndroidAppUtils.createInstance(responseClass): null;
	}
	
	/**
	 * The request's API key and token act as the key and salt for both encryption and decryption;
	 * both are null until setRequest has been called.
	 */
	private final String getKey() {
		return (request != null)? request.getApiKey(): null;
	}
	
	private final String getSalt() {
		return (request != null)? request.getToken(): null;
	}
	
	/**
	 * When the result is null, the toast is shown only if the context is an Activity and
	 * toastResId is non-zero; a non-null result may show its own message instead. The response is
	 * stored before the listener fires, so the listener can read it through getResponse. Success
	 * is reported only for a non-null result whose isSuccess is true.
	 */
	private final void deliverResult(ApiResponse result) {
		Context context = getContext();
		if (result == null) {
			if (context instanceof Activity) {
				if (toastResId != 0) {
					if (ParserDebug.debug) {
						ParserDebug.logWarn(this, "show toast ("+StringUtils.getResourceString(context, toastResId)+")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					ViewUtils.showToast((Activity)context, toastResId, Toast.LENGTH_SHORT);
				}
			}
		} else {
			result.canShowMessage(context);
		}
		setResponse(result);
		/* now deliver the result */
		if (listener != null) {
			listener.onResult(this, result != null && result.isSuccess());
		}
	}
	
	private final synchronized void setResponse(ApiResponse result) {
		this.response = result;
	}

	/**
	 * Returns null when the document or the request is missing, or when the api text fails to
	 * decrypt. It still returns null when decryption works but createResponse has no class to
	 * build.
	 */
	private final ApiResponse parseResponse(Document doc) {
		ApiResponse result = null;
		if (doc != null && request != null) {
			Node rootNode = XmlUtils.getRootNode(doc);
			Node apiNode = XmlUtils.findChildNode(rootNode, "api"); //$NON-NLS-1$
			String cryptoText = XmlUtils.getTextContent(apiNode, null);
			// Clearing the ciphertext first leaves the api node holding only the decrypted
			// children that are appended below.
			XmlUtils.setText(apiNode, null);
			cryptoText = CRYPTO_CONFIG.decryptString(cryptoText, getKey(), getSalt());
			if (cryptoText != null) {
				// The decrypted text may hold several sibling elements, so it is wrapped in a
				// synthetic root to parse as one document; for example "<a/><b/>" becomes
				// "<xml><a/><b/></xml>", and a and b then move under api.
				rootNode = XmlUtils.getRootNode(XmlUtils.parseXmlString("<xml>"+cryptoText+"</xml>")); //$NON-NLS-1$ //$NON-NLS-2$
				if (rootNode != null) {
					/* move the decrypted nodes into the api node of the original document */
					Node node;
					boolean added;
					// The loop relies on each move taking the node out of the temporary root, so
					// getFirstChild moves on to the next node; it stops when the root is empty or
					// a move reports false.
					do {
						node = rootNode.getFirstChild();
						if (node != null) {
							added = XmlUtils.adoptAndAppend(doc, apiNode, node);
						} else {
							added = false;
						}
					} while (added && node != null);
				}
				ApiResponse apiResponse = createResponse();
				if (apiResponse != null) {
					// The response reads the whole patched document, not just the api node.
					apiResponse.readXml(getRequestContext(), doc);
					apiResponse.canShowMessage(getContext());
				}
				result = apiResponse;
			}
		}
		return result;
	}
	
	@Override
	protected final void onLoaded(InputStream stream) {
		boolean logging = ParserDebug.debug;
		// A start time is taken only in debug mode, for the load-duration log at the end.
		Date dt = (logging)? new Date(): null;
		if (!encrypted) {
			/* parse it as XML data */
			Document doc = XmlUtils.parseXmlStream(stream);
			ApiResponse result = parseResponse(doc);
			deliverResult(result);
		} else {
			/* parse the crypto stream directly */
			if (logging) { ParserDebug.logDebug(this, "dataLoaded"); } //$NON-NLS-1$
			// A null stream skips parsing and is reported as a failure.
			ApiResponse result = (stream != null)? createResponse(): null;
			
			if (result != null) {
				// The request's API key becomes the IV string and its token the key string; the
				// same two values are also passed to EncryptingStream.create.
				cryptoConfig.setIvString(getKey()).setKeyString(getSalt());
				stream = EncryptingStream.create(stream, cryptoConfig, getKey(), getSalt());
				XmlStreamParser.XmlStreamParserBuilder parserBuilder = new XmlStreamParser.XmlStreamParserBuilder();
				((XmlStreamParser.XmlStreamParserBuilder) parserBuilder.withFlags(9)).setInputStream(stream);
				// On a parse failure the partly filled response is dropped, so the listener sees a
				// failure rather than incomplete data.
				boolean parsingOk = parserBuilder.parse(stream, result);
				if (parsingOk) {
					result.onReadFinished2(getRequestContext());
				} else {
					result = null;
				}
			}
			// Runs on both outcomes; closing the wrapper also closes the underlying stream.
			StreamUtils.closeQuietly(stream);
			deliverResult(result);
		}
		if (logging) {
			ParserDebug.logDebug(this, "Load duration: "+(new Date().getTime()-DateTimeUtil.toMillis(dt))+"ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	protected final InputStream fetchRemote() {
		// The remote stream is returned unchanged; all decoding happens later in onLoaded.
		return loadStream();
	}
	
	public final ApiResponse getResponse() {
		return response;
	}
	
	@Override
	public final Document getDocument(AppContext context) {
		Document result = null;
		if (request != null) {
			Document doc = request.buildDocument();
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "Request (unencrypted)"); //$NON-NLS-1$
				ParserDebug.logDebug(this, doc);
			}
			Node apiNode = (doc != null)? XmlUtils.findChildNode(XmlUtils.getRootNode(doc), "api"): null; //$NON-NLS-1$
			if (apiNode != null) {
				boolean removed = true;
				Node node;
				StringBuilder buffer = new StringBuilder();
				do {
					node = apiNode.getFirstChild();
					if (node != null) {
						buffer.append(XmlUtils.nodeToString(node, false));
						removed = XmlUtils.removeChildNode(apiNode, node);
					}
				} while (removed && node != null);
				if (removed) {
					String data = buffer.toString();
					buffer.replace(0, buffer.length(), ""); //$NON-NLS-1$
					data = buffer.append(data).toString();
					// Uses the same cipher setup, key and salt that parseResponse uses for
					// decryption.
					String encrypted = CRYPTO_CONFIG.encryptString(data, getKey(), getSalt());
					XmlUtils.setText(apiNode, encrypted);
					if (ParserDebug.debug) {
						ParserDebug.logDebug(this, "Request (encrypted)"); //$NON-NLS-1$
						ParserDebug.logDebug(this, doc);
					}
				}
				if (removed) {
					result = doc;
				}
			}
		}
		return result;
	}

	@Override
	protected final InputStream readStream(InputStream stream) {
		// Performs no transformation on read; decoding is left to onLoaded.
		return stream;
	}

	@Override
	protected final InputStream writeToFile(InputStream stream, File file) {
		// just write to file and then reread from file
		FileUtils.writeStreamToFile(stream, file);
		FileUtils.closeStream(stream);
		return FileUtils.openFileStream(file);
	}
	
	/**
	 * The setters return this, so calls can be chained, for example
	 * setRequest(r).setListener(l).setToastResId(0).
	 */
	public final ApiLoader<ApiRequest, ApiResponse> setToastResId(int resId) {
		this.toastResId = resId;
		return this;
	}

	public final ApiLoader<ApiRequest, ApiResponse> setListener(ResultListener responseListener) {
		this.listener = responseListener;
		return this;
	}
	
	/**
	 * The request's node name becomes the URL; a null request clears both the request and the URL.
	 */
	public final ApiLoader<ApiRequest, ApiResponse> setRequest(ApiRequest request) {
		this.request = request;
		setUrl((request != null)? request.getNodeName(): null);
		return this;
	}
}
