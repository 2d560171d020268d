/*
 * Date style constants, each carrying a numeric code. dfUnknown carries 3 like dfShort, so getCode
 * cannot tell them apart. validate resolves a style through EnumUtil.findByOrdinalOf over
 * values().
 */
package app.settings;

import app.util.EnumUtil;

//
// Matches DateFormat.XXX values
//
public enum DateFormatStyle {
  dfUnknown(3),
  dfShort(3),
  dfMedium(2),
  dfLong(1),
  dfFull(0);

  private final int code;

  private DateFormatStyle(int code) {
    this.code = code;
  }

  public static final DateFormatStyle validate(DateFormatStyle style) {
    return EnumUtil.findByOrdinalOf(values(), style);
  }

  public final int getCode() {
    return code;
  }

}
