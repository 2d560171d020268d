/*
 * Record over a string array that inherits everything from TypedRecordBase.
 */
package app.article;

final class RecordView extends TypedRecordBase {
	RecordView(String[] source) {
		super(source);
	}
}
