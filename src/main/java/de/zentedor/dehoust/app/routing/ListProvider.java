/*
 * Produces a list of Wrapper items from an AppContext, given an Interruptible.
 */
package de.zentedor.dehoust.app.routing;

import app.article.AppContext;
import app.fragment.threaded.Interruptible;

import java.util.List;

public interface ListProvider {

   List<? extends Wrapper> buildItems(Interruptible interruptible, AppContext c);
}
