package app.article;

/**
 * Represents a single record which is built from parsed tokens.
 */
final class ParsedRecord extends IdentifierMappingBase
    {
    /**
     * Creates a new ParsedRecord from its tokens.
     * @param inTokens The input array of tokens.
     */
    ParsedRecord(final String[] inTokens)
        {
        // All token handling is done by the base class constructor.
        super(inTokens);
        }
    }
