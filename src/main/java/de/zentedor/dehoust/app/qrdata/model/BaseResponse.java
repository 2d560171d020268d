/*
 * Parses the fields every web service reply shares (success flag, error message, content text)
 * from JSON, and supplies one shared listener that turns an unsuccessful reply into an
 * AppException. Subclasses override parseField and call this version first, so the base fields are
 * matched before theirs; a false return leaves the field to the subclass.
 */
package de.zentedor.dehoust.app.qrdata.model;

import app.article.AppContext;
import app.article.JsonParser;
import app.core.events.AppException;
import app.task.ThrowingConsumer;
import app.util.StringUtils;
import d.a.d.k.a0.text.TextSequence;

import de.zentedor.dehoust.app.R;

public abstract class BaseResponse implements JsonParser.Finishable<AppContext> {
	private static final String[] keys = {"v", "t"};
	private static ThrowingConsumer<BaseResponse> responseCache;

	/**
	 * The listener is created lazily and then reused for every response. Because success starts as
	 * false, a reply without an "s" field also fails this check.
	 */
	static final ThrowingConsumer<BaseResponse> successCheck() {
		if (responseCache == null) {
			responseCache = new ThrowingConsumer<BaseResponse>() {
				@Override
				public final void accept(BaseResponse response) throws AppException {
					if (!response.isSuccess()) {
						final TextSequence text = ((new TextSequence()).addResource(R.string.error));

						// With a message, the error text reads as the error resource followed by
						// ": " and the message; without one, only the resource text is used.
						if (response.errorMessage != null) {
							text.addText(": ").addText(response.errorMessage);
						}
						throw new AppException(text).markRemovable();
					}
				}
			};
		}
		return responseCache;
	}

	private boolean success = false;
	private String errorMessage = null;
	private String contentText = null;

	@Override
	public boolean parseField(JsonParser parser, int valueTokenType, AppContext context) {
		if (parser.isText(valueTokenType)) {
			if (parser.nameEquals("s")) {
				success = parser.currentValue().asBoolean();
			} else if (parser.nameEquals("m")) {
				errorMessage = StringUtils.emptyToNull(parser.currentValue().asString());
			} else if (parser.nameEquals("c")) {
				contentText = StringUtils.emptyToNull(parser.currentValue().asString());
			} else if (!parser.nameMatchesAny(keys)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void finish(AppContext context) {
	}

	public final String getContentText() {
		return contentText;
	}

	protected boolean isSuccess() {
		return success;
	}
}
