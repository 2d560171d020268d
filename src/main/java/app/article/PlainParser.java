/*
 * A ParseRules subclass that adds or overrides no members.
 */
package app.article;

final class PlainParser extends ParseRules
{
}
