/*
 * Base for string-array records, adding an enum that names the kind of resource a record stores.
 */
package app.article;

import app.core.events.CodedEnum;
import app.util.ArrayUtils;
import app.util.StringUtils;

abstract class TypedRecordBase<Identifier extends CodedEnum> extends RecordBase<Identifier> {
	enum ResourceKind implements CodedEnum {
		rtUnknown(0), rtSurchargeReduction(1), rtResourceSurchargeReduction(2), rtResourceSurcharge(3);
		private final int code;

		private ResourceKind(int value) {
			code = value;
		}

		private static final ResourceKind fromCode(int value) {
			return CodedEnum.EnumHelper.findByCode(values(), value);
		}

		static final ResourceKind fromStrings(String[] strings) {
			// Takes the string at the index equal to bsEditReminder's code, parses it as an int
			// and maps that to a kind by code.
			return fromCode(StringUtils.parseInt(ArrayUtils.getOrNull(strings, BsLineField.bsEditReminder.getCode())));
		}

		@Override
		public final int getCode() {
			return code;
		}
	}

	protected TypedRecordBase(String[] strings) {
		super(strings);
	}
}
