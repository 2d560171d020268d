/*
 * A typed record built from text lines, adding nothing to TypedRecordBase.
 */
package app.article;

final class CodeRecordFormat extends TypedRecordBase {

	CodeRecordFormat(String[] lines) {
        super(lines);
	}
}
