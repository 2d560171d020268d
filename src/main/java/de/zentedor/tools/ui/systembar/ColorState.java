package de.zentedor.tools.ui.systembar;

import android.graphics.Color;

import app.util.ColorUtils;

/**
 * Represents the desired color of the Status- or Navigationbar for applying it
 * compatible to different Android systems.
 */
public final class ColorState {

  /**
   * Null means no color is set; the getters then return null and isTransparent returns false.
   */
  private Integer color;

  public ColorState() {
    color = null;
  }

  /**
   * Gets the color if it is fully opaque.
   * 
   * May return <code>null</code> in the following cases:
   * <ul>
   * <li>No color has been set.</li>
   * <li>The color has an alpha-factor < 255.</li>
   * </ul>
   * 
   * @return the color or <code>null</code>.
   */
  Integer getOpaqueColor() {
    return color != null && ColorUtils.isOpaque(color) ? color : null;
  }

  /**
   * Gets the color if it is not fully opaque.
   * 
   * May return <code>null</code> in the following cases:
   * <ul>
   * <li>No color has been set.</li>
   * <li>The color is fully opaque.</li>
   * </ul>
   * 
   * @return the fallback-color or <code>null</code>.
   */
  Integer getFallbackColor() {
    if (getOpaqueColor() != null) {
      return null;
    }
    return color;
  }

  /**
   * @return <code>true</code> if a color has been set and this color is fully
   * transparent.
   */
  final boolean isTransparent() {
    return color != null && ColorUtils.alphaOf(color) == 0;
  }

  public final void setColor(final Integer color) {
    this.color = color;
  }

  public final void setColorWithAlpha(final Integer color, final int alpha) {
    // A null color stays null instead of getting an alpha.
    setColor(color == null ? null : ColorUtils.withAlpha(color, alpha));
  }

  public final void setBlack() {
    setColorWithDefaultAlpha(Color.BLACK);
  }

  /**
   * 0x66 is alpha 102 of 255, so the color is translucent and is reported by getFallbackColor, not
   * getOpaqueColor.
   */
  public final void setColorWithDefaultAlpha(final Integer color) {
    // TODO Dynamische Werte von außen?
    setColorWithAlpha(color, 0x66);
  }

  public final void clearColor() {
    // This stores black with alpha 0 rather than null, so isTransparent becomes true and
    // getFallbackColor returns it.
    setColorWithAlpha(Color.BLACK, 0);
  }
}
