package app.article;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

/**
 * Parses records and additionally handles records of the type <code>J</code>.
 */
final class PrefixedRecordParser extends ParseRules
    {
    /**
     * Holds lists of different record objects which were read from a file.
     */
    private RecordBuckets buckets = null;

    /**
     * Parses a single record from the tokens that were found in an input file.
     * <p/>
     * This implementation enhances the {@link ParseRules} parsing scheme with <code>J</code>
     * records.
     *
     * @param type The record type tag of the current record.
     * @param tokens The tokens of the record.
     *
     * @return <code>true</code> if the tokens were successfully processed into a record
     * instance, <code>false</code> otherwise.
     */
    @Override
    protected final boolean parseRule(String type, String[] tokens)
        {
        boolean success = false;
        // Base rules take precedence; only a record they reject is tried as a J record.
        if (super.parseRule(type, tokens))
            success = true;
        if (!success)
            {
            if (StringUtils.equalsIgnoreCase(type, "J"))
                {
                // Buckets are created on the first J record, so this stays null when the input has
                // none.
                if (buckets == null)
                    buckets = new RecordBuckets();
                // A J record whose subtype is not recognized makes the whole parse step report
                // failure.
                success = buckets.addRecord(tokens);
                }
            }
        return success;
        }

    /**
     * A container class which keeps record objects sorted by their record type.
     */
    private static final class RecordBuckets
        {
        /**
         * Holds the records of the type <code>stL</code>.
         */
        private List<ReminderIdSet> typedRecords = null;
        /**
         * Holds the records of the types <code>st1</code>, <code>st2</code> and <code>st3</code>.
         */
        private List<ExtendedRecord> zRecords = null;

        /**
         * Parses a record from the tokens and adds the created instance to the corresponding
         * record bucket.
         *
         * @param tokens The tokens of the record.
         *
         * @return <code>true</code> if the correct type of record bucket was found and the tokens
         * were mapped to a new instance, <code>false</code> otherwise.
         */
        private final boolean addRecord(final String[] tokens)
            {
            // The subtype comes from the record's own tokens, not from the type tag.
            final ReminderIdBase.ReminderType tag = ReminderIdBase.ReminderType.fromArgs(tokens);
            switch (tag)
                {
                case stL:
                    // Each list is created lazily and remains null until its first record arrives.
                    if (this.typedRecords == null)
                        this.typedRecords = new ArrayList<ReminderIdSet>();
                    this.typedRecords.add(new ReminderIdSet(tokens));
                    break;

                case st1:
                case st2:
                case st3:
                    if (this.zRecords == null)
                        this.zRecords = new ArrayList<ExtendedRecord>();
                    this.zRecords.add(new ExtendedRecord(tokens));
                    break;

                // Unlisted subtypes are not stored in any bucket.
                default:
                    return false;
                }
            return true;
            }
        }
    }
