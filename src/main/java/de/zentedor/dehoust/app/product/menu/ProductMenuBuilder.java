/*
 * Turns a parsed list of explorer nodes into the rows of a product menu. The list response fills
 * `items` through parseItems, then finish resolves the product named by the store's product id
 * together with its parent chain. buildItems reads that state to return either a search list (no
 * product id) or the product's menu: header, name list, image pages, text, document groups, node
 * rows and link groups. Each nested item opens its own page or activity when attached.
 * `DocumentGroup` copies what it needs from the request and product so a document list can be
 * parceled to another page.
 */
package de.zentedor.dehoust.app.product.menu;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.AppContext;
import app.article.JsonParser;
import app.article.ParcelUtils;
import app.fragment.threaded.Interruptible;
import app.util.CollectionUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerBaseItem.ExplorerGroup;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerBaseItem.ExplorerGrouping;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerDescription;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerLink;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerLink.ExplorerLinkGroup;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerLink.ExplorerLinkIndex;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerNode;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerRequest;
import de.zentedor.dehoust.app.product.data.explorer.Section;
import de.zentedor.dehoust.app.catalog.product.model.DocumentCategory;
import de.zentedor.dehoust.app.catalog.product.model.ProductKind;
import de.zentedor.dehoust.app.catalog.text.ui.LongTextActivity;
import de.zentedor.dehoust.app.enums.ReportSection;
import de.zentedor.dehoust.app.qrdata.model.BaseWebRequest;
import de.zentedor.dehoust.app.qrdata.model.ListResponse;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.DataGroup;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet.SortedBucket;
import de.zentedor.dehoust.app.image.zoom.ImageZoomSubpage;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.dehoust.app.routing.Labeled;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.Shortcut;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ProductMenuBuilder extends ListResponse<ExplorerNode> implements ListProvider {
	/**
	 * Request that supplies the product id and catalog variant; it is also passed on to the
	 * requests built for sub-pages.
	 */
	private final ExplorerRequest store;
	/**
	 * Set only in finish; it stays null until then, and afterwards whenever the store has no
	 * product id or no node matches it.
	 */
	private ExplorerNode product = null;
	/**
	 * Chain computed by partitionByPath in finish; buildPath prints these titles ahead of the
	 * product's own title.
	 */
	private List<ExplorerNode> parents = null;

	public ProductMenuBuilder(ExplorerRequest store) {
		this.store = store;
	}

	@Override
	protected final void parseItems(JsonParser reader, List<ExplorerNode> items, AppContext context) {
		// Each array element is converted by the node factory and appended to `items`, which
		// finish and buildItems later read.
		reader.collectConverted(context, items, ExplorerNode.getFactory());
	}

	/**
	 * Header row. Each value is computed on its first call and then kept, so a later change to the
	 * builder's product is not reflected.
	 */
	private final static class ProductSummaryItem implements Shortcut {
		private final ProductMenuBuilder parent;
		/**
		 * A null reference means "not computed yet"; the AtomicReference wrapper lets a computed
		 * null be cached as well.
		 */
		private AtomicReference<String> cachedPath = null;
		private AtomicReference<String> cachedDescription = null;
		private AtomicReference<String> cachedLocation = null;
		private ShortcutState selector = null;

		ProductSummaryItem(ProductMenuBuilder parent) {
			this.parent = parent;
		}

		/**
		 * Nodes without a title are skipped. Titles are joined with the HTML-escaped ">" entity,
		 * for example "Tanks &gt; Tank 1000".
		 */
		private static final void appendProductName(StringBuilder text, ExplorerNode item) {
			String title = Section.titleOf(Section.Collector.itemFor(item.getExtras(), ReportSection.ProductTitleAndDescription));
			if (title != null) {
				if (text.length() > 0) {
					text.append(" &gt; ");
				}
				text.append(title);
			}
		}

		/**
		 * Returns null when there is no product, and also when none of the nodes had a title,
		 * because the empty builder is turned into null.
		 */
		private final String buildPath() {
			if (this.parent.product == null)
				return null;
			StringBuilder path = new StringBuilder();
			if (this.parent.parents != null)
				for (ExplorerNode parent : this.parent.parents)
					appendProductName(path, parent);
			appendProductName(path, this.parent.product);
			return StringUtils.emptyToNull(path.toString());
		}

		@Override
		public final String getId() {
			if (this.cachedPath == null) {
				this.cachedPath = new AtomicReference<String>(buildPath());
			}
			return this.cachedPath.get();
		}

		@Override
		public final ShortcutState getState() {
			if (this.selector == null) {
				this.selector = new ShortcutState();
			}
			return this.selector;
		}

		@Override
		public final String getLabel(Context context) {
			// The label is a URL built from the product's URL; null is passed when there is no
			// product.
			if (this.cachedLocation == null) {
				this.cachedLocation = new AtomicReference<String>(BaseWebRequest.buildUrl(context, this.parent.product == null ? null : this.parent.product.getUrl()));
			}
			return this.cachedLocation.get();
		}

		@Override
		public final String getName() {
			// The name is the media of the product's general-introduction section.
			if (this.cachedDescription == null) {
				this.cachedDescription = new AtomicReference<String>(Section.mediaOf(Section.Collector.itemFor(this.parent.product == null ? null : this.parent.product.getExtras(), ReportSection.GeneralIntroduction)));
			}
			return this.cachedDescription.get();
		}
	}

	/**
	 * Row for one node from `items`. Its title and image come from that node, while its validity
	 * and the page it opens also depend on the builder's product.
	 */
	private final static class ProductDetailItem implements Wrapper.ResourceTitled, QrDataSet.DataSource {
		private final ProductMenuBuilder parent;
		private final ExplorerNode product;
		private AtomicReference<String> cachedTitle = null;
		private AtomicReference<SortedBucket> cachedImage = null;

		ProductDetailItem(ProductMenuBuilder parent, ExplorerNode product) {
			this.parent = parent;
			this.product = product;
		}

		@Override
		public final boolean isValid() {
			// Depends on whether the builder resolved a product, not on this row's own node, so
			// rows in the search list report false.
			return this.parent.product != null;
		}

		@Override
		public final String getText(Context context) {
			if (this.cachedTitle == null) {
				this.cachedTitle = new AtomicReference<String>(Section.textOf(Section.Collector.itemFor(this.product.getExtras(), ReportSection.ProductTitleAndDescription)));
			}
			return this.cachedTitle.get();
		}

		@Override
		public final SortedBucket getData() {
			if (this.cachedImage == null) {
				// Uses image bucket 2, the same bucket that buildItems lists as colored images.
				this.cachedImage = DataGroup.createRef(this.product.getImage(), 2);
			}

			return this.cachedImage.get();
		}

		@Override
		public final void onAttached(Context context) {
			// Opens a list page for a request derived from the store, the builder's product and
			// this row's node.
			RecyclerListSubpage.startWithObject(context, ExplorerRequest.createFor(this.parent.store, this.parent.product, this.product));
		}
	}

	/**
	 * Row titled with the datanorm string resource; it shows the description as a long-text page.
	 */
	private final static class DatanormItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final ExplorerDescription document;

		DatanormItem(ExplorerDescription document) {
			super(R.string.datanorm);
			this.document = document;
		}

		@Override
		public final void onAttached(Context context) {
			LongTextActivity.LongText text = new LongTextActivity.LongText(this.document.getSummary(), this.document.getFullText());
			// The text is shown in a monospace font and rendered as HTML.
			text.monospace = true;
			text.html = true;
			text.show(context);
		}
	}

	/**
	 * Row for one non-empty link group; it opens the links as a list of document rows.
	 */
	private final static class OpenDocumentsItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final ExplorerRequest source;
		private final ExplorerNode product;
		private final Collection<ExplorerLink> documents;

		OpenDocumentsItem(int titleId, ExplorerRequest source, ExplorerNode product, Collection<ExplorerLink> documents) {
			super(titleId);
			this.source = source;
			this.product = product;
			this.documents = documents;
		}

		@Override
		public final void onAttached(Context context) {
			// DocumentGroup is Parcelable, so the list can be handed to the new page.
			RecyclerListSubpage.startWithParcelableList(context, new DocumentGroup(this.source, this.product, this.documents));
		}
	}

	/**
	 * getTitle returns the joined lines, and getSummary returns the section title given to the
	 * constructor.
	 */
	private final static class JoinedTextItem implements Labeled {
		private final String title;
		private final List<String> lines;
		private AtomicReference<String> cachedText = null;

		JoinedTextItem(String title, List<String> lines) {
			this.title = title;
			this.lines = lines;
		}

		@Override
		public final String getTitle() {
			if (this.cachedText == null) {
				this.cachedText = new AtomicReference<String>(joinLines());
			}
			return this.cachedText.get();
		}

		/**
		 * For example, ["Tank 1000", "Tank 1500"] gives "Tank 1000, Tank 1500"; an empty list
		 * gives null.
		 */
		private final String joinLines() {
			StringBuilder text = new StringBuilder();
			for (String line : this.lines) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(line);
			}

			return StringUtils.emptyToNull(text.toString());
		}

		@Override
		public final String getSummary() {
			return this.title;
		}
	}

	/**
	 * Row that opens a list page holding all items of one document category.
	 */
	private final static class ProductGroupItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final ArrayList<ExplorerItem> items;

		ProductGroupItem(int titleId, ArrayList<ExplorerItem> items) {
			super(titleId);
			this.items = items;
		}

		@Override
		public final void onAttached(Context context) {
			RecyclerListSubpage.startWithList(context, this.items);
		}
	}

	/**
	 * Row for a category with a single inline entry; attaching it opens that entry directly
	 * instead of a one-row list.
	 */
	private final static class SingleProductItem extends Wrapper.TextProvider.ResTextProvider implements Wrapper.ResourceTitled {
		private final ExplorerItem product;

		SingleProductItem(int titleId, ExplorerItem product) {
			super(titleId);
			this.product = product;
		}

		@Override
		public final void onAttached(Context context) {
			this.product.onAttached(context);
		}
	}

	/**
	 * Row for one page of an image bucket; the page number is added to the title only when the
	 * bucket holds more than one page.
	 */
	private final static class ImagePageItem implements Wrapper.ResourceTitled, QrDataSet.DataSource {
		private final int titleResource;
		private final int pageIndex;
		private final int pageCount;
		private final SortedBucket image;

		ImagePageItem(int titleResource, int pageIndex, int pageCount, SortedBucket image) {
			this.titleResource = titleResource;
			this.pageIndex = pageIndex;
			this.pageCount = pageCount;
			this.image = image;
		}

		@Override
		public final String getText(Context context) {
			String title = StringUtils.getEscapedStringResource(context, this.titleResource);
			// For example, index 0 of 3 gives title + "(1/3)", with no space before the
			// parenthesis; a count of 1 gives the title alone.
			return this.pageCount > 1 ? title + "(" + StringUtils.formatInt(this.pageIndex + 1) + "/" + StringUtils.formatInt(this.pageCount) + ")" : title;
		}

		@Override
		public final SortedBucket getData() {
			return this.image;
		}

		@Override
		public final boolean isValid() {
			return true;
		}

		@Override
		public final void onAttached(Context context) {
			ImageZoomSubpage.startWithSource(context, this.image);
		}
	}

	/**
	 * Adds one row per page of the bucket, in bucket order. A missing bucket adds nothing.
	 */
	private final static void addImagePages(Collection<Wrapper> results, DataGroup images, int bucketIndex, int titleResource) {
		ArrayList<SortedBucket> pages = images.getBucket(bucketIndex);
		if (pages != null) {
			int totalCount = pages.size();
			for (int index = 0; index < totalCount; ++index) {
				results.add(new ImagePageItem(titleResource, index, totalCount, pages.get(index)));
			}
		}
	}

	/**
	 * Empty groups are skipped, so a category without entries gets no row.
	 */
	private final static void addDocumentGroups(Collection<Wrapper> results, ExplorerGrouping groups) {
		if (groups != null) {
			for (ExplorerGroup group : groups.getGroups()) {
				if (!group.isEmpty()) {
					DocumentCategory kind = group.getKey();
					// A group of one whose category is marked inline becomes a single row with the
					// singular title; every other group becomes a list row with the plural title.
					results.add(group.size() == 1 && kind.inline ? new SingleProductItem(kind.singularRes, group.get(0)) : new ProductGroupItem(kind.pluralRes, group));
				}
			}
		}
	}

	/**
	 * Uses the state that finish sets, so finish must run first; until it does, product is null
	 * and only the first branch can be taken.
	 */
	@Override
	public final List<? extends Wrapper> buildItems(Interruptible parent, AppContext context) {
		if (this.product == null) {
			// With no product id, a non-empty list becomes a search row followed by one row per
			// node. Otherwise, for example an id that matched no node, the result is null.
			if (this.store.getProductId() == null && !this.items.isEmpty()) {
				List<Wrapper> searchGroup = new ArrayList<>(this.items.size() + 1);
				searchGroup.add(new ProductSearchItem());
				for (ExplorerNode product : this.items) {
					searchGroup.add(new ProductDetailItem(this, product));
				}

				return searchGroup;
			}
			return null;
		}
		List<Wrapper> menu = new ArrayList<>();
		// The header row always comes first; the optional rows follow in a fixed order.
		menu.add(new ProductSummaryItem(this));
		List<String> names = CollectionUtils.nullIfEmpty(this.product.getNames());
		if (names != null) {
			String title = Section.titleOf(Section.Collector.itemFor(this.product.getExtras(), ReportSection.ProductTitleAndDescription));
			menu.add(new JoinedTextItem(title, names));
		}

		int mediaType = this.product.getType();
		// Image rows are added only for these two type values.
		if (mediaType == 5 || mediaType == 6) {
			DataGroup images = this.product.getImage();
			if (images != null) {
				// Buckets are listed in the order 2, 5, 4, 6, each under its own title resource.
				addImagePages(menu, images, 2, R.string.colored_image);
				addImagePages(menu, images, 5, R.string.line_drawing_image);
				addImagePages(menu, images, 4, R.string.app_explosion_text);
				addImagePages(menu, images, 6, R.string.app_dimensional_drawing);
			}
		}

		ExplorerDescription text = this.product.getFirstItem();
		if (text != null) {
			menu.add(new DatanormItem(text));
		}

		addDocumentGroups(menu, this.product.getGroup());
		// Each parsed node also gets a detail row after the document groups.
		for (ExplorerNode group : this.items) {
			menu.add(new ProductDetailItem(this, group));
		}

		ExplorerLinkIndex links = this.product.getLinkIndex();
		if (links != null) {
			for (ExplorerLinkGroup group : links.getGroups()) {
				// Null or empty link groups are skipped.
				if (!CollectionUtils.isNullOrEmpty(group)) {
					menu.add(new OpenDocumentsItem(group.getKind().labelRes, this.store, this.product, group));
				}
			}
		}

		return CollectionUtils.nullIfEmpty(menu);
	}

	/**
	 * After the base class finishes, this resolves the product and its parents from the parsed
	 * items.
	 */
	@Override
	public final void finish(AppContext context) {
		super.finish(context);

		String groupId = this.store.getProductId();
		ExplorerNode item = groupId == null ? null : ExplorerNode.findByGroupId(this.items, groupId);
		this.product = item;
		// The content check runs only when an id was requested, so a missing match is caught
		// there, while a request without an id leaves product null.
		if (groupId != null) {
			Wrapper.Checks.checkContent(this.product);
		}

		// This runs even when product is null.
		this.parents = ExplorerNode.partitionByPath(this.items, this.product);
	}

	/**
	 * Row for one link in a DocumentGroup; attaching it lets the group build the request.
	 */
	private final static class DocumentMenuItem implements Wrapper.ResourceTitled, QrDataSet.DataSource {
		private final DocumentGroup group;
		private final ExplorerLink document;
		private AtomicReference<SortedBucket> cachedPages = null;

		DocumentMenuItem(DocumentGroup group, ExplorerLink document) {
			this.group = group;
			this.document = document;
		}

		@Override
		public final boolean isValid() {
			return true;
		}

		@Override
		public final String getText(Context context) {
			return this.document.getText();
		}

		@Override
		public final SortedBucket getData() {
			if (this.cachedPages == null) {
				// Like ProductDetailItem, this uses image bucket 2 of the link's image group,
				// computed once.
				this.cachedPages = DataGroup.createRef(this.document.getImage(), 2);
			}

			return this.cachedPages.get();
		}

		@Override
		public final void onAttached(Context context) {
			this.group.openDocument(context, this.document);
		}
	}

	/**
	 * Carries the document rows together with the product and request values that openDocument
	 * needs, so the list can be rebuilt from a Parcel.
	 */
	public final static class DocumentGroup extends ArrayList<DocumentMenuItem> implements Parcelable {
		private final String productId;
		private final boolean showPrices;
		private final String label;
		private final ProductKind mediaType;
		private final String catalog;

		/**
		 * Reads the fields in the order writeToParcel writes them, then rebuilds one row per link;
		 * size is the count that CREATOR has already read.
		 */
		private DocumentGroup(Parcel parcel, int size) {
			super(size);
			this.productId = ParcelUtils.readStringValue(parcel);
			this.showPrices = ParcelUtils.readFlag(parcel);
			this.label = ParcelUtils.readStringValue(parcel);
			this.mediaType = ParcelUtils.readEnumNullable(parcel, ProductKind.class);
			this.catalog = ParcelUtils.readStringValue(parcel);
			for (int index = 0; index < size; ++index) {
				add(new DocumentMenuItem(this, ExplorerLink.CREATOR.createFromParcel(parcel)));
			}
		}

		/**
		 * Copies the values from the request and product up front, so the group no longer needs
		 * either object.
		 */
		DocumentGroup(ExplorerRequest source, ExplorerNode product, Collection<ExplorerLink> documents) {
			super(documents.size());
			this.productId = product.getContentText();
			this.showPrices = ExplorerRequest.resolveAvailable(source, product);
			this.label = product.getGroupId();
			this.mediaType = product.getState();
			this.catalog = source.getVariant();
			for (ExplorerLink document : documents) {
				add(new DocumentMenuItem(this, document));
			}
		}

		/**
		 * Builds a request from the copied values and the chosen link, and opens it as a list
		 * page.
		 */
		private final void openDocument(Context context, ExplorerLink document) {
			RecyclerListSubpage.startWithObject(context, ExplorerRequest.fromLink(this.productId, this.showPrices, document, this.mediaType, this.label, this.catalog));
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Parcel layout: row count, the five fields, then each link. The reading constructor must
		 * use exactly this order.
		 */
		@Override
		public final void writeToParcel(Parcel parcel, int flags) {
			int count = size();
			ParcelUtils.writeIntValue(parcel, count);
			ParcelUtils.writeStringValue(parcel, this.productId);
			ParcelUtils.writeFlag(parcel, this.showPrices);
			ParcelUtils.writeStringValue(parcel, this.label);
			ParcelUtils.writeEnumNullable(parcel, this.mediaType);
			ParcelUtils.writeStringValue(parcel, this.catalog);
			for (DocumentMenuItem document : this) {
				document.document.writeToParcel(parcel, flags);
			}
		}

		public static final Creator<DocumentGroup> CREATOR = new Creator<DocumentGroup>() {
			@Override
			public final DocumentGroup createFromParcel(Parcel parcel) {
				// The count is read first because the constructor needs it both for the initial
				// capacity and for the loop.
				return new DocumentGroup(parcel, ParcelUtils.readIntValue(parcel));
			}

			@Override
			public final DocumentGroup[] newArray(int size) {
				return new DocumentGroup[size];
			}
		};
	}

}
