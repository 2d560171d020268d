/*
 * Callbacks for byte progress of a source, and in StepListener for progress that also carries the
 * item index and item count.
 */
package d.a.d.n.a3.progress;

public interface ProgressListener<SourceType> {
    void onProgress(SourceType source, long downloaded, long total);

    public interface StepListener<SourceType> {
        void onDetailedProgress(SourceType source, int currentIndex, int totalCount, long currentOffset, long totalBytes);

    }
}
