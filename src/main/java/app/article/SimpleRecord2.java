/*
 * A record type that passes its tokens unchanged to RecordBase.
 */
package app.article;

final class SimpleRecord2 extends RecordBase
    {
    SimpleRecord2(final String[] inTokens)
        {
        super(inTokens);
        }
    }
