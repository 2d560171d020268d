/*
 * Exposes the values that AdditionalStandingHeight parses from an XML DOM node, returning count as
 * the width.
 */
package de.zentedor.dehoust.app.pipes;

import org.w3c.dom.Node;

import de.zentedor.dehoust.app.base.AdditionalStandingHeight;

public final class TankNodeData extends AdditionalStandingHeight {

    TankNodeData(Node node) {
        super(node);
    }

    protected final int getWidth() {
        return count;
    }

    protected final int getHeight() {
        return height;
    }
}
