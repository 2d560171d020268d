/*
 * Record over a string array, offering only the inherited field lookup.
 */
package app.article;

final class SimpleRecord3 extends RecordBase {
	SimpleRecord3(String[] source) {
		super(source);
	}
}
