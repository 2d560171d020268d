/*
 * Page wraps one DOM Node, hands it to the ProductVariant constructor, and exposes inherited
 * fields through read-only accessors under its own names. Equality between pages is judged only by
 * the frame geometry, meaning the outer and inner rectangles and offsets. Null-tolerant helpers do
 * the comparison.
 */
package de.zentedor.dehoust.app.pipes;

import android.graphics.Point;
import android.graphics.Rect;

import de.zentedor.dehoust.app.base.ProductVariant;

import org.w3c.dom.Node;

/*
 * Position/Rahmen-Geometriedaten einer Seite.
 */
public final class Page extends ProductVariant
{
   /**
    * Two points match when they are the same reference, which includes both being null, or when
    * both are non-null with equal x and y. A single null gives false.
    */
   private static boolean pointsEqual(final Point pointA, final Point pointB)
   { return (pointA == pointB) || (pointA != null && pointB != null &&
                               pointA.x == pointB.x && pointA.y == pointB.y);
   }

   private static boolean rectsEqual(final Rect rectA, final Rect rectB)
   { return (rectA == rectB) || (rectA != null && rectB != null &&
                                 rectA.left == rectB.left && rectA.top == rectB.top &&
                                 rectA.right == rectB.right && rectA.bottom == rectB.bottom);
   }

   /**
    * Compares frameRect, frameInnerRect, frameOffset and frameInnerOffset only, so two pages with
    * different names or counts but identical frames count as equal.
    */
   protected static boolean pagesEqual(final Page pageA, final Page pageB)
   { return (pageA == pageB) || (pageA != null && pageB != null &&
         Page.rectsEqual(pageA.frameRect, pageB.frameRect) && Page.rectsEqual(pageA.frameInnerRect, pageB.frameInnerRect) &&
         Page.pointsEqual(pageA.frameOffset, pageB.frameOffset) && Page.pointsEqual(pageA.frameInnerOffset, pageB.frameInnerOffset));
   }

   public final boolean isVisible()
                                { return normApplies; }

   public final boolean isFixed() { return normRelative; }

   public final boolean isLocked()
                                { return twoRowAligned; }

   /**
    * The flag picks the inner or outer anchor, in the same way getBounds picks the inner or outer
    * rectangle.
    */
   public final Point getAnchor(final boolean inner)
                                { return inner ? frameInnerOffset : frameOffset; }

   public final Rect getBounds(final boolean inner)
                                { return inner ? frameInnerRect : frameRect; }

   public final int getPageCount()
                                { return power; }

   public int getPositionX()    { return firstSize; }
   public int getPositionY()    { return secondSize; }

   /**
    * Adds the values behind getPositionX and getPositionY, so 3 and 2 give 5. The int addition
    * wraps on overflow.
    */
   public final int getSpan()   { return firstSize + secondSize; }

   public final int getCellHeight()
                                { return upSpecial; }

   public final int getCellWidth()
                                { return upValue; }

   public final int getHeight() { return electricPower; }

   public final String getName()
                                { return name; }

   Page(final Node node)
   { super(node);
   }
}
