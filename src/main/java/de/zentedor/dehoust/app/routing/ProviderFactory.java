/*
 * Turns an AppContext into a Producer job whose result is a ListProvider.
 */
package de.zentedor.dehoust.app.routing;

import app.article.AppContext;
import app.task.Producer;
import app.util.ListenerThread;

public interface ProviderFactory {

   Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> buildRequest(AppContext appContext);
}
