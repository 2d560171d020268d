/*
 * PageSetup holds margins, header and footer heights, spacing values, orientation and print flags,
 * and three ToggleState groups as mutable state, set through setters and read through getters.
 * Lengths are kept in an internal unit, and each Mm accessor converts by the factor 1000, so both
 * paths share one field. Most plain setters return this for chaining, while several Mm setters and
 * setOffset return void and end a chain. normalize can be called after setting values to turn
 * negative lengths positive.
 */
package de.zentedor.dehoust.app.pipes;

/*
 * Klasse zum Einrichten der Seiten
 */
public final class PageSetup
{
   /**
    * The constructor never assigns this, so it stays null until setFormat is called.
    */
   private ElementList format;

   /**
    * All three flags start false as Java field defaults, because the constructor leaves them
    * untouched.
    */
   private boolean landscape,
      // Schalter...
      duplex, borderless;

   /**
    * These are created once in the constructor and are final, so every getter call returns the
    * same ToggleState objects for the life of the setup.
    */
   private final ToggleState
      innerMargins,
      outerMargins,
      bleedMargins;

   // Die *Mm-Methoden rechnen mit dem Faktor 1000 zwischen
   // der gespeicherten und der übergebenen Einheit um.
   private float
      // Ränder:
      marginLeft, marginRight,
      marginTop,  marginBottom,

      // Zu verwendende Höhe des Header und Footer
      headerHeight, footerHeight,

      indent, spacing,

      gap,

      offset;

   public final PageSetup setMarginRight(float f)
   // Rechten Rand setzen
   { marginRight = f; return this; }

   /**
    * Example: 2.5f mm is stored as 2500f, and getMarginRightMm turns it back into 2.5f. Calling
    * setMarginRight(2500f) gives the same state.
    */
   public final void setMarginRightMm(float f)
   // Rechten Rand in Millimetern setzen
   { marginRight = f * 1000f; }

   public final void setSpacingMm(float f)
   // Abstand in Millimetern setzen
   { spacing = f * 1000f; }

   public final void setIndentMm(float f)
   // Einrückungsparameter in Millimetern setzen
   { indent = f * 1000f; }

   /**
    * Covers all ten float fields: -3f becomes 3f, while positive values and zero are kept. NaN
    * fails the comparison and stays NaN, and -0f is kept as well, since -0f < 0f is false. Nothing
    * runs this automatically, so setters can leave negative values in place until it is called.
    */
   protected final void normalize()
   // Negative Werte durch ihren Betrag ersetzen
   {
      if (marginBottom < 0f) { marginBottom = marginBottom * -1f; }
      if (marginLeft   < 0f) { marginLeft   = marginLeft   * -1f; }
      if (marginRight  < 0f) { marginRight  = marginRight  * -1f; }
      if (marginTop    < 0f) { marginTop    = marginTop    * -1f; }

      if (indent       < 0f) { indent       = indent       * -1f; }
      if (spacing      < 0f) { spacing      = spacing      * -1f; }

      if (headerHeight < 0f) { headerHeight = headerHeight * -1f; }
      if (footerHeight < 0f) { footerHeight = footerHeight * -1f; }

      if (gap          < 0f) { gap          = gap          * -1f; }
      if (offset       < 0f) { offset       = offset       * -1f; }
   }

   public final float getIndent()      { return indent; }
   public final float getIndentMm()    { return indent / 1000f; }
   public final float getSpacing()     { return spacing; }
   public final float getSpacingMm()   { return spacing / 1000f; }

   public final ToggleState getOuterMargins()
                                { return outerMargins; }

   public final float getFooterHeight(){ return footerHeight; }
               
   public final float getFooterHeightMm()
                                { return footerHeight / 1000f; }

   public final float getHeaderHeight(){ return headerHeight; }
               
   public final float getHeaderHeightMm()
                                { return headerHeight / 1000f; }

