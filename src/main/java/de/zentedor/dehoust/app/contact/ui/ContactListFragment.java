/*
 * Opens a subpage that loads contact regions through a web request and shows them as cards in a
 * list. start puts a ContactsRequest into the subpage intent, and createRequestSource reads it
 * back as the request to run. createResultHandler passes the producer's result straight through,
 * and parseResponse turns the returned loader into card blocks with loadRegions. onRestoredResult
 * then binds those blocks to the list through setupContactList, which ImprintFragment also calls.
 * Website taps in every list go through one shared ActionHandler to UrlRouter.
 */
package de.zentedor.dehoust.app.contact.ui;

import android.content.Context;
import android.net.Uri;
import android.widget.ListView;

import app.article.IntentBundle;
import app.task.Producer;
import app.task.Task;
import app.util.CardBuilder;
import app.util.ListenerThread;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.contacts.ui.region.ContactRegionsLoader;
import de.zentedor.dehoust.app.contacts.request.ContactsRequest;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.task.JsonTask;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.wheel.ContactAdapter;

import java.util.List;

public final class ContactListFragment extends JsonTask<ContactRegionsLoader, ContactRegionsLoader, List<CardBuilder.Block>> {
	/**
	 * Only website opening is overridden; the Uri is handed to UrlRouter, so link handling stays
	 * the same as elsewhere in the app.
	 */
	private static final class ActionHandler extends ContactAdapter.ActionHandler {
		private static ActionHandler instance = null;

		/**
		 * Created on the first call and reused afterwards, so all contact lists share one handler.
		 */
		static final ActionHandler getInstance() {
			if (instance == null)
				instance = new ActionHandler();
			return instance;
		}

		@Override
		protected final void openWebsite(Context caller, Uri website) {
			UrlRouter.getInstance().openUri(caller, website);
		}
	}

	/**
	 * Does nothing if either the data or the list view is null. The adapter gets the four
	 * accessory drawables for book, mail, phone and world. It is not kept here, only given the
	 * shared action handler.
	 */
	static final void setupContactList(BaseActivity host, final ListView listView, final List<CardBuilder.Block> data) {
		if (data != null && listView != null) {
			final ContactAdapter contactAdapter = new ContactAdapter(host, listView, data, 0,
					R.drawable.cs_contact_accessory_book,
					R.drawable.cs_contact_accessory_mail,
					R.drawable.cs_contact_accessory_phone,
					R.drawable.cs_contact_accessory_world,
					0
					);
			contactAdapter.setActionHandler(ActionHandler.getInstance());
		}
	}

	/**
	 * A null groupId leaves the request's sort order as it is. For example, startWithId(ctx, 12,
	 * 3) builds a request for item 12 with sort order 3.
	 */
	public static final void startWithId(final Context caller, final int itemId, final Integer groupId) {
		final ContactsRequest request = new ContactsRequest(null, itemId);
		if (groupId != null)
			request.setSortOrder(groupId);
		start(caller, request);
	}

	/**
	 * The request is stored under intent_extra_id_data_1, the same key createRequestSource reads,
	 * so the two keys must stay in step.
	 */
	public static final void start(final Context caller, final ContactsRequest request) {
		final IntentBundle intent = UiSubpageActivity.createSubpageIntent(caller);

		intent.putParcelable(R.id.intent_extra_id_data_1, request);
		UiSubpageActivity.startSubpageWithIntent(caller, ContactListFragment.class, intent);
	}

	@Override
	protected final BaseWebRequest<ContactRegionsLoader> createRequestSource() {
		// Reads back the ContactsRequest that start stored.
		return (BaseWebRequest) getDataSource().getRequiredParcelable(R.id.intent_extra_id_data_1);
	}

	@Override
	protected final int getLayoutResId() { return R.layout.cs_lay_simple_listview; }

	@Override
	protected final Task.Job<ListenerThread, ? super Object, ? extends ContactRegionsLoader> createResultHandler(Producer.ProducerJob<ListenerThread, ContactRegionsLoader> producer) {
		return producer;
	}

	@Override
	protected final List<CardBuilder.Block> parseResponse(ContactRegionsLoader responseLoader) {
		return responseLoader.loadRegions(getContext());
	}

	@Override
	protected final void onRestoredResult(List<CardBuilder.Block> data) {
		// The superclass handles the restored result first, then the blocks are bound to the list
		// view from the layout.
		super.onRestoredResult(data);

		final ListView listView = (ListView) findChildView(R.id.cs_lvSimple);
		setupContactList(getHost(), listView, data);
	}
}
