/*
 * Passes its column array unchanged to IdentifierMappingBase and adds nothing.
 */
package app.article;

final class ListLine extends IdentifierMappingBase
{
  ListLine(String[] columns)
  {
    super(columns);
  }
}
