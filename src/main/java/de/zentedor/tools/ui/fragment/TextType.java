/*
 * Five value types that text can be read as. fromName maps a case-insensitive name to a constant
 * and otherwise treats the string as an ordinal number.
 */
package de.zentedor.tools.ui.fragment;

public enum TextType
{
	ttString,
	ttInteger,
	ttFloat,
	ttDouble,
	ttHtml;

    private static final TextType fromOrdinal(int value)
    {
        // Delegates to EnumUtil with all constants; its fallback decides the result for numbers
        // outside the ordinal range.
        return app.util.EnumUtil.findByOrdinalOrDefault(values(), value);
    }

    public static final TextType fromName(String value)
    {
		if (app.util. StringUtils. equalsIgnoreCase(value, "String"))
			return ttString;
		else if (app.util. StringUtils. equalsIgnoreCase(value, "Integer"))
			return ttInteger;
		else if (app.util. StringUtils. equalsIgnoreCase(value, "Float"))
			return ttFloat;
		else if (app.util. StringUtils. equalsIgnoreCase(value, "Double"))
			return ttDouble;
		else if (app.util. StringUtils. equalsIgnoreCase(value, "Html"))
			return ttHtml;
		else
			return fromOrdinal(app.util. StringUtils.parseInt(value));
    }
}
