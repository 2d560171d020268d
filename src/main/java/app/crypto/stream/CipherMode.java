/*
 * Base for the chaining modes; it keeps the padding engine that subclasses pass to each stream
 * they build, and setEngine swaps it and returns this.
 */
package app.crypto.stream;

public abstract class CipherMode extends KeyMaterial.KeyMaterialResult {

    protected KeyMaterial.KeyMaterialPadding engine;

    CipherMode(final KeyMaterial.KeyMaterialSource source, final KeyMaterial.KeyMaterialPadding engine) {
        super(source);
        this.engine = engine;
    }

    public CipherMode setEngine(final KeyMaterial.KeyMaterialPadding engine) {
        this.engine = engine;
        return this;
    }
}
