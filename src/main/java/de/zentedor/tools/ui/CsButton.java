package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import app.res.misc.AttrIds;
import app.util.MathUtils;
import app.util.StringUtils;
import de.zentedor.tools.ui.fragment.TextType;

/**
 * Ein Button, bei dem der Inhalt als Zahl formatiert wird.
 */
public final class CsButton
    extends Button
{
    /** Einheit/Unit */
    private String unit = null;
    /** Nachkommastellen */
    private int decimals;
    /** Werte 0 darstellen? */
    private boolean showZeroValue = true;
    /** Lokalisierte Darstellung? */
    private boolean localizedOutput = true;

    /**
     * Konstruktor.
     *
     * @param context Context.
     * @param attrs Parameter.
     */
    public CsButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only survives when no attributes could be obtained; otherwise applyAttributes replaces
        // it, with 0 as the default.
        decimals = 1;
        applyAttributes(context, attrs);
    }

    /**
     * Liest Attribute aus dem Objekt-Deklarations-XML-Element aus.
     *
     * @param context Contex.
     * @param attrs Deklarations-Parameter.
     */
    private void applyAttributes(Context context, AttributeSet attrs)
    {
        TypedArray ta = ViewUtils.obtainStyledAttributesWithDefaults(context, attrs, AttrIds.BUTTON_STYLEABLE, 0, 0);
        if (ta != null) {
            try {
                final String stringValue = ta.getString(AttrIds.valueAttr);
                unit = ta.getString(AttrIds.unitAttr);
                showZeroValue = ta.getBoolean(AttrIds.showZeroAttr, true);
                localizedOutput = ta.getBoolean(AttrIds.localizedAttr, true);
                // Read directly rather than through setDecimals, so a negative value from XML is
                // not clamped to 0 here.
                decimals = ta.getInt(AttrIds.decimalsAttr, 0);
                final TextType textType = TextType.fromName(ta.getString(AttrIds.typeAttr));
                // All formatting fields are read above this switch because setValue uses unit,
                // showZeroValue, localizedOutput and decimals.
                switch (textType) {
                    case ttInteger:
                        setValue(StringUtils.parseInt(stringValue));
                        break;
                    case ttFloat:
                        setValue(StringUtils.parseFloat(stringValue));
                        break;
                    case ttDouble:
                        setValue(StringUtils.parseDouble(stringValue));
                        break;
                    // An empty or missing value leaves the text set by the base Button in place.
                    default:
                        if (StringUtils.isNotEmpty(stringValue)) {
                            setValue(stringValue);
                        }
                }
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * Setzt den Anzeigetext anhand des übergebenen Wertes, wobei dieser
     * runden und ggf. lokalisiert dargestellt wird.
     * @param value Wert.
     * @param decimals Nachkommastellen.
     */
    private void formatValue(double value, int decimals)
    {
        // A zero hidden by showZeroValue becomes "", which clears the whole text, unit included.
        setValue((value == 0) && !showZeroValue ? "" :
                 ((localizedOutput)
                  ?
                  (StringUtils.formatDouble(value, decimals))
                  :
                  (MathUtils.formatFixed(value, decimals))));
    }
    /**
     * @return Einheit/Unit.
     */
    public final String getUnit()
    {
        return (unit != null) ? (unit) : ("");
    }

    /**
     * Setzt die Anzahl der Nachkommastellen.
     *
     * @param decimals Nachkommastellen.
     */
    public final void setDecimals(int decimals)
    {
        // Negative counts are clamped to 0.
        this.decimals = MathUtils.maxInt(decimals, 0);
    }

    /**
     * Legt die Formatierung fest.
     *
     * @param value true/false.
     */
    public final void setLocalizedOutput(boolean value)
    {
        localizedOutput = value;
    }

    /**
     * Setzt das Flag für die Anzeige von 0-Werten.
     *
     * @param value true/false.
     */
    public final void setShowZeroValue(boolean value)
    {
        showZeroValue = value;
    }

    /**
     * Setzt die Einheit/Unit.
     *
     * @param unitResId Ressourcen-Id.
     */
    public final void setUnit(int unitResId)
    {
        unit = StringUtils.getStringResourceOrDefault(getContext(), unitResId, null);
    }

    /**
     * Setzt die Einheit/Unit.
     *
     * @param unit String.
     */
    public final void setUnit(String unit)
    {
        this.unit = unit;
    }

    /**
     * Setzt den Darstellungs-Wert.
     *
     * @param value Double.
     */
    public final void setValue(double value)
    {
        formatValue(value, decimals);
    }

    /**
     * Setzt den Darstellungs-Wert.
     *
     * @param value Float.
     */
    public final void setValue(float value)
    {
        formatValue(value, decimals);
    }

    /**
     * Setzt den Darstellungs-Wert.
     *
     * @param value Integer.
     */
    public final void setValue(int value)
    {
        // Integers always use 0 decimals, whatever the decimals field holds.
        formatValue(value, 0);
    }

    /**
     * Setzt den Darstellungs-Wert.
     *
     * @param value String.
     */
    public final void setValue(String value)
    {
        // The unit is appended with one space only to non-empty text, e.g. "12,5" and "kg" give
        // "12,5 kg". Changing the unit later does not reformat text that is already shown.
        setText(StringUtils.isNotEmpty(value) ? (StringUtils.nullToEmpty(value) + (StringUtils.isNotEmpty(unit) ? (" " + unit) : (""))) : (""));
    }
}
