/*
 * Text case modes, each with a readable label. fromName matches that label ignoring case and falls
 * back to an ordinal parsed from the text; apply converts a string to the chosen case.
 */
package de.zentedor.tools.ui.fragment;

public enum CaseType
{
	ctNormal("Normal"),
	ctUpperCase("UpperCase"),
	ctLowerCase("LowerCase");

	private final String label;

	private CaseType(String label)
	{
		this.label = label;
	}

	public static final CaseType fromOrdinal(int value)
    {
        return app.util.EnumUtil.findByOrdinalOrDefault(CaseType. values(), value);
    }

    public static final CaseType fromName(String label)
	{
		boolean b_found = false;
		int i;
		CaseType[] values = CaseType. values();
		// The loop stops with i at the first match, so values[i] is the result. Example:
		// "uppercase" stops at i = 1, ctUpperCase.
		for (i = 0; ((b_found == false) && (i < values. length)); )
		{
			if (app.util. StringUtils. equalsIgnoreCase(label, values[i]. label))
				b_found = true;
			else
				i++;
		}

		return (b_found == true) ?
			   values[i] :
			   fromOrdinal(app. util. StringUtils. parseInt(label));
	}

	public final String apply(String value)
	{
		// Null becomes empty first, so ctNormal returns "" for a null input.
		value = app.util. StringUtils. nullToEmpty(value);
		switch (this)
		{
			case ctUpperCase: value = app.util. StringUtils. toUpperNullSafe(value);
							  break;

			case ctLowerCase: value = app.util. StringUtils. toLowerNullSafe(value);
		}

		return value;
	}
}
