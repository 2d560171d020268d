/*
 * Base for records kept as string arrays, fetching a field by its enum's code.
 */
package app.article;

import app.core.events.CodedEnum;
import app.util.ArrayUtils;

abstract class RecordBase<Identifier extends CodedEnum> {
	protected final String		strings[];

	protected RecordBase(String[] source) {
		strings = source;
	}

	// identifier codes are 1-based
	protected final String lookup(Identifier id) {
		// A null id yields null. Code 3 reads index 2.
		return id != null ? ArrayUtils.getOrNull(strings, id.getCode() - 1) : null;
	}
}
