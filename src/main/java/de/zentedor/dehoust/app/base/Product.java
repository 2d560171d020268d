/*
 * Holds one product: its XML node, its article data, its own accessories and variants, and the
 * validator passed in at construction. The loader appends accessories and variants while reading
 * its files, with nulls filtered out. mergeVariants later combines the own variants with extra
 * ones and resets installations to an empty list; installations, installation, extraAccessories
 * and allVariants stay null until code fills them.
 */
package de.zentedor.dehoust.app.base;

import app.article.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class Product<TNode extends ProductNode<?>, TInput extends AbstractValidator<?, ?, ?>, TInstallation extends Installation<?, ?>, TAccessory extends Accessory, TVariant extends ProductVariant, TAccessoryItem extends AccessoryItem> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final TNode productNode;
	protected final ArticleInfo dataNorm;
	protected final List<TAccessory> accessories = new ArrayList<TAccessory>();
	protected final List<TVariant> variants = new ArrayList<TVariant>();
	protected List<TInstallation> installations = null;
	protected TInstallation installation = null;
	protected List<TAccessory> extraAccessories = null;
	protected List<TVariant> allVariants = null; // own variants plus the extra ones, see mergeVariants

	protected List<TAccessoryItem> accessoryItems;
	protected final TInput input;

	// ===========================================================

	// ===========================================================
	// Constructors

	protected Product(TNode productNode, ArticleInfo dataNorm, TInput input) {
		this.productNode = productNode;
		this.dataNorm = dataNorm;
		this.accessoryItems = null;
		this.input = input;
	}

	// ===========================================================

	// ===========================================================
	// Methods

	protected final void addAccessory(TAccessory accessory) {
		// Null is ignored, so only non-null accessories enter the list through here; duplicates
		// are kept.
		if (accessory != null)
			this.accessories.add(accessory);
	}

	protected final void addVariant(TVariant variant) {
		if (variant != null)
			this.variants.add(variant);
	}

	protected void mergeVariants(List<TVariant> extraVariants) {

		// Any earlier installation list is dropped, so each merge starts with no installations.
		if (this.installations != null)
			this.installations = null;
		this.installations = new ArrayList<TInstallation>();
		if (this.allVariants != null)
			this.allVariants = null;
		// Order is kept: own variants first, then extras. E.g. own [A, B] with extras [C] gives
		// [A, B, C], and null extras gives [A, B].
		this.allVariants = new ArrayList<TVariant>();

		if (this.variants != null) {
			for (int i = 0; i < this.variants.size(); i++) {
				TVariant variant = this.variants.get(i);
				this.allVariants.add(variant);
			}
		}

		if (extraVariants != null) {
			for (int i = 0; i < extraVariants.size(); i++) {
				TVariant variant = extraVariants.get(i);
				this.allVariants.add(variant);
			}
		}
	}

	// ===========================================================

}
