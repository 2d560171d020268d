package de.zentedor.dehoust.app.pipes;

import de.zentedor.dehoust.app.base.ProductFlags;

/** Pair of on/off states for a first and a second tank shape. */
public final class ToggleState extends ProductFlags {

    ToggleState(boolean p1st, boolean p2nd) {
        super(p1st, p2nd);
    }

    /** True if both toggle states are the same. */
    protected final boolean equalsState(ToggleState other)
    {
        // A null state never matches.
        if (other != null) {
            return other.primaryFlag == this.primaryFlag &&
                    other.secondaryFlag == this.secondaryFlag;
        }
        return false;
    }

    protected final boolean isSecond() {
        return this.secondaryFlag;
    }

    /** Only the second tank shape is selected. */
    public final boolean isBoth()
    {
        // True only when the first state is off and the second is on.
        return this.isNotFirst() && this.isSecond();
    }

    /** Both tank shapes are selected. */
    public final boolean isFirstAndSecond()
    {
        return this.isFirst() && this.isSecond();
    }

    /** True if only the first state differs. */
    protected final boolean differsOnlyInFirst(ToggleState other)
    {
        if (other != null) {
            return this.secondaryFlag == other.secondaryFlag &&
                    this.primaryFlag != other.primaryFlag;
        }
        return false;
    }

    protected final boolean isNotFirst() {
        return !this.isFirst();
    }

    /** First tank shape active. */
    protected final boolean isFirst()
    {
        return this.primaryFlag;
    }

    protected final boolean isNotSecond() {
        return !this.isSecond();
    }

    /** No tank shape at all. */
    public final boolean isNeither()
    {
        return this.isNotFirst() && this.isNotSecond();
    }

    /** Only first tank shape. */
    public final boolean isFirstOnly()
    {
        return this.isNotSecond() && this.isFirst();
    }

    /** True if only the second state differs. */
    protected final boolean differsOnlyInSecond(ToggleState other)
    {
        if (other != null) {
            return this.primaryFlag == other.primaryFlag &&
                    this.secondaryFlag != other.secondaryFlag;
        }
        return false;
    }

    /** Activate only the second tank shape. */
    public final void setSecondOnly()
    {
        this.primaryFlag = false;
        this.secondaryFlag = true;
    }

    /** Activate both tank shapes. */
    public final void setBoth()
    {
        this.primaryFlag = true;
        this.secondaryFlag = true;
    }

    /** Set the state of the first tank shape. */
    protected final void setFirst(boolean node)
    {
        this.primaryFlag = node;
    }

    /** Turn off all tank shapes. */
    public final void clearState()
    {
        this.primaryFlag = false;
        this.secondaryFlag = false;
    }

    /** Activate only the first tank shape. */
    public final void setFirstOnly()
    {
        this.primaryFlag = true;
        this.secondaryFlag = false;
    }
}
