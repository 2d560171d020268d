/*
 * Record built from a string token array, which is passed as is to the RecordBase constructor.
 */
package app.article;

final class SimpleTokenList extends RecordBase {
    SimpleTokenList(String[] tokens) {
        super(tokens);
    }
}
