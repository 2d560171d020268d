/*
 * Exposes a title and a summary string for a Wrapper item.
 */
package de.zentedor.dehoust.app.routing;

public interface Labeled extends Wrapper {

   String getTitle();

   String getSummary();
}
