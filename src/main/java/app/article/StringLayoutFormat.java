/*
 * A record built from text lines on the raw RecordBase type, adding nothing.
 */
package app.article;

final class StringLayoutFormat extends RecordBase {

	StringLayoutFormat(String[] lines) {
        super(lines);
	}
}
