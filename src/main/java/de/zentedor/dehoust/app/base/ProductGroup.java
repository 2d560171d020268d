/*
 * Collects the variants, products and accessories that share one product group, named by a name
 * and a number. The loader fills the lists during loading, and findProduct looks products up by
 * their node's article number. Products are made by the subclass's createProduct factory, and a
 * null result is not added.
 */
package de.zentedor.dehoust.app.base;

import app.article.ArticleInfo;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductGroup<TVariant extends ProductVariant, TProduct extends Product<TNode, TInput, ?, ?, ?, ?>, TAccessory extends Accessory, TNode extends ProductNode<?>, TInput extends AbstractValidator<?, ?, ?>> {

	// ===========================================================

	// ===========================================================
	// Properties

	protected final String number;
	protected final String name;
	protected final List<TVariant> variants = new ArrayList<TVariant>();
	protected final List<TProduct> products = new ArrayList<TProduct>();
	protected final List<TAccessory> accessories = new ArrayList<TAccessory>();

	// ===========================================================

	// ===========================================================
	// Constructors

	protected ProductGroup(String number, String name) {
		this.number = number;
		this.name = name;
	}

	// ===========================================================

	// ===========================================================
	// Methods

	protected final void addVariant(TVariant variant) {
		if (variant != null)
			this.variants.add(variant);
	}

	protected final void addProduct(TNode productNode, ArticleInfo dataNorm, TInput input) {
		TProduct product = createProduct(productNode, dataNorm, input);
		if (product != null) {
			this.products.add(product);
		}
	}

	protected final void addAccessory(TAccessory accessory) {
		if (accessory != null)
			this.accessories.add(accessory);
	}

	protected abstract TProduct createProduct(TNode productNode, ArticleInfo dataNorm, TInput input);

	/**
	 * Scans for the first product whose node article number equals the argument ignoring case,
	 * skipping products with a null node. With no match, i ends at the list size and getOrNull
	 * gives null; e.g. three products and no match give i = 3 and null.
	 */
	public final TProduct findProduct(String productBezeichnung) {

		int i = 0;
		for (int j = this.products.size(); i < j
				&& (this.products.get(i).productNode == null || !StringUtils.equalsIgnoreCase(this.products.get(i).productNode.articleNumber, productBezeichnung)); i++)
			;
		return CollectionUtils.getOrNull(this.products, i);
	}

	// ===========================================================

}
