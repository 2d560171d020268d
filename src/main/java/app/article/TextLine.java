/*
 * Passes its column array unchanged to IdentifierMappingBase and adds nothing.
 */
package app.article;

final class TextLine extends IdentifierMappingBase
{
  TextLine(String[] columns)
  {
    super(columns);
  }
}
