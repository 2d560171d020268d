/*
 * Extends ParseRules with a "P" token, matched case-insensitively, that is handled only when the
 * base rules decline it. Each such token's parameters become a StringLayoutFormat in a list
 * created on first use.
 */
package app.article;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class PropertyParser extends ParseRules
{
  private List<StringLayoutFormat> layouts;

  @Override
  protected final boolean parseRule(String token, String[] parameters)
  {
    boolean isParsed = super.parseRule(token, parameters);

    if (!isParsed)
    {
      if (StringUtils.equalsIgnoreCase(token, "P"))
      {
        if (layouts == null)
        {
          layouts = new ArrayList<StringLayoutFormat>();
        }
        layouts.add(new StringLayoutFormat(parameters));
        isParsed = true;
      }
      else
      {
        isParsed = false;
      }
    }


    return isParsed;
  }
}
