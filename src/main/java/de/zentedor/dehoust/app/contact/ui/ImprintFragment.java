/*
 * Shows a contact or imprint page built from a raw resource, in the same simple list layout as the
 * contact list. startImprint puts the raw file id and the imprint flag into the subpage intent.
 * attach reads both back, onLoad builds the block list through ContactMenu, and onAsyncEvent binds
 * the blocks with ContactListFragment.setupContactList. If imprintData is still null when
 * onAsyncEvent runs, nothing is bound.
 */
package de.zentedor.dehoust.app.contact.ui;

import android.content.Context;
import android.widget.ListView;

import app.article.IntentBundle;
import app.util.CardBuilder;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.image.zoom.BaseSubpage;
import de.zentedor.dehoust.app.contacts.ui.ContactMenu;
import de.zentedor.dehoust.app.general.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.SubpageActivity;

import java.util.List;

public final class ImprintFragment extends BaseSubpage {
	private CardBuilder.BlockList imprintData;
	private int rawFileId = 0;
	private boolean asImprint = false;

	protected List<CardBuilder.Block> contacts = null;
	private ListView listView = null;

	public static final void startImprint(final Context context, final int rawFileId, final boolean asImprint) {
		// A raw file id of 0 means there is no file, so no subpage is started.
		if (rawFileId != 0) {
			final IntentBundle intent = UiSubpageActivity.createSubpageIntent(context);
			intent.putBoolean(R.id.intent_extra_id_contact_as_imprint, asImprint);
			intent.putInt(R.id.intent_extra_id_contact_file_raw_id, rawFileId);
			UiSubpageActivity.startSubpageWithIntent(context, ImprintFragment.class, intent);
		}
	}

	@Override
	protected final void onAsyncEvent(int eventCode, Object eventData) {
		listView = (ListView) findChildView(R.id.cs_lvSimple);
		if (imprintData != null)
			ContactListFragment.setupContactList(getHost(), listView, imprintData.getBlocks());
	}

	@Override
	protected final int getLayoutResId() { return R.layout.cs_lay_simple_listview; }

	@Override
	public final void attach(SubpageActivity<?> host) {
		super.attach(host);

		final IntentBundle dataSource = host.getIntentBuilder();
		// If the intent has no flag, the field's current value (false) is used.
		asImprint = dataSource.getBoolean(R.id.intent_extra_id_contact_as_imprint, asImprint);
		rawFileId = dataSource.getInt(R.id.intent_extra_id_contact_file_raw_id);
	}

	@Override
	protected final void onLoad(Object data) {
		// With id 0 nothing is built and imprintData stays null.
		if (rawFileId != 0)
			imprintData = ContactMenu.buildContactPage(getContext(), rawFileId, asImprint);
	}
}
