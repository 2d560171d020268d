/*
 * PageGroup wraps a DOM Node passed to ProductNode and exposes inherited fields through accessors.
 * Most of these are protected, and since the class is final they are reachable only from this
 * package. Its element type is TankNodeData, which createAdditionalHeight builds from a Node.
 */
package de.zentedor.dehoust.app.pipes;

import android.graphics.Point;

import de.zentedor.dehoust.app.base.ProductNode;

import java.util.List;

import org.w3c.dom.Node;

/*
 * Gruppe von Seiten...
 */
public final class PageGroup extends ProductNode<TankNodeData>
{
   /**
    * Factory override: every Node handed in becomes a new TankNodeData, the same element type as
    * the list returned by getPages.
    */
   @Override
   protected final TankNodeData createAdditionalHeight(final Node node)
   { return new TankNodeData(node);
   }

   protected final String getTitle()
                                { return articleNumber; }

   protected final int getLength()
                                { return width; }

   protected final int getExtraWidth()
                                { return height; }

   protected final int getWidth()
                                { return volume; }

   protected final int getHeight()
                                { return length; }

   protected final int getCount()
                                { return extraLengthCrossed; }

   protected final int getStep() { return extraLength; }

   protected final boolean isEnabled()
                                { return hasStandingVariation; }

   protected final List<TankNodeData> getPages()
                                { return additionalHeights; }

   protected final Point getCenter()
                                { return pipeStart; }

   /**
    * getSize and getCenter return the Point objects held in the inherited fields without copying
    * them here, so a caller that changes x or y changes the stored point.
    */
   protected final Point getSize() { return pipeStartRow2; }

   protected final int getPageNumber()
                                { return extraWidth; }

   protected final Point getTopLeft()
                                { return pipeEnd; }

   protected final String getCode() { return imageName; }

   protected final String getLabel()
                                { return tankGraphic; }

   protected final Point getBottomRight()
                                { return pipeEndRow2; }

   PageGroup(final Node page)
   { super(page);
   }

}
