package app.article;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

/**
 * Parses records and additionally handles records of the type <code>S</code>.
 */
final class ListRecordParser extends ParseRules
    {
    /**
     * Holds the <code>S</code> records read.
     */
    private List<BasicRecord> records = null;

    /**
     * Parses a record, including <code>S</code> records.
     *
     * @param type The record's type tag token text.
     * @param tokens The current record's tokens.
     * @return <code>true</code> if the record was successfully parsed, <code>false</code> otherwise.
     */
    @Override
    protected final boolean parseRule(String type, String[] tokens)
        {
        boolean success = false;
        // Base rules take precedence; only rejected records are checked for the S tag.
        if (super.parseRule(type, tokens))
            success = true;
        if (!success)
            {
            if (StringUtils.equalsIgnoreCase(type, "S"))
                {
                // Created on the first S record; stays null if the input has none.
                if (records == null)
                    records = new ArrayList<BasicRecord>();
                records.add(new BasicRecord(tokens));
                // Every S record is accepted; its tokens are not validated here.
                success = true;
                }
            }
        return success;
        }
    }
