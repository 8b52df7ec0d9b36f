/*
 * Callbacks through which a file download reports its progress and its outcome.
 */
package peldario.com.oceansignalsdk.firmware;

public interface DownloadFileInterface {
    void onFileDownloadCompleted();
    void onFileDownloadFailed();
    void onFileDownloadProgressUpdated(int percentage);
}
