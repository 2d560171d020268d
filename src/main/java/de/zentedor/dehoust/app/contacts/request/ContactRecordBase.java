/*
 * Parses the id, title and type shared by region list rows, leaving each null until its key is
 * seen. Subclasses read them through the getters to decide what a row does.
 */
package de.zentedor.dehoust.app.contacts.request;

import app.article.AppContext;
import app.article.JsonParser;
import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;

public abstract class ContactRecordBase extends BaseResponse {

	private Integer id = null;
	private String titleText = null;
	private Integer type = null;

	/**
	 * Integer.MAX_VALUE stands in for a missing type, so callers can switch on a plain int.
	 */
	protected final int getTypeOrMax () {
		return MathUtils.unboxOrInt(type, Integer.MAX_VALUE);
	}

	protected final int getIdOrMax () {
		return MathUtils.unboxOrInt(id, Integer.MAX_VALUE);
	}

	public final String getTitleText () {
		return StringUtils.nullToEmpty(titleText);
	}

	/**
	 * True only when all three keys were parsed. Subclasses may add further conditions.
	 */
	protected boolean isComplete () {
		return id != null && titleText != null && type != null;
	}

	@Override
	public final boolean parseField (JsonParser parser, int token, AppContext appContext) {
		if (!super.parseField(parser, token, appContext)) {
			if (parser.isText(token)) {
				if (parser.nameEquals("i")) {
					id = parser.currentValue().asInteger();
				} else if (parser.nameEquals("ti")) {
					titleText = StringUtils.emptyToNull(parser.currentValue().asString());
				} else if (parser.nameEquals("xs")) {
					type = parser.currentValue().asInteger();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
}
