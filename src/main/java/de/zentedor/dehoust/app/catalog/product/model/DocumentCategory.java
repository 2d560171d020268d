package de.zentedor.dehoust.app.catalog.product.model;

import de.zentedor.dehoust.app.R;

/**
 * {@code DocumentCategory} represents categories of product documents with plural and
 * singular labels.
 */
public enum DocumentCategory {
    /**
     * Arguments are plural, singular, inline; Prospects uses the same string for both labels.
     */
    Prospects(R.string.prospect_material, R.string.prospect_material, true),
    Videos(R.string.app_video_multi, R.string.app_video_single, true),
    Datasheets(R.string.app_datasheets, R.string.datasheet, true),
    Montage(R.string.app_installation_instructions_multi, R.string.installation_instructions, true),
    Manuals(R.string.app_dvd_manual_multi, R.string.app_dvd_manual_single, true),
    Admissions(R.string.admissions, R.string.app_admissions_single, false),
    Cads(R.string.app_installation_cads_multi, R.string.app_installation_cads_single, false),
    Bims(R.string.app_installation_bims_multi, R.string.app_installation_bims_single, false),
    ReplacementLists(R.string.app_sparepart_list_multi, R.string.app_sparepart_list_single, true);

    /**
     * The inline flag of this category.
     */
    public final boolean inline;

    /**
     * The RessourceId to a plural string identifying the given category.
     */
    public final int pluralRes;

    /**
     * The RessourceId to a singular string identifying the given category.
     */
    public final int singularRes;

    private DocumentCategory(final int pluralRes, final int singularRes, final boolean inline) {
        this.pluralRes = pluralRes;
        this.singularRes = singularRes;
        this.inline = inline;
    }

    /**
     * Returns this category's unique index.
     *
     * @return The same value as {@code ordinal()}
     */
    public final int index() {
        return ordinal();
    }
}
