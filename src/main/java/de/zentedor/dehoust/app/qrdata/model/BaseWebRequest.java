/*
 * Builds a load job for one web service call. The URL is the configured root, then the start path,
 * then the subclass endpoint. The request body is this object written through write2. The reply is
 * parsed into the subclass response type and checked by BaseResponse.successCheck. Subclasses
 * supply the endpoint, response factory, cache hours and cache file name, and may add body or
 * parcel fields after calling the base versions. The language tag is the only state held here; it
 * is parcelled first, so subclass parcel data follows it.
 */
package de.zentedor.dehoust.app.qrdata.model;

import android.content.Context;
import android.os.Parcel;

import app.article.AppContext;
import app.article.FileUtils;
import app.article.JsonWriter;
import app.article.ParcelUtils;
import app.article.ResourceText;
import app.core.events.Factory;
import app.load.pipeline.DocumentLoader;
import app.task.Producer;
import d.a.d.n.a3.filetask.TextStreamTask;
import net.jalvovia.body.ObjectBody.JsonBody;
import app.settings.StorageLocation;
import app.util.DateTimeUtil;
import app.util.ListenerThread;
import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public abstract class BaseWebRequest<JsonResponse extends BaseResponse> implements JsonWriter.Body {
	private static final ResourceText rootUrl = new ResourceText(R.string.config_dehoust_string_url_dehoust_webservice_v2021_root);
	private static final ResourceText startPath = new ResourceText(R.string.config_dehoust_string_urlpath_dehoust_webservice_v2021_start);
	private static final String invalidMarker = StringUtils.uuidToStringFlags(MathUtils.nilUuid(), 5);
	private static DateFormat dateFormat = null;

	private static final String timestamp() {
		return dateFormatter().format(new Date());
	}

	/**
	 * One formatter is created lazily and shared by all requests; it renders the current time with
	 * the pattern yyyy-MM-dd_HH-mm-ss.
	 */
	private static final DateFormat dateFormatter() {
		if (dateFormat == null) {
			dateFormat = DateTimeUtil.createFormat("yyyy-MM-dd_HH-mm-ss");
		}
		return dateFormat;
	}

	private String languageTag;

	protected BaseWebRequest(Parcel in) {
		languageTag = ParcelUtils.readStringValue(in);
	}

	protected BaseWebRequest(String languageTag) {
		this.languageTag = StringUtils.emptyToNull(languageTag);
	}

	protected abstract String endpoint();

	protected void writeFieldsToParcel(Parcel dest) {
		ParcelUtils.writeStringValue(dest, languageTag);
	}

	/**
	 * A null tag falls back to "de-DE" and is stored, so after the first body write or cache path
	 * the field is no longer null and later parcels carry "de-DE".
	 */
	private final String getLanguage() {
		if (languageTag == null) {
			languageTag = "de-DE";
		}
		return languageTag;
	}

	public final Producer.ProducerJob<ListenerThread, JsonResponse> buildRequest(AppContext context) {
		final TextStreamTask.TextStreamSource source = new TextStreamTask.TextStreamSource(context);
		final String endpoint = endpoint();
		final int cacheHours = cacheHours(context);

		source.setUrl(rootUrl.getTextFor(context) + startPath.getTextFor(context) + endpoint).setRequestBody(new JsonBody(this));
		// File caching needs both a positive cacheHours and a non-null file name. With "de-DE",
		// endpoint "V1/GetQrData" and name "x", the path is webapi/v2021/de-DE/V1/GetQrData/x.jsn,
		// because the slash in the endpoint adds a directory level.
		if (cacheHours > 0) {
			final String fn = cacheFileName();

			if (fn != null) {
				source.loadFrom(StorageLocation.stCache, "webapi" + FileUtils.separatorChar + "v2021" + FileUtils.separatorChar + getLanguage() + FileUtils.separatorChar + endpoint, fn + ".jsn", true).setMaxAgeHours(cacheHours);
			}
		}
		// The loader builds the response through the subclass factory and passes it to
		// successCheck, so a reply whose success flag is false makes the listener throw an
		// AppException.
		return TextStreamTask.createUtf8(new DocumentLoader.DataDocumentLoader<ListenerThread, JsonResponse, AppContext>(responseFactory(), context).withListener(BaseResponse.successCheck()), source);
	}

	protected abstract Factory.ConstantFactory<? extends JsonResponse> responseFactory();

	protected abstract int cacheHours(AppContext context);

	protected abstract String cacheFileName();

	protected static final String cleanOrNull(String value) {
		// Yields null for an empty value or for one equal, ignoring case, to the marker built from
		// the nil UUID; anything else is lowercased, so "AbC" becomes "abc".
		return (StringUtils.isEmpty(value) || (StringUtils.equalsIgnoreCase(value, invalidMarker))) ? (null) : (StringUtils.toLowerCase(value));
	}

	protected static final String orUnderscore(String value) {
		// Empty values become "_"; any other value passes through unchanged.
		return (StringUtils.isEmpty(value)) ? ("_") : (value);
	}

	public static final String buildUrl(Context context, String applicationRelativeUrl) {
		if (StringUtils.isEmpty(applicationRelativeUrl)) {
			return null;
		} else if (applicationRelativeUrl.startsWith("/")) {
			// a leading slash is relative to the web service root
			return (rootUrl.resolveText(context) + applicationRelativeUrl.substring(1));
		} else {
			return (applicationRelativeUrl.contains("://")) ? (applicationRelativeUrl) : (null);
		}
	}

	@Override
	public void write2(JsonWriter.ObjectWriter target) throws IOException {
		// The body always starts with v = 1, the current timestamp as t and the language as c;
		// subclasses append their own fields after calling this.
		target.putInt("v", 1).putString("t", timestamp()).putString("c", getLanguage());
	}
}
