package app.ui.listeners;

/** Position eines Elements (links, Mitte, rechts). */
public enum FormPosition {
    /**
     * fpUndefined is declared first, so its ordinal is zero.
     */
    fpUndefined, fpLeft, fpMiddle, fpRight
}
