/*
 * Describes one setting stored in a device's settings byte array, loaded from a JSON list, and
 * reads, formats, checks and writes that setting. parseList decodes the bytes and lets bind fill
 * each instance member by member. It then links entries to parents through parentKey, drops
 * entries that cannot be shown, and drops those that have a parent, so only roots are returned,
 * with their children reachable from them. Reads go through readRawValue, which takes an unsigned
 * byte or a little-endian 16-bit value at pos according to type; the result is scaled by
 * multiplier and formatted with decimals. Writes go the other way through encodeValue, which
 * checks the text against the min/max/step range or the option list before patching the caller's
 * array in place.
 */
package de.zentedor.dehoust.app.item;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import app.article.JsonParser;
import app.article.ParcelUtils;
import app.article.ParserDebug;
import app.choice.typed.StringListOption;
import app.ui.field.EditTextField;
import app.ui.form.FormSection;
import app.ui.form.ItemListSection;
import app.util.ArrayUtils;
import app.util.CollectionUtils;
import app.util.MathUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.question.Station;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class Parameter implements JsonParser.Bindable, Parcelable {

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel source) {
            return new Parameter(source);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    /**
     * Matched against other entries' parentKey when the hierarchy is built; an entry is shown only
     * if text or key is non-empty.
     */
    private String key = null;

    private String text = null;

    /**
     * Resolved only in parseList, where the first entry with this key becomes the parent.
     */
    private String parentKey = null;

    /**
     * Type code from parseType: 1 when the JSON type is missing or empty (a group, shown only with
     * children), 2 bool, 3 Uint16, 4 Uint8, 5 select, and 0 for any other text, which is never
     * shown. It starts at 1, so an entry without a type member is a group.
     */
    private int type = 1;

    private Float min = null;

    private Float max = null;

    /**
     * Byte offset into the settings array; without it nothing can be read or written.
     */
    private Integer pos = null;

    private String unit = null;

    /**
     * Factor from the stored raw value to the displayed value; writes divide by it.
     */
    private Float multiplier = null;

    /**
     * Number of fraction digits; raw bounds and step sizes are scaled by 10^decimals.
     */
    private Integer decimals = null;

    /**
     * Count of multiplier units per step; getStepSize multiplies the two.
     */
    private Integer steps = null;

    private List<String> options = null;

    /**
     * Set only by addChild and not written to the parcel, so a parameter rebuilt from a parcel has
     * it null.
     */
    private Parameter parent = null;

    private List<Parameter> children = null;

    private Parameter() {
    }

    /**
     * Reads members in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later member. Children are rebuilt recursively through CREATOR.
     */
    private Parameter(Parcel source) {
        key = ParcelUtils.readStringValue(source);
        text = ParcelUtils.readStringValue(source);
        parentKey = ParcelUtils.readStringValue(source);
        type = ParcelUtils.readIntValue(source);
        min = ParcelUtils.readFloat(source);
        max = ParcelUtils.readFloat(source);
        pos = ParcelUtils.readIntegerNullable(source);
        unit = ParcelUtils.readStringValue(source);
        multiplier = ParcelUtils.readFloat(source);
        decimals = ParcelUtils.readIntegerNullable(source);
        steps = ParcelUtils.readIntegerNullable(source);
        options = ParcelUtils.readStringArrayList(source);
        children = ParcelUtils.readTypedArrayList(source, CREATOR);
    }

    /**
     * Decimal parameters are checked on the float parsed from the text, the others on the integer;
     * both paths end in isValidRaw.
     */
    private boolean isValidValue(String textValue) {
        if (hasDecimals()) {
            return isValidScaled(StringUtils.parseFloat(textValue));
        } else {
            return isValidRaw(StringUtils.parseInt(textValue));
        }
    }

    /**
     * Returns the same array it was given, patched in place, or null when the array is empty, the
     * text is out of range, pos is missing or beyond the array, the type cannot be written, or the
     * write throws.
     */
    private byte[] writeValue(String textValue, byte[] settings) {
        // Only allow writes to an existing target array
        if (ArrayUtils.isEmpty(settings)) {
            return null;
        }

        // Only write a valid value
        if (!isValidValue(textValue)) return null;

        // Convert to a raw value
        int value;

        if (hasDecimals()) {
            Float mult = multiplier;
            float floatValue = StringUtils.parseFloat(textValue);

            if (mult == null) {
                // Example: "12.5" with decimals 1 gives raw 125. With multiplier 0.5 it gives 12.5
                // / 0.5 = 25. The scaled value is rounded to the nearest integer.
                value = (int) Math.round(floatValue * MathUtils.safePow(10.0D, decimals));
            } else {
                value = Math.round(MathUtils.safeDivideFloat(floatValue, multiplier));
            }
        } else {
            // Without decimals the integer is divided by the multiplier and truncated toward zero:
            // "7" with multiplier 2.0 gives 3.5 and then raw 3.
            Float mult = multiplier;
            value = StringUtils.parseInt(textValue);

            if (mult != null) {
                value = (int) (value / multiplier);
            }
        }

        // Now insert the new value
        if (pos != null && pos < settings.length) {
            ByteBuffer wrap = ByteBuffer.wrap(settings);
            // Little-endian, so a Uint16 is stored low byte first; single-byte writes are
            // unaffected.
            wrap.order(ByteOrder.LITTLE_ENDIAN);

            try {
                switch (type) {
                    case 4:
                    case 5:
                    case 2:
                        // Bool, Uint8 and select each take one byte, so the int is cut to its low
                        // 8 bits.
                        wrap.put(pos, (byte) value);
                        break;
                    case 3:
                        wrap.putShort(pos, (short) value);
                        break;
                    default:
                        return null;
                }

                // Return the modified buffer
                return settings;
            } catch (Exception e) {
                ParserDebug.logInfo(this, e);
            }
        }

        return null;
    }

    /**
     * Ignores an entry that names itself as parent; the child list is created on first use.
     */
    private void addChild(Parameter chd) {
        if (chd == this) return;

        chd.parent = this;

        if (children == null) {
            children = new ArrayList<>(1);
        }

        children.add(chd);
    }

    /**
     * Returns the first entry whose key equals the given one; the key must not be null, which
     * parseList ensures by checking it is non-empty.
     */
    private static Parameter findByKey(List<Parameter> params, String key) {
        for (Parameter p : params) {
            if (key.equals(p.key)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Step in display units, e.g. steps 5 with multiplier 0.5 gives 2.5; null unless both are set.
     */
    private Float getStepSize() {
        if (multiplier != null && steps != null) {
            return steps * multiplier;
        }

        return null;
    }

    /**
     * Matching ignores case, so "uint8" and "UINT8" both give 4.
     */
    private static int parseType(String value) {
        if (StringUtils.isEmpty(value)) return 1;

        if (value.equalsIgnoreCase("bool")) return 2;
        if (value.equalsIgnoreCase("Uint16")) return 3;
        if (value.equalsIgnoreCase("Uint8")) return 4;
        if (value.equalsIgnoreCase("select")) return 5;

        return 0;
    }

    /**
     * Bound scaled into raw integer space and truncated, e.g. min 1.5 with decimals 1 gives 15;
     * null if either is missing.
     */
    private Integer getMinRaw() {
        return (min != null && decimals != null) ? (int) (min * MathUtils.safePow(10.0D, decimals)) : null;
    }

    private Integer getMaxRaw() {
        return (max != null && decimals != null) ? (int) (max * MathUtils.safePow(10.0D, decimals)) : null;
    }

    private boolean hasDecimals() {
        return decimals != null && decimals > 0;
    }

    @SuppressLint("SwitchIntDef")
    private boolean isDisplayable() {
        // An entry needs a label, so it is dropped when text and key are both empty.
        if (StringUtils.bothEmpty(text, key)) {
            return false;
        }

        switch (type) {
            case 0:
                return false;

            case 1:
                // A group is shown only when something hangs under it.
                return !CollectionUtils.isNullOrEmpty(children);

            default:
                return true;
        }
    }

    /**
     * Rounds instead of truncating, so 2.5 with decimals 1 becomes 25 before the range check;
     * false when decimals is unset.
     */
    private boolean isValidScaled(float scaled) {
        // Make an int away from scaled float value
        if (decimals == null) return false;

        int value = (int) Math.round(scaled * MathUtils.safePow(10.0D, decimals));

        return isValidRaw(value);
    }

    private boolean isValidRaw(int value) {
        Integer min = getMinRaw();
        Integer max = getMaxRaw();
        Float step = getStepSize();

        // The range rule needs all four values; otherwise the option list decides.
        if (decimals != null && min != null && max != null && step != null) {
            // Check bounds
            if (value > max) return false;

            // The value must lie exactly on a step counted from the minimum
            int scaledStep = (int) (step * MathUtils.safePow(10.0D, decimals));
            // A zero or negative step would never leave the loop below, so only the lower bound is
            // checked then.
            if (scaledStep <= 0) return value >= min;

            // Counts down in scaled steps until the value reaches or passes the minimum. Example:
            // min 1.5, max 3.0, decimals 1, steps 1 and multiplier 0.5 give min 15, max 30 and
            // scaled step 5; 25 goes to 20, then 15, and is valid, while 22 goes to 17, then 12,
            // and is not. Values below min skip the loop and fail.
            while (value > min) {
                value -= scaledStep;
            }

            return value == min;
        }

        // No range available? Then the value must be a valid option index
        if (options != null) {
            // Here the value is an index into options, valid from 0 to size - 1.
            return value >= 0 && value < options.size();
        }

        return false;
    }

    /**
     * Null text gives null and leaves the array untouched.
     */
    public byte[] encodeValue(String textValue, byte[] settings) {
        if (textValue == null) return null;
        return writeValue(textValue, settings);
    }

    @Override
    public boolean bind(JsonParser data, int name) {
        if (data.isText(name)) {
            if (data.nameEquals("id")) {
                key = data.currentValue().toString();
            } else if (data.nameEquals("text")) {
                text = data.currentValue().toString();
            } else if (data.nameEquals("parentid")) {
                parentKey = data.currentValue().toString();
            } else if (data.nameEquals("type")) {
                type = parseType(data.currentValue().toString());
            } else if (data.nameEquals("min")) {
                min = data.currentValue().asFloat();
            } else if (data.nameEquals("max")) {
                max = data.currentValue().asFloat();
            } else if (data.nameEquals("pos")) {
                pos = data.currentValue().asInteger();
            } else if (data.nameEquals("unit")) {
                unit = data.currentValue().toString();
            } else if (data.nameEquals("multiplier")) {
                multiplier = data.currentValue().asFloat();
            } else if (data.nameEquals("decimals")) {
                decimals = data.currentValue().asInteger();
            } else if (data.nameEquals("steps")) {
                steps = data.currentValue().asInteger();
            } else {
                return false;
            }

            return true;
        }

        if (data.isArrayStart(name)) {
            if (data.nameEquals("options")) {
                // Options keep their JSON order, so an option's index is the raw value that
                // selects it.
                options = data.readStrings(new ArrayList<String>(), 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null without a device. The field is filled without unit or grouping so it holds only
     * the number, and the unit appears as the hint.
     */
    public EditTextField createEditorItem(Station device) {
        if (device != null) {
            EditTextField item = new EditTextField();
            item.getHint().setText(unit);
            item.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).enableSelectAll();
            item.getText().setText(getDisplayText(device.getSettings(), false, false));
            return item;
        }

        return null;
    }

    /**
     * Only for parameters with options; the list starts at the current option index, or at 0 when
     * the stored value is missing or outside the list.
     */
    public ItemListSection createOptionsItem(Station device) {
        if (options != null && device != null) {
            ItemListSection item = new ItemListSection();
            item.getTimeConfig().setText(getText());
            FormSection section = new FormSection();
            section.addItem(StringListOption.of(options)).setOffset(getOptionIndex(device.getSettings()));
            item.addItem(section);
            return item;
        }

        return null;
    }

    public List<Parameter> getChildren() {
        return children;
    }

    public String getDescription() {
		// The result always starts with a line break; the range line "min ~ max unit" is added
		// only when min, max, decimals and unit are all set.
		String result = "\n";
		
        if (min != null && max != null && decimals != null && unit != null) {
            result += StringUtils.formatFloat(min, decimals) + " ~ " + StringUtils.formatFloat(max, decimals) + " " + unit;
        }

        Float step = getStepSize();

        if (step != null && decimals != null) {
            // Don't show default steps
            if (step * MathUtils.safePow(10.0D, decimals) != 1.0D) {
                if (!result.isEmpty()) {
                    result += "\n";
                }

                result += StringUtils.formatFloat(step, decimals) + "er Schritte";
            }
        }

        return result;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    private Float getValue(byte[] settings) {
        Integer value = readRawValue(settings);
        // The display value is raw times multiplier; without a multiplier there is none, and
        // formatValue then gives an empty string.
        return (value == null || multiplier == null) ? null : (value * multiplier);
    }

    public Boolean getBooleanValue(byte[] settings) {
        if (settings != null && type == 2) {
            Integer value = readRawValue(settings);
            // Only type 2 gives a Boolean, and any non-zero byte counts as true.
            return (value == null) ? null : (value != 0);
        }

        return null;
    }

    private int getOptionIndex(byte[] settings) {
        Integer value = readRawValue(settings);
        // Falls back to index 0 when the byte cannot be read or is not a valid option.
        return (value != null && value >= 0 && options != null && options.size() > value) ? value : 0;
    }

    private Integer readRawValue(byte[] settings) {
        // Types 0 and 1 fall through the switch and give null. A Uint16 at the last byte makes
        // getShort throw, which is logged and answered with null.
        if (pos == null || settings == null || pos >= settings.length) return null;

        try {
            switch (type) {
                case 4:
                case 5:
                case 2:
                    // get() and getShort are signed, so the results are masked to read unsigned.
                    return ByteBuffer.wrap(settings).get(pos) & 0xFF;

                // Low byte first: bytes 0x2C, 0x01 read as 300.
                case 3:
                    ByteBuffer wrap = ByteBuffer.wrap(settings);
                    wrap.order(ByteOrder.LITTLE_ENDIAN);
                    return wrap.getShort(pos) & 0xFFFF;
            }
        } catch (Exception e) {
            ParserDebug.logInfo(this, e);
        }

        return null;
    }

    private String formatValue(byte[] settings, boolean grouping) {
        Float floatValue = getValue(settings);

        if (floatValue != null && decimals != null) {
            return StringUtils.formatFloatFull(floatValue, decimals, false, grouping);
        }

        return "";
    }

    private String getDisplayText(byte[] settings, boolean appendUnit, boolean grouping) {
        // Check for boolean type
        Boolean boolValue = getBooleanValue(settings);

        if (boolValue != null) {
            return boolValue.toString();
        }

        // Check for value
        String displayValue = "";
        Integer rawValue = readRawValue(settings);

        // Uint16 and Uint8 show the scaled value, and a select value is replaced by its option
        // text. In every other case the value stays empty, so with appendUnit the result can be
        // just a space and the unit.
        if (rawValue != null) {
            // Extract value according to type
            switch (type) {
                case 3:
                case 4:
                    displayValue = formatValue(settings, grouping);
                    break;

                case 5:
                    // Options are returned without a unit
                    if (options != null && rawValue >= 0 && rawValue < options.size()) {
                        return options.get(rawValue);
                    }
                    break;
            }
        }

        // Append unit?
        if (appendUnit && unit != null) {
            displayValue += " " + unit;
        }

        return displayValue;
    }

    /**
     * Full display form, with the unit appended and digits grouped.
     */
    public String getDisplayValue(byte[] settings) {
        return getDisplayText(settings, true, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringValue(dest, key);
        ParcelUtils.writeStringValue(dest, text);
        ParcelUtils.writeStringValue(dest, parentKey);
        ParcelUtils.writeIntValue(dest, type);
        ParcelUtils.writeFloatNullable(dest, min);
        ParcelUtils.writeFloatNullable(dest, max);
        ParcelUtils.writeIntegerNullable(dest, pos);
        ParcelUtils.writeStringValue(dest, unit);
        ParcelUtils.writeFloatNullable(dest, multiplier);
        ParcelUtils.writeIntegerNullable(dest, decimals);
        ParcelUtils.writeIntegerNullable(dest, steps);
        ParcelUtils.writeStringList(dest, options);
        ParcelUtils.writeTypedList(dest, children);
    }

    /**
     * Bytes are decoded as ISO-8859-1, so each byte becomes one character. When the text is empty
     * nothing is parsed and the list stays empty.
     */
    public static List<Parameter> parseList(byte[] source) {
        List<Parameter> result = new ArrayList<>();
        int sourceLen = ArrayUtils.sizeOf(source);
        String jsonText = StringUtils.newStringCharset(source, 0, sourceLen, "ISO-8859-1");

        // Wrap array into brackets
        if (StringUtils.isNotEmpty(jsonText)) {
            // Adds a missing bracket at either end, so a bare comma-separated run of objects
            // parses as one JSON array.
            if (!jsonText.startsWith("[")) {
                jsonText = "[" + jsonText;
            }

            if (!jsonText.endsWith("]")) {
                jsonText += "]";
            }

            JsonParser.Supplier<Parameter> supplier = new JsonParser.Supplier<Parameter>() {
                @Override
                public Parameter get() {
                    return new Parameter();
                }
            };

            JsonParser.parseList(new JsonParser.Builder().setText(jsonText), result, supplier, 0);
        }

        // Properly build hierarchy
        for (Parameter param : result) {
            String parentKey = param.parentKey;

            if (StringUtils.isNotEmpty(parentKey)) {
                Parameter parent = findByKey(result, parentKey);

                if (parent != null) {
                    parent.addChild(param);
                }
            }
        }

        // Remove parameters that cannot be displayed
        for (int i = 0; i < result.size(); ) {
            Parameter p = result.get(i);

            if (!p.isDisplayable()) {
                result.remove(i);
            } else {
                i += 1;
            }
        }

        // Remove children
        for (int i = 0; i < result.size(); ) {
            Parameter p = result.get(i);

            if (p.parent != null) {
                result.remove(i);
            } else {
                i += 1;
            }
        }

        return result;
    }
}
