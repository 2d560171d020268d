/*
 * PageSheet is an Installation built around one Page and BoxShape items, exposing inherited
 * outline polygons, rail lists, bounds and flags under its own accessor names. When a Page is
 * given, the constructor passes its flags to the superclass and appends empty Polygons to the
 * upper and lower rail lists, one per position count. Once setBoxes has run, getMainBox,
 * getSideBox and getBounds return non-null values, because setBoxes replaces null outlines or
 * bounds with empty objects.
 */
package de.zentedor.dehoust.app.pipes;

import android.graphics.RectF;

import app.util.Polygon;

import de.zentedor.dehoust.app.base.Installation;

import java.util.List;

public final class PageSheet extends Installation<Page, BoxShape>
{
   public final Polygon getSideBox()
                                { return lowerOutline; }

   public final RectF getBounds()
                                { return bounds; }

   protected final List<BoxShape> getItems()
                                { return pipes; }

   public final Polygon getMainBox()
                                { return upperOutline; }

   public final boolean isVisible()
                                { return selected; }

   protected final List<Polygon> getEndItems()
                                { return lowerRails; }

   protected final List<Polygon> getStartItems()
                                { return upperRails; }

   /**
    * Without a Page the label is null instead of a call on null; otherwise the Page name is
    * returned.
    */
   public final String getLabel()
                                { return variant == null ? null : variant.getName(); }

   public final PipeLayout getStyle()
                                { return placement; }
   
   protected final Page getPage(){ return variant; }

   protected final boolean isSelected()
                                { return flipped; }

   public final boolean isLocked()
                                { return mirrored; }

   protected final boolean isLinked()
                                { return fixed; }

   protected final void setOffsetY(float val)
                                { baseHeight = val; }

   protected final void setOffsetX(float val)
                                { pipeSpacing = val; }

   protected final void setSelected(boolean val)
                                { flipped = val; }

   /**
    * Non-null arguments are stored as given, without copying, so later changes made by the caller
    * show through.
    */
   protected final void setBoxes(Polygon upper, Polygon lower, RectF bounds)
   // Umrisse und Grenzen setzen, fehlende werden leer angelegt...
                                { upperOutline = upper == null ? new Polygon() : upper;
                                  lowerOutline = lower == null ? new Polygon() : lower;
                                  this.bounds = bounds == null ? new RectF() : bounds;
                                }

   /**
    * mirror becomes the superclass's mirrored flag (isLocked) and blocked its fixed flag (isLinked).
    * Any further setup here depends on attach.
    */
   PageSheet(    Page attach,
             final boolean mirror,
             final boolean blocked,
             final boolean checked,
             final PipeLayout style)
                                { super(attach, blocked, mirror, checked, style);

                                  // Je Position der Seite ein leeres Polygon anlegen...
                                  if (attach != null)
                                  {
                                     // Example: a Page whose getPositionX returns 3 and
                                     // getPositionY returns 2 adds three polygons to upperRails
                                     // and two to lowerRails. Zero or negative counts add none.
                                     // Each count is read once, when its loop starts.
                                     for(int i = 0, n = attach.getPositionX(); i < n; ++i)
                                     {
                                        upperRails.add(new Polygon());
                                     }

                                     for(int i = 0, n = attach.getPositionY(); i < n; ++i)
                                     {
                                        lowerRails.add(new Polygon());
                                     }
                                  }
                                }
}
