package app.article;

/**
 * Represents a single record which is built from parsed tokens.
 */
final class DetailRecord extends IdentifierMappingBase
    {
    /**
     * Package-private; all token handling happens in the base class constructor.
     */
    DetailRecord(final String[] inTokens)
        {
        super(inTokens);
        }
    }
