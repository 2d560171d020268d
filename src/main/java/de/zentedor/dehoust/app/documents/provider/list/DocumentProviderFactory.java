/*
 * Serves as both the request and its result: buildRequest and compute return this same object, and
 * buildItems yields four fixed menu rows. Each row holds a text resource and a type number.
 * Tapping a row opens the brochure list for type 0 and the document list of that type otherwise.
 * The types offered are 0, 1, 3 and 4; type 2 has no row.
 */
package de.zentedor.dehoust.app.documents.provider.list;

import android.content.Context;

import app.article.AppContext;
import app.fragment.threaded.Interruptible;
import app.load.pipeline.ValueStage;
import app.task.Producer;
import app.util.ListenerThread;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.ProviderFactory;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The news hub: brochures and the document types (price lists and Datanorm 1, videos 3, gauge
 * tables 4, as UrlRouter routes them). Like PlanningServiceList it is its own producer and result.
 */
public final class DocumentProviderFactory extends ValueStage<Interruptible, ListProvider> implements ProviderFactory, ListProvider {

	@Override
	public final Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> buildRequest(AppContext context) {
		// The factory itself is the job to run, and compute then yields it as the result.
		return this;
	}

	@Override
	public final List<? extends Wrapper> buildItems(Interruptible interruptible, AppContext context) {
		// Capacity 4 matches the four rows added below.
		final List<Wrapper> items = new ArrayList<Wrapper>(4);
		items.add(new DocumentsItem(R.string.news_brochures, 0));
		items.add(new DocumentsItem(R.string.news_price_lists, 1));
		items.add(new DocumentsItem(R.string.news_videos, 3));
		items.add(new DocumentsItem(R.string.news_gauge_tables, 4));
		return items;
	}

	@Override
	protected final ListProvider compute(Interruptible interruptible) {
		return this;
	}

	/**
	 * Type 0 opens the brochures, any other type the documents of that type.
	 */
	private static final class DocumentsItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final int type;

		DocumentsItem(int textId, int type) {
			super(textId);
			this.type = type;
		}

		@Override
		public final void onAttached(Context context) {
			// E.g. the price list row, type 1, goes to startWithDocuments with 1, while the
			// brochure row goes to startWithBrochures.
			if (type == 0) {
				RecyclerListSubpage.startWithBrochures(context);
			} else {
				RecyclerListSubpage.startWithDocuments(context, type);
			}
		}
	}
}
