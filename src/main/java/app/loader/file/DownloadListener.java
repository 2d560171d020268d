package app.loader.file;

import java.io.File;

/**
 * <p>
 * <code>DownloadListener</code> (Listener für Event des Download-Vorgangs) dient zum Verwalten von Echtzeit-Downloadinformationen.
 * 
 */
public interface DownloadListener<E> {

    /**
     * Reports bytes loaded so far against the total size of the download.
     */
    public void onProgress(
        final ContentLoader<E>  sender,
        long                    totalBytesLoaded,
        long                    totalSize
    );


    /**
     * Called with the file the content was written to.
     */
    public void onSaved(
        final ContentLoader<E>  sender,
        final File              file
    );


    public void onCompleted(
        final ContentLoader<E>  sender,
        final File              file
    );
    
}
