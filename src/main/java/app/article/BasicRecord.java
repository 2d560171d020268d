/*
 * Record over a string array with nothing beyond the inherited lookup.
 */
package app.article;

final class BasicRecord extends RecordBase {
	BasicRecord(String[] source) {
		super(source);
	}
}
