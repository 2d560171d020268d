/*
 * Declares a type parameter but has no fields or methods.
 */
package app.article;

public final class Box<E> {
}
