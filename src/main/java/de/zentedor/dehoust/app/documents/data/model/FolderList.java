/*
 * Parses a folder answer into Entry objects: create makes each one, the parser fills it, and
 * transform keeps it only if it is ready. buildItems hands the entries to the list and puts a text
 * row of the joined brochures titles first, unless brochures is null. Tapping an entry runs
 * onAttached. A file entry opens through FileOpener; any other entry calls the subclass's
 * openFolder with the parent's content text and the entry's group.
 */
package de.zentedor.dehoust.app.documents.data.model;

import android.content.Context;

import app.article.AppContext;
import app.article.JsonParser;
import app.fragment.threaded.Interruptible;
import app.util.StringUtils;

import de.zentedor.dehoust.app.file.open.FileOpener;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataSource;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.SortedBucket;
import de.zentedor.dehoust.app.request.BaseRequest;
import de.zentedor.dehoust.app.request.ItemListRequest;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Answer of a brochure or document folder request: the folder's files and sub-folders ("co"), with
 * the breadcrumb titles ("br") as a headline. A file opens through FileOpener, a sub-folder opens a
 * new list with the request that openFolder builds.
 */
public abstract class FolderList extends ItemListRequest<FolderList.Entry> implements ListProvider, JsonParser.Extractor<FolderList.Entry, FolderList.Entry, AppContext> {

	protected abstract void openFolder(Context context, String languageTag, String folderId);

	@Override
	protected final void parseItems(JsonParser parser, List<Entry> target, AppContext context) {
		// This object is the extractor, so create and transform below decide how each parsed entry
		// is made and whether it is kept.
		parser.collectConverted(context, target, this);
	}

	@Override
	public final Entry create() {
		return new Entry(this);
	}

	@Override
	public final Entry transform(Entry entry) {
		// Returns null for an entry that is not ready.
		return entry.ifReady();
	}

	@Override
	public final List<? extends Wrapper> buildItems(Interruptible interruptible, AppContext context) {
		if (brochures == null) {
			return items;
		}
		// The capacity is one more than items, to leave room for the headline row.
		final List<Wrapper> result = new ArrayList<Wrapper>(items.size() + 1);
		// E.g. titles "Tanks" and "Oil" join to "Tanks &gt; Oil"; the separator is the entity text
		// exactly as written.
		final String path = StringUtils.joinCollection(brochures, " &gt; ");
		result.add(new Wrapper.TextContent() {
			@Override
			public final String getText(Context c) {
				return path;
			}
		});
		result.addAll(items);
		return result;
	}

	public static final class Entry extends BaseRequest implements Wrapper.ResourceTitled, DataSource {
		private final FolderList parent;
		/**
		 * Null until getData first runs; the reference then holds the result, so createRef runs
		 * only once per entry.
		 */
		private AtomicReference<SortedBucket> cachedImage = null;

		Entry(FolderList parent) {
			this.parent = parent;
		}

		final Entry ifReady() {
			return isReady() ? this : null;
		}

		@Override
		public final String getText(Context context) {
			return title;
		}

		@Override
		public final SortedBucket getData() {
			if (cachedImage == null) {
				cachedImage = DataGroup.createRef(images, 1);
			}
			return cachedImage.get();
		}

		@Override
		public final boolean isValid() {
			return false;
		}

		@Override
		public final void onAttached(Context context) {
			// With enabled set, the entry opens as a file of its media type; without it, the
			// parent opens the entry's group as a folder.
			if (enabled) {
				FileOpener.openFileByType(context, false, getLocalizedUnit(context), mediaType);
			} else {
				// The parent's content text serves as the language tag of the follow-up request.
				parent.openFolder(context, parent.getContentText(), group);
			}
		}
	}
}