   public final float getGap()         { return gap; }
   public final float getGapMm()       { return gap / 1000f; }
   public final float getOffset()      { return offset; }
   public final float getOffsetMm()    { return offset / 1000f; }

   public final ToggleState getBleedMargins() { return bleedMargins; }

   public final float getMarginLeft()  { return marginLeft; }
   public final float getMarginLeftMm(){ return marginLeft / 1000f; }
   public final float getMarginTop()   { return marginTop; }
   public final float getMarginTopMm() { return marginTop / 1000f; }
   public final float getMarginRight() { return marginRight; }

   public final float getMarginRightMm()
   {
      return marginRight / 1000f;
   }

   public final float getMarginBottom(){ return marginBottom; }

   public final boolean isDuplex()     { return duplex; }

   public final ToggleState getInnerMargins()
                                { return innerMargins; }

   public final ElementList getFormat(){ return format; }
   public final boolean isLandscape()  { return landscape; }
   public final boolean isBorderless() { return borderless; }

   // Die meisten Setzer liefern die Selbstreferenz, damit Code wie folgt formuliert werden kann:
   //   new PageSetup()
   //   .setIndent(float)
   //   .setSpacing(float)
   //   . ...
   public final PageSetup setGap(float f)
                                { gap = f; return this; }

   public final PageSetup setGapMm(float f)
                                { gap = f * 1000f; return this; }

   /**
    * Unlike setOffsetMm, this setter returns void, so it cannot sit inside a setter chain.
    */
   public final void setOffset(float f){ offset = f; }

   public final PageSetup setOffsetMm(float f)
                                { offset = f * 1000f; return this; }

   public final PageSetup setLandscape(boolean flag)
                                { landscape = flag; return this; }

   public final PageSetup setIndent(float f)
                                { indent = f; return this; }

   public final PageSetup setSpacing(float f)
                                { spacing = f; return this; }

   public final PageSetup setHeaderHeight(float f)
                                { headerHeight = f; return this; }

   /**
    * Returns void, unlike setHeaderHeight. The same holds for setFooterHeightMm, setMarginLeftMm
    * and setMarginTopMm.
    */
   public final void setHeaderHeightMm(float f)
                                { headerHeight = f * 1000f; }

   public final PageSetup setFooterHeight(float f)
                                { footerHeight = f; return this; }

   public final void setFooterHeightMm(float f)
                                { footerHeight = f * 1000f; }

   public final PageSetup setFormat(ElementList el)
                                { format = el; return this; }

   public final PageSetup setMarginLeft(float f)
                                { marginLeft = f; return this; }

   public final void setMarginLeftMm(float f)
                                { marginLeft = f * 1000f; }

   public final PageSetup setMarginTop(float f)
                                { marginTop = f; return this; }

   public final void setMarginTopMm(float f)
                                { marginTop = f * 1000f; }

   public final PageSetup setMarginBottom(float f)
                                { marginBottom = f; return this; }

   public final PageSetup setDuplex(boolean b)
                                { duplex = b; return this; }

   public final PageSetup setBorderless(boolean b)
                                { borderless = b; return this; }

   /**
    * Package-private, so new instances are created only from code in this package.
    */
   PageSetup()
                                { innerMargins = new ToggleState(false, false);
                                  // The inner group starts with both arguments false, the outer
                                  // group with false then true, and the bleed group with both
                                  // true. What each argument means is decided by ToggleState.
                                  outerMargins = new ToggleState(false,  true);
                                  bleedMargins = new ToggleState( true,  true);
                                  
                                  // The chained assignment sets every length to 0f, the same value
                                  // Java would give by default, so the starting state is stated
                                  // explicitly.
                                  marginRight =
                                  marginLeft =
                                  marginBottom=
                                  marginTop =

                                  headerHeight =
                                  footerHeight =

                                  indent =
                                  spacing =

                                  gap =
                                  offset = 0f;
                                }
}
