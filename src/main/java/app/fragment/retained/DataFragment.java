/*
 * Holds one value of any type in a retained fragment and drops it when the owning stack finishes
 * the fragment; the get and set methods are synchronized on the instance.
 */
package app.fragment.retained;

public final class DataFragment<ComplexData> extends RetainedFragment {
    private ComplexData value = null;

    public static final <ComplexData> DataFragment<ComplexData> of(ComplexData value) {
        return new DataFragment<ComplexData>().setValue(value);
    }

    @Override
    protected final void onActivityFinish() {
        setValue(null);
    }

    public final synchronized ComplexData getValue() {
        return value;
    }

    public final DataFragment<ComplexData> setValue(ComplexData value) {
        synchronized (this) {
            this.value = value;
        }
        return this;
    }
    
}
