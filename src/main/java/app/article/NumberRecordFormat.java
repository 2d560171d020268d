/*
 * A typed record built from text lines, adding nothing to TypedRecordBase.
 */
package app.article;

final class NumberRecordFormat extends TypedRecordBase {

	NumberRecordFormat(String[] lines) {
        super(lines);
	}
}
