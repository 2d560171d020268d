/*
 * Supplies the offsets a loader checks content types against; the default provider returns null.
 */
package d.a.d.n.a3.progress;

public interface OffsetProvider {
    int[] getOffsets();

    public static final class DefaultOffsetProvider implements OffsetProvider {
        @Override
        public int[] getOffsets() {
            return null;
        }
    }
}
