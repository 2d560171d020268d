/*
 * Holds a group of PipeLayout products. createProduct builds each product from a page group, an
 * article node and a validator. collectMatching filters the group's products against one set of
 * gap, offset, toggle, volume and preferred-range values. Before that check, every product
 * receives the group's variants and accessories.
 */
package de.zentedor.dehoust.app.pipes;

import android.graphics.PointF;

import app.article.ArticleInfo;
import app.util.Polygon;

import de.zentedor.dehoust.app.base.ProductGroup;

import java.util.ArrayList;
import java.util.List;

/** Group of tank products. */
public final class ElementList extends ProductGroup<Page, PipeLayout, TankInfo, PageGroup, TankDesignValidator> {

    /**
     * Prefix and id type go unchanged to the ProductGroup constructor.
     */
    ElementList(String prefix, String idType) {
        super(prefix, idType);
    }

    /** Create a product of this group. */
    @Override
    protected final PipeLayout createProduct(PageGroup parent, ArticleInfo node, TankDesignValidator checker)
    {
        // Each product gets the parent page group, the article node and the validator passed in.
        return new PipeLayout(parent, node, checker);
    }

    /** Products of the group; enabled ones are kept only if they can be placed with the given values. */
    protected final List<PipeLayout> collectMatching(float gapLength, float gapWidth, float offX, float offY, float gapHeight, ToggleState componentState, ToggleState efficientState,
                                     float minsollVolume, boolean autoSelection, boolean preorderOnly,
                                     float offsetSize, Polygon prefferedRange1st, Polygon prefferedRange2nd, PointF viewOffset)
    {
        // Every product is added first and removed again only if it is enabled and placeCandidates
        // returns false. Disabled products stay in the list without any placement attempt, and the
        // result keeps the order of products.
        List<PipeLayout> matches = new ArrayList<>();
        int startPos = 0;
        int count = this.products.size();
        for (int idx = startPos; idx < count; idx++) {
            PipeLayout candidate = this.products.get(idx);
            matches.add(candidate);
            // Variants and accessories are applied to each product before placeCandidates runs,
            // including products that are removed afterwards.
            candidate.mergeVariants(this.variants);
            candidate.setPipeTypes(this.accessories);
            if (candidate.isEnabled() && !candidate.placeCandidates(gapLength, gapWidth, offX, offY, gapHeight, componentState, efficientState, minsollVolume, autoSelection, preorderOnly, offsetSize, prefferedRange1st, prefferedRange2nd, viewOffset)) {
                matches.remove(matches.size() - 1);
            }
        }
        return matches;
    }
}
