/*
 * Passes the split line fields unchanged to IdentifierMappingBase and adds nothing.
 */
package app.article;

final class SimpleRecord extends IdentifierMappingBase {

	SimpleRecord(String[] data) {
		super(data);
	}
}
