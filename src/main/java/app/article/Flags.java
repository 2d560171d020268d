/*
 * Holds a single no-op method that takes a boolean and discards it.
 */
package app.article;

final class Flags
{
  static final void ignore(boolean ignorable)
  {
  }
}
