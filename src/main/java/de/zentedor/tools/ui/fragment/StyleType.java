/*
 * Two styles, looked up by ordinal through EnumUtil in fromOrdinal.
 */
package de.zentedor.tools.ui.fragment;

public enum StyleType
{
	style1,
	style2;

    public static final StyleType fromOrdinal(int value)
    {
        return app.util.EnumUtil. findByOrdinalOrDefault(StyleType. values(), value);
    }
}
