/*
 * Adds "R" rules to ParseRules. Arrays the base does not recognise are checked for type "R" and
 * appended in arrival order as ParcelStringArray entries.
 */
package app.article;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

final class ResourceRules extends ParseRules {

  private List<ParcelStringArray> resourceRules;

  @Override
  protected final boolean parseRule(String ruleName, String[] values) {
    boolean result = super.parseRule(ruleName, values);

    // The base is tried first, so "E", "K" and "T" never reach this branch; other unknown types
    // stay false.
    if (!result)
      if (StringUtils.equalsIgnoreCase(ruleName, "R")) {
        if (resourceRules == null)
          resourceRules = new ArrayList<ParcelStringArray>();
        resourceRules.add(new ParcelStringArray(values));
        result = true;
      }
    return result;
  }

}
