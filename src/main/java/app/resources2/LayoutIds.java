/*
 * Holds one layout resource id, assigned once in a static initializer.
 */
package app.resources2;

import de.zentedor.dehoust.app.R;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = R.layout.xml_report_select_spin_action_text;
    }
}
