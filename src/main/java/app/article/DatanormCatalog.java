/*
 * Collects the records of a Datanorm article file by record type. parseRule first lets the parent
 * class try each line, then files A, B, D and G lines into lists created on first use. Z and C
 * lines go to two nested stores that subdivide them by a kind read from the fields. findArticle
 * and findNotes search the A and D lists, ignoring case, and register each hit via addObserver.
 */
package app.article;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class DatanormCatalog
extends ParseRules
{
	/**
	 * Article ("A") lines in file order; findArticle searches this list.
	 */
	private List<ArticleFields>
		articles
		;
	/**
	 * Text ("D") lines in file order; findNotes treats consecutive lines with the same number as
	 * one group.
	 */
	private List<TextRecord>
		notes
		;
	/**
	 * "G" lines, kept as plain string arrays.
	 */
	private List<StringArray>
		references
		;

	/**
	 * Holds "C" lines split by the article category taken from their fields; each category list
	 * stays null until its first record.
	 */
	private static final class ArticleTypeStore
	{
		private List<TextLine> material1Items;
		private List<ListLine> material2Items;
		private List<ParsedRecord> subjectCharacteristics;
		private List<StringArrayWrapper> articleWorkingHours;
		private List<SimpleRecord> capacityWorkingHours;
		private List<DetailRecord> tilings;
		private List<EntryRule> hazardousGgvs;
		private List<KeyRule> hazardousVbf;
		private List<CustomsRecord> customsTariffs;

		/**
		 * Ordnet einen C-Satz seiner Kategorie zu und speichert ihn.
		 *
		 * @param data Feldwerte der Dateizeile
		 *
		 * @return true, wenn der Satz einer bekannten Kategorie angehört
		 */
		private final boolean parseArticleType(String[] data) {
			IdentifierMappingBase r;
			List l;

			// An unknown category reaches default, which leaves r null, so the line is dropped and
			// false reports it as unhandled.
			switch (IdentifierMappingBase.ArticleCategory.fromStrings(data)) {
			case ctMaterial1:
				if (material1Items == null) {
					material1Items = new ArrayList<>();
				}
				l = material1Items;
				r = new TextLine(data);
				break;
			case ctMaterial2:
				if (material2Items == null) {
					material2Items = new ArrayList<>();
				}
				l = material2Items;
				r = new ListLine(data);
				break;
			case ctSubjectCharacteristics:
				if (subjectCharacteristics == null) {
					subjectCharacteristics = new ArrayList<>();
				}
				l = subjectCharacteristics;
				r = new ParsedRecord(data);
				break;
			case ctArticleWorkingHours:
				if (articleWorkingHours == null) {
					articleWorkingHours = new ArrayList<>();
				}
				l = articleWorkingHours;
				r = new StringArrayWrapper(data);
				break;
			case ctCapacityWorkingHours:
				if (capacityWorkingHours == null) {
					capacityWorkingHours = new ArrayList<>();
				}
				l = capacityWorkingHours;
				r = new SimpleRecord(data);
				break;
			case ctTiling:
				if (tilings == null) {
					tilings = new ArrayList<>();
				}
				l = tilings;
				r = new DetailRecord(data);
				break;
			case ctHazardousMaterialGgvs:
				if (hazardousGgvs == null) {
					hazardousGgvs = new ArrayList<>();
				}
				l = hazardousGgvs;
				r = new EntryRule(data);
				break;
			case ctHazardousMaterialVbf:
				if (hazardousVbf == null) {
					hazardousVbf = new ArrayList<>();
				}
				l = hazardousVbf;
				r = new KeyRule(data);
				break;
			case ctCustomsTariffNumber:
				if (customsTariffs == null) {
					customsTariffs = new ArrayList<>();
				}
				l = customsTariffs;
				r = new CustomsRecord(data);
				break;
			default:
				l = null;
				r = null;
				break;
			}
			if (r != null) {
				l.add(r);
				return true;
			}
			return false;
		}
	}

	/**
	 * Holds "Z" lines split by resource kind, with the same create-on-first-use lists and
	 * unknown-kind handling as the article store.
	 */
	private static final class SurchargeTypeStore {
		private List<RecordView> surchargeReductions;
		private List<CodeRecordFormat> resourceSurchargeReductions;
		private List<NumberRecordFormat> resourceSurcharges;

		private final boolean parseSurcharge(String[] data) {
			TypedRecordBase r;
			List l;

			switch (TypedRecordBase.ResourceKind.fromStrings(data)) {
			case rtSurchargeReduction:
				if (surchargeReductions == null) {
					surchargeReductions = new ArrayList<>();
				}
				l = surchargeReductions;
				r = new RecordView(data);
				break;
			case rtResourceSurchargeReduction:
				if (resourceSurchargeReductions == null) {
					resourceSurchargeReductions = new ArrayList<>();
				}
				l = resourceSurchargeReductions;
				r = new CodeRecordFormat(data);
				break;
			case rtResourceSurcharge:
				if (resourceSurcharges == null) {
					resourceSurcharges = new ArrayList<>();
				}
				l = resourceSurcharges;
				r = new NumberRecordFormat(data);
				break;
			default:
				l = null;
				r = null;
				break;
			}
			if (r != null) {
				l.add(r);
				return true;
			}
			return false;
		}
	}
	private ArticleTypeStore
		articleTypeStore
		;
	private SurchargeTypeStore
		surchargeStore
		;
	/**
	 * Price ("B") lines in file order.
	 */
	private List<SimpleRecord3>
		prices
		;

	@Override
	protected final boolean parseRule(String type, String[] data) {
		List l;
		RecordBase r;
		boolean res;

		// Lines the parent class accepts are not stored here; only the rest reach the type checks
		// below.
		res = super.parseRule(type, data);
		if (!res) {
			res = true;
			if (StringUtils.equalsIgnoreCase(type, "A")) {
				if (articles == null) {
					articles = new ArrayList<>();
				}
				l = articles;
				r = new ArticleFields(data);
			}
			else if (StringUtils.equalsIgnoreCase(type, "B")) {
				if (prices == null) {
					prices = new ArrayList<>();
				}
				l = prices;
				r = new SimpleRecord3(data);
			}
			else if (StringUtils.equalsIgnoreCase(type, "D")) {
				if (notes == null) {
					notes = new ArrayList<>();
				}
				l = notes;
				r = new TextRecord(data);
			}
			else if (StringUtils.equalsIgnoreCase(type, "G")) {
				if (references == null) {
					references = new ArrayList<>();
				}
				l = references;
				r = new StringArray(data);
			}
			else {
				// The labelled block lets an unknown type leave with false. Z and C lines are
				// already stored inside their stores, so l and r are cleared to skip the shared
				// add, while res keeps the store's answer.
				transactions:
				{
					if (StringUtils.equalsIgnoreCase(type, "Z")) {
						if (surchargeStore == null) {
							surchargeStore = new SurchargeTypeStore();
						}
						res = surchargeStore.parseSurcharge(data);
					}
					else if (StringUtils.equalsIgnoreCase(type, "C")) {
						if (articleTypeStore == null) {
							articleTypeStore = new ArticleTypeStore();
						}
						res = articleTypeStore.parseArticleType(data);
					}
					else {
						l = null;
						r = null;
						res = false;
						break transactions;
					}
					l = null;
					r = null;
				}
			}
			// Adds the A, B, D or G record built above to its list.
			if (res && l != null && r != null) {
				l.add(r);
			}
		}
		return res;
	}

	/**
	 * Linear search for the first article whose number equals number, ignoring case. The hit is
	 * passed to addObserver and returned; no match, or no A lines read, gives null.
	 */
	protected final ArticleFields findArticle(String number) {
		ArticleFields res;
		boolean found;
		int i;
		int s;

		res = null;
		if (articles != null) {
			found = false;
			for (i = 0, s = articles.size(); !found && i < s; ) {
				if (StringUtils.equalsIgnoreCase(number, articles.get(i).getArticleNumber())) {
					addObserver(articles.get(i));
					found = true;
				}
				else {
					i++;
				}
			}
			if (found) {
				res = articles.get(i);
			}
		}
		return res;
	}

	/**
	 * Finds the first D record with the given number, then collects texts from it and every
	 * directly following record with that number. For example, numbers X, Y, Y, Z, Y searched for
	 * Y give only the second and third texts; no match gives null.
	 */
	protected final List<String> findNotes(String number) {
		List<String> res;
		boolean found;
		int i;
		int s;

		res = null;
		if (notes != null) {
			found = false;
			for (i = 0, s = notes.size(); !found && i < s; ) {
				if (StringUtils.equalsIgnoreCase(number, notes.get(i).getDimensionTextNumber())) {
					found = true;
				}
				else {
					i++;
				}
			}
			if (found) {
				res = new ArrayList<>();
				do {
					res.add(notes.get(i).getText());
					addObserver(notes.get(i));
				} while (++i < s && StringUtils.equalsIgnoreCase(number, notes.get(i).getDimensionTextNumber()));
			}
		}
		return res;
	}
}
