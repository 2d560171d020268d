package app.article;

final class TextRecord extends RecordBase<TextBlockField>
    {
    TextRecord(final String[] inTokens)
        {
        super(inTokens);
        }

    /**
     * Gets the dimension text number of this record.
     * @return The value of the {@link TextBlockField#bsDimensionTextNumber} field.
     */
    final String getDimensionTextNumber()
        {
        // Reads the field through the base class lookup, keyed by TextBlockField.
        return this.lookup(TextBlockField.bsDimensionTextNumber);
        }

    /**
     * Gets the text content of this text record.
     * @return The value of the {@link TextBlockField#bsText} field.
     */
    final String getText()
        {
        // Same lookup for the text field; a missing field is handled by the base class.
        return this.lookup(TextBlockField.bsText);
        }
    }
