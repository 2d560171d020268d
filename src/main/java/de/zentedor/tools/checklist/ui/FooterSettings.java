/*
 * Holds the footer text and background colors, where zero means unset; reset zeroes both, and the
 * page view resolves the background as a color resource id.
 */
package de.zentedor.tools.checklist.ui;

public class FooterSettings
{
  private int textColor = 0;
  private int backgroundColor = 0;

  void reset()
  {
    this.textColor = 0;
    this.backgroundColor = 0;
  }

  int getBackgroundColor()
  {
    return this.backgroundColor;
  }

  int getTextColor()
  {
    return this.textColor;
  }

  public void setBackgroundColor(int backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }

  public void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }
}
