package app.article;

/**
 * Record parser which adds no record types of its own.
 */
final class EmptyRecordParser extends ParseRules
    {
    }
