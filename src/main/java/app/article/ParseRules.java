/*
 * Base for rule sets built from typed string arrays. parseRule routes types "E", "K" and "T"
 * (case-insensitive) into fields and returns false for others, so subclasses can call super and
 * handle the rest. collectValues looks up tag rules by number and registers the matches through
 * addObserver.
 */
package app.article;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.settings.StorageLocation;

abstract class ParseRules {

  private final static StorageLocation externalCache = StorageLocation.stExternalCache;
  protected ArticleRecordFormat rootRule;
  private SimpleTokenList entryRule;
  private SimpleRecord2 keyRule;
  private List<TextFields> tagRules;
  private final List<RecordBase<?>> observers;


  protected ParseRules() {
    super();
    observers = null;
  }

  /**
   * Adds an observer at most once; duplicates are detected with indexOf, that is, equals.
   */
  protected final void addObserver(final RecordBase<?> observer) {
    if (observers != null && observers.indexOf(observer) < 0)
      observers.add(observer);
  }

  /**
   * For "E" and "K", the first rule is kept and later ones are ignored but still return true. "T"
   * rules accumulate in arrival order.
   */
  protected boolean parseRule(final String ruleType, final String[] values) {
    boolean result = true;

    if (StringUtils.equalsIgnoreCase(ruleType, "E")) {
      if (entryRule == null)
        entryRule = new SimpleTokenList(values);
    }
    else if (StringUtils.equalsIgnoreCase(ruleType, "K")) {
      if (keyRule == null)
        keyRule = new SimpleRecord2(values);
    }
    else if (StringUtils.equalsIgnoreCase(ruleType, "T")) {
      if (tagRules == null)
        tagRules = new ArrayList<TextFields>();
      tagRules.add(new TextFields(values));
    }
    else
      result = false;
    return result;
  }

  /**
   * Finds the first tag rule with a matching number, then collects only the contiguous run that
   * follows. Example: numbers [10,20,20,30,20] with "20" collect indices 1 and 2 but not 4.
   * Returns null, never an empty list, when there are no tag rules or no match.
   */
  protected final List<String> collectValues(final String tagNumber) {
    List<String> values = null;

    if (tagRules != null) {
      int ctr = tagRules.size();
      boolean found = false;
      int ix = 0;
      while (!found && ix < ctr)
        if (StringUtils.equalsIgnoreCase(tagNumber, tagRules.get(ix).getTextNumber()))
          found = true;
        else
          ix++;

      if (found) {
        values = new ArrayList<String>();
        do {
          values.add(tagRules.get(ix).getText());
          addObserver(tagRules.get(ix));
          ix++;
        }
        while (ix < ctr && StringUtils.equalsIgnoreCase(tagNumber, tagRules.get(ix).getTextNumber()));
      }
    }
    return values;
  }

}
