/*
 * Thin subclass passing its string values unchanged to IdentifierMappingBase.
 */
package app.article;

final class EntryRule extends IdentifierMappingBase {

  EntryRule(String[] values) {
    super(values);
  }

}
