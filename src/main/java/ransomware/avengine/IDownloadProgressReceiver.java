package ransomware.avengine;

/**
 * Told once when a definitions update ends: {@code e} is null on success.
 */
public interface IDownloadProgressReceiver {
    void onCompleted(Exception e);
}
