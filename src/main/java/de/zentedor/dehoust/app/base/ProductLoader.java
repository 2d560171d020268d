/*
 * Loads the whole product catalogue from the constructor: Datanorm article data, the product group
 * list, product XML, standing-variant XML, the accessory text file and a settings file, all from
 * raw resources. Parsed items are sorted into ProductGroups found by case-insensitive name, and a
 * group is created on demand with its number taken from the matching GroupEntry. Standing variants
 * and accessories attach to products through findProduct, so products must be loaded first.
 * Subclasses supply every concrete type through the create factory methods, which run during
 * construction.
 */
package de.zentedor.dehoust.app.base;

import android.content.Context;

import app.article.ArticleInfo;
import app.article.DatanormReader;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.article.StreamUtils;
import app.article.XmlUtils;
import app.util.CollectionUtils;
import app.util.Polygon;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ProductLoader<TGroup extends ProductGroup<TVariant, TProduct, TAccessory, TNode, TInput>, TProduct extends Product<TNode, TInput, ?, TAccessory, TVariant, ?>, TAccessory extends Accessory, TInput extends AbstractValidator<?, ?, ?>, TNode extends ProductNode<?>, TVariant extends ProductVariant> {

	// ===========================================================

	// ===========================================================

	private final static String logTag = "d";

	// ===========================================================

	// ===========================================================
	// Properties

	protected final List<TGroup> productGroups = new ArrayList<TGroup>();
	protected List<TProduct> products;
	protected final List<TAccessory> accessories = new ArrayList<TAccessory>();
	//
	protected final Polygon nodeCache = new Polygon();
	protected final Polygon shapeCache = new Polygon();
	protected final Polygon pipeCache = new Polygon();
	protected final Polygon variantCache = new Polygon();
	//
	protected float maxLength = 0.0f;
	protected float maxWidth = 0.0f;
	protected float maxHeight = 0.0f;
	protected float angleFactor = 0.0f;
	protected float minSpacing = 0.0f;
	protected float rowSpacing = 0.0f;
	protected float pipeOffset = 0.0f;
	protected float pipeLength = 0.0f;
	protected float pipeRadius = 0.0f;
	protected float pipeFactor = 0.0f;
	protected float spacingFactor = 0.0f;
	protected String settingsUnit;

	protected TProduct selectedProduct = null;
	protected boolean autoSelect = true;
	protected String selectedName = null;

	protected final TInput input;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected ProductLoader(Context context, boolean metric) {
		// input must exist before load runs, since addProductNode hands it to each new product.
		// Because load and the factory methods run inside this constructor, subclass overrides
		// execute before the subclass's own field initialisers and constructor body.
		this.input = createInput(metric);
		load(context);
	}

	// ===========================================================

	// ===========================================================
	// Methods

	private final void addStandingVariant(List<GroupEntry> groupEntries, String productGroup, Node node) {

		ParserDebug.logDebug(logTag, "addAufstellvariante: " + productGroup);

		// A variant with an empty partNumber belongs to the whole group, which is created if
		// missing. One with a partNumber goes only to the group's product with that article
		// number, and is dropped if that group or product does not exist. A null variant or an
		// empty group type is dropped.
		TVariant variant = createVariant(node);
		if (variant == null || !StringUtils.isNotEmpty(productGroup))
			return;
		int index = indexOfGroup(productGroup);
		if (StringUtils.isEmpty(variant.partNumber)) {
			// indexOfGroup returns the group count when nothing matches, so index >= size means
			// not found.
			if (index >= productGroups.size()) {
				addProductGroup(groupEntries, productGroup);
				// Looked up again because addProductGroup appends nothing when createProductGroup
				// returns null; the check below then skips the variant.
				index = indexOfGroup(productGroup);
			}
			if (index < productGroups.size()) {
				TGroup productGroupElement = productGroups.get(index);
				productGroupElement.addVariant(variant);
			}
		} else {
			if (index < productGroups.size()) {
				TProduct product = productGroups.get(index).findProduct(variant.partNumber);
				if (product != null) {
					product.addVariant(variant);
				}
			}
		}
	}

	private final void addProductNode(List<GroupEntry> groupEntries, TNode productNode, ArticleInfo dataNorm) {

		// Products with an empty group name are skipped. For an unknown group a new group is added
		// and the call repeats, so on the second pass the product lands in that group.
		String productGroup = productNode.groupName;
		if (StringUtils.isNotEmpty(productGroup)) {
			int index = indexOfGroup(productGroup);
			if (index < productGroups.size()) {
				TGroup productGroupElement = productGroups.get(index);
				productGroupElement.addProduct(productNode, dataNorm, input);
			} else {
				addProductGroup(groupEntries, productGroup);
				addProductNode(groupEntries, productNode, dataNorm);
			}
		}
	}

	private final void addProductGroup(List<GroupEntry> groupEntries, String productGroup) {

		// The number comes from the first entry whose name equals the group name ignoring case;
		// with no match, or a null entry list, it is null. E.g. entries from lines A|||7 and B|||8
		// with the name b give number 8.
		int count = CollectionUtils.sizeOrZero(groupEntries);
		int i = 0;
		boolean found = false;
		while (!found && i < count) {
			if (StringUtils.equalsIgnoreCase(productGroup, groupEntries.get(i).getName())) {
				found = true;
			} else {
				i++;
			}
		}

		String groupBezeichnung = found ? groupEntries.get(i).getNumber() : null;
		TGroup productGroupElement = createProductGroup(groupBezeichnung, productGroup);
		if (productGroupElement != null) {
			productGroups.add(productGroupElement);
		}
	}

	/**
	 * Accessories without a variant key join the group named by groupKey, which is created first
	 * if needed, by the same retry as addProductNode.
	 */
	private final void addAccessory(List<GroupEntry> groupEntries, TAccessory zubehoer) {

		if (zubehoer != null) {
			int index = indexOfGroup(zubehoer.groupKey);
			if (index < productGroups.size()) {
				productGroups.get(index).addAccessory(zubehoer);
			} else {
				addProductGroup(groupEntries, zubehoer.groupKey);
				addAccessory(groupEntries, zubehoer);
			}
		}
	}

	/**
	 * Accessories with a variant key go to the product in the groupKey group whose article number
	 * matches that key. No group is created here, so the accessory is dropped if the group or
	 * product is absent.
	 */
	private final void addAccessoryToProduct(TAccessory zubehoer) {
		if (zubehoer != null) {
			int index = indexOfGroup(zubehoer.groupKey);
			if (index < productGroups.size()) {
				TProduct product = productGroups.get(index).findProduct(zubehoer.variantKey);
				if (product != null) {
					product.addAccessory(zubehoer);
				}
			}
		}
	}

	private final void loadStandingVariants(Context context, List<GroupEntry> groupEntries) {

		// Each warengruppe element's typ attribute names the group for all of its variante
		// children.
		Document doc2 = XmlUtils.parseXmlResource(context, R.raw.xml_tankdesign_aufstellvarianten);
		Node rootNode2 = XmlUtils.getRootNode(doc2);
		List<Node> warengruppen = XmlUtils.findChildrenByName(rootNode2, "warengruppe");
		for (Node warengruppeNode : warengruppen) {
			String productGroup = XmlUtils.getStringAttr(warengruppeNode, "typ");

			for (Node node2 : XmlUtils.findChildrenByName(warengruppeNode, "variante")) {
				addStandingVariant(groupEntries, productGroup, node2);
			} // for
		} // for
	}

	/**
	 * The step order matters: products create most groups and must exist before standing variants
	 * and accessories look them up, and the one Datanorm reader serves both products and
	 * accessories.
	 */
	private final void load(Context context) {

		// load datanorm articles

		DatanormReader dataNorm = new DatanormReader(context, R.raw.dat500_tankdesign_datanorm_short);

		// load product groups

		List<GroupEntry> productGroups = readProductGroups(context);

		// load tank products

		loadProducts(context, productGroups, dataNorm);

		// load standing variants

		loadStandingVariants(context, productGroups);

		// load accessories

		loadAccessories(context, productGroups, dataNorm);

		// load settings

		loadSettings(context);
	}

	private final void loadProducts(Context context, List<GroupEntry> groupEntries, DatanormReader dataNorm) {
		Document doc1 = XmlUtils.parseXmlResource(context, R.raw.xml_tankdesign_produkte);
		Node rootNode1 = XmlUtils.getRootNode(doc1);
		List<Node> produktNodes = XmlUtils.findChildrenByName(rootNode1, "produkt");
		for (Node produktNode : produktNodes) {

			// Null nodes are skipped; the article is looked up by the node's article number and
			// stays null when there is no reader.
			TNode productNode = createProductNode(produktNode);
			if (productNode != null) {
				ArticleInfo dataNormArticle = dataNorm != null ? dataNorm.searchArticle(productNode.articleNumber) : null;
				addProductNode(groupEntries, productNode, dataNormArticle);
			}
		}
	}

	private final void loadSettings(Context context) {
		List<String> settings = readSettings(context);

		// Settings are read by position, so the file's line order fixes their meaning: entries 0
		// to 2 and 4 to 8 are multiplied by 1000, entries 3, 9 and 10 kept as parsed, and entry 11
		// kept as text. E.g. 2.5 as the first entry gives maxLength 2500.
		this.maxLength = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 0)) * 1000.0f;
		this.maxWidth = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 1)) * 1000.0f;
		this.maxHeight = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 2)) * 1000.0f;
		this.angleFactor = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 3));
		this.minSpacing = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 4)) * 1000.0f;
		this.rowSpacing = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 5)) * 1000.0f;
		this.pipeOffset = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 6)) * 1000.0f;
		this.pipeLength = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 7)) * 1000.0f;
		this.pipeRadius = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 8)) * 1000.0f;
		this.pipeFactor = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 9));
		this.spacingFactor = StringUtils.parseFloat(CollectionUtils.getOrNull(settings, 10));
		this.settingsUnit = CollectionUtils.getOrNull(settings, 11);
	}

	private final void loadAccessories(Context context, List<GroupEntry> groupEntries, DatanormReader dataNorm) {
		List<TAccessory> accessories2 = readAccessories(context, dataNorm);
		if (accessories2 != null) {
			for (TAccessory zubehoer : accessories2) {
				// An empty variantKey sends the accessory to its group; otherwise it goes to the
				// matching product.
				if (StringUtils.isEmpty(zubehoer.variantKey))
					addAccessory(groupEntries, zubehoer);
				else
					addAccessoryToProduct(zubehoer);
			}
		}
	}

	private final List<TAccessory> readAccessories(Context context, DatanormReader dataNorm) {
		List<TAccessory> accessories = null;

		List<String> zubehoerList = StreamUtils.readLines(FileUtils.openRawResource(context, R.raw.txt_tankdesign_zubehoer));

		// A null line list yields null rather than an empty list, which loadAccessories checks
		// for. Null results from createAccessory are left out.
		if (zubehoerList != null)
			accessories = new ArrayList<TAccessory>();
		if (accessories != null) {
			for (String s : zubehoerList) {
				TAccessory accessory = createAccessory(s, dataNorm);
				if (accessory != null)
					accessories.add(accessory);
			}
		}

		return accessories;
	}

	private static final List<String> readSettings(Context context) {
		return StreamUtils.readLines(FileUtils.openRawResource(context, R.raw.txt_tankdesign_settings));
	}

	private static final List<GroupEntry> readProductGroups(Context context) {
		List<GroupEntry> groups = null;

		List<String> groupList = StreamUtils.readLines(FileUtils.openRawResource(context, R.raw.txt_tankdesign_wg));

		// Every line becomes a GroupEntry, blank ones included; a null line list yields null,
		// which addProductGroup treats as zero entries.
		if (groupList != null)
			groups = new ArrayList<GroupEntry>();
		if (groups != null) {
			for (String s : groupList) {
				groups.add(new GroupEntry(s));
			}
		}

		return groups;
	}

	/**
	 * Returns the index of the first group whose name equals the argument ignoring case, or the
	 * group count when none does; callers test index < size. E.g. with groups [A, B], b gives 1
	 * and C gives 2.
	 */
	private final int indexOfGroup(String productGroup) {

		int count = productGroups.size();
		int i = 0;
		boolean found = false;
		while (!found && i < count) {
			if (StringUtils.equalsIgnoreCase(productGroup, productGroups.get(i).name)) {
				found = true;
			} else {
				i++;
			}
		}
		return i;
	}

	/**
	 * These factories are called during construction; a null from createAccessory,
	 * createProductNode or createVariant makes the loader skip that item.
	 */
	protected abstract TAccessory createAccessory(String foregroundColorString, DatanormReader dataNorm);

	protected abstract TInput createInput(boolean metric);

	protected abstract TNode createProductNode(Node node);

	protected abstract TVariant createVariant(Node node);

	protected abstract TGroup createProductGroup(String number, String name);

	// ===========================================================

}
