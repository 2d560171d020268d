package de.zentedor.dehoust.app.catalog.product.model;

import app.core.events.CodedEnum;

import de.zentedor.dehoust.app.R;

/**
 * {@code ProductKind} distinguishes between kinds of products.
 */
public enum ProductKind implements CodedEnum {
    /**
     * Arguments are code, sellable, spare, labelRes: ExtraParts is both sellable and spare,
     * ReplacementPart only spare.
     */
    Product(0, true, false, R.string.products),
    ExtraParts(1, true, true, R.string.accessories),
    ReplacementPart(2, false, true, R.string.sparepart);

    /**
     * The RessourceId to a string identifying the given kind.
     */
    public final int labelRes;

    private final int code;

    private final boolean sellable;
    private final boolean spare;

    private ProductKind(final int code, final boolean sellable, final boolean spare,
                        final int labelRes) {
        this.code = code;
        this.sellable = sellable;
        this.spare = spare;
        this.labelRes = labelRes;
    }

    /**
     * A null code gives null; every other code goes through CodedEnum.EnumHelper.findByIndex.
     */
    public static final ProductKind fromId(final Integer code) {
        return code == null ? null : CodedEnum.EnumHelper.findByIndex(values(), code.intValue());
    }

    /**
     * Returns the code value used as an identifier of this instance.
     *
     * @return An integer value identifying this item.
     */
    @Override
    public final int getCode() {
        return this.code;
    }

    /**
     * @return the sellable flag of this kind
     */
    public final boolean isSellable() {
        return this.sellable;
    }

    /**
     * @return the spare flag of this kind
     */
    public final boolean isSpare() {
        return this.spare;
    }
}
