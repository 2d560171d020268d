/*
 * Thin subclass passing its string values unchanged to IdentifierMappingBase.
 */
package app.article;

final class KeyRule extends IdentifierMappingBase {

  KeyRule(String[] values) {
    super(values);
  }

}
