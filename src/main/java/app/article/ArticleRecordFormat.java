/*
 * Reads a record made of text lines whose header fields are keyed by BsHeaderField, and maps
 * one-letter record codes to record kinds.
 */
package app.article;

import app.util.StringUtils;

final class ArticleRecordFormat extends RecordBase<BsHeaderField> {

	ArticleRecordFormat(String[] lines) {
        super(lines);
	}

	final String getDataType() {
		return lookup(BsHeaderField.bsDataType);
	}

	enum RecordType {
		rdUnknown(null),
		rdArticleBasicData("A"),
		rdTradingGroupsRecords("S"),
		rdDiscountGroupsRecords("R"),
		rdSetRecords("J"),
		rdPriceChangeRecords("P"),
		rdTextRecords("T"),
		rdOenormBillOfMaterialsData("O");
		
		private final String code;

		private RecordType(String code) {
			this.code = code;
		}
		
		/**
		 * Linear search that compares codes ignoring case, so "p" yields rdPriceChangeRecords; a
		 * code that matches no constant gives rdUnknown.
		 */
		static final RecordType fromCode(String code) {
			final RecordType[] values = RecordType.values();
			final int c = values.length;
			int i = 0;
			boolean search = true;
			while (search && (i < c))
				if (StringUtils.equalsIgnoreCase(code, values[i].code))
					search = false;
				else
					i++;
			return !search ? values[i] : RecordType.rdUnknown;
		}
	}	
}
