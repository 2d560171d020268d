/*
 * Builds the fixed top level of the contacts section and the entries that open its sub-pages.
 * ContactListProvider acts as both the request and its own result: buildRequest and compute return
 * the same object, and buildItems then yields a list in which Wrapper.Marker entries separate the
 * groups. Each private item type holds only the resource ids or values it needs, and when attached
 * it starts one screen: an imprint page, the replacement photo flow, a map of Germany, or a child
 * region list. buildContactPage is a separate helper that turns an item resource into card blocks.
 */
package de.zentedor.dehoust.app.contacts.ui;

import android.content.Context;

import app.article.AppContext;
import app.fragment.threaded.Interruptible;
import app.load.pipeline.ValueStage;
import app.task.Producer;
import app.util.CardBuilder;
import app.util.ListenerThread;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.contacts.request.ChildRegionsRequest;
import de.zentedor.dehoust.app.map.MapRegion;
import de.zentedor.dehoust.app.contact.ui.ImprintFragment;
import de.zentedor.dehoust.app.contact.ui.MapFragment;
import de.zentedor.dehoust.app.replacement.ui.ReplacementPhotoFragment;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.ProviderFactory;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.ArrayList;
import java.util.List;

public final class ContactMenu {

	public final static CardBuilder.CardAction mapNone = CardBuilder.CardAction.cctNothing;
	public final static CardBuilder.CardAction mapOpen = CardBuilder.CardAction.cctOpenMaps;

	/**
	 * Passes mapNone and mapOpen as the two card actions, together with the scroll flag, and
	 * returns the blocks CardBuilder produces.
	 */
	public final static CardBuilder.BlockList buildContactPage(Context context, int itemResource, boolean scrollButtons) {
		return new CardBuilder(context, itemResource, mapNone, mapOpen, scrollButtons).getBlocks();
	}
	
	public final static class ContactListProvider extends ValueStage<Interruptible, ListProvider> implements ProviderFactory, ListProvider {
		@Override
		public final Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> buildRequest (AppContext appContext) {
			return this;
		}

		@Override
		public final List<? extends Wrapper> buildItems (Interruptible monitor, AppContext appContext) {
			// Wrapper.Marker entries sit between the groups of items; keep them in place when
			// reordering.
			final List<Wrapper> items = new ArrayList<>(16);
			items.add(new Wrapper.Marker());
			items.add(new PlistItem(R.string.service_hotline, R.raw.plist_contact_dehoust_kontakte_service, false));
			items.add(new Wrapper.Marker());
			items.add(new ServiceItem());
			items.add(new Wrapper.Marker());
			items.add(new Wrapper.TextProvider.ResTextProvider(R.string.dehoust_in_germany));
			items.add(new FactoryItem(R.string.factory_leimen, R.string.config_dehoust_string_url_werk_leimen));
			items.add(new FactoryItem(R.string.factory_nienburg, R.string.config_dehoust_string_url_werk_nienburg));
			items.add(new FactoryItem(R.string.factory_heidenau, R.string.config_dehoust_string_url_werk_heidenau));
			items.add(new FactoryItem(R.string.factory_eitorf, R.string.config_dehoust_string_url_werk_eitorf));
			items.add(new Wrapper.Marker());
			items.add(new RepresentativeItem(R.string.regional_representatives, MapRegion.mtGermany));
			items.add(new Wrapper.Marker());
			// The second argument becomes the region id of a ChildRegionsRequest; here it is 2 and
			// 1.
			items.add(new ChildRegionItem(R.string.contacts_europe, 2));
			items.add(new ChildRegionItem(R.string.dehoust_worldwide, 1));
			items.add(new Wrapper.Marker());
			// The imprint entry passes true for the fallback flag, while the service hotline entry
			// passes false.
			items.add(new PlistItem(R.string.imprint, R.raw.plist_contact_dehoust_impressum, true));
			return items;
		}

		@Override
		protected final ListProvider compute (Interruptible monitor) {
			return this;
		}
	}

	private final static class ChildRegionItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final int listType;

		ChildRegionItem (int text, int listType) {
			super(text);
			this.listType = listType;
		}

		@Override
		public final void onAttached (Context context) {
			// Starts with a null start path, whereas the nested requests built in ContactRowItem
			// pass the row's content text.
			RecyclerListSubpage.startWithObject(context, new ChildRegionsRequest(null, listType));
		}
	}

	private final static class RepresentativeItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final MapRegion region;

		RepresentativeItem (int text, MapRegion region) {
			super(text);
			this.region = region;
		}

		@Override
		public final void onAttached (Context context) {
			MapFragment.startMap(context, region);
		}
	}

	/**
	 * Gets all its behaviour from Wrapper.RouteAction, built with a title and a URL resource; it
	 * adds no code of its own.
	 */
	private final static class FactoryItem extends Wrapper.RouteAction implements Wrapper.TextProvider.TextSource {
		FactoryItem (int title, int uriRes) {
			super(title, uriRes);
		}
	}

	private final static class ServiceItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		ServiceItem () {
			super(R.string.ersatzteil_service);
		}

		@Override
		public final void onAttached (Context context) {
			ReplacementPhotoFragment.launch(context);
		}
	}

	private final static class PlistItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		/**
		 * Holds a raw resource id that is passed to ImprintFragment.startImprint.
		 */
		private final int listType;
		private final boolean fallback;

		PlistItem (int text, int listType, boolean fallback) {
			super(text);
			this.listType = listType;
			this.fallback = fallback;
		}

		@Override
		public final void onAttached (Context context) {
			ImprintFragment.startImprint(context, listType, fallback);
		}
	}
}
