/*
 * Downloads one URL into the app's files directory on a background thread and reports percentage
 * progress and a final success or failure to a DownloadFileInterface. doInBackground records any
 * problem in mSuccess, and onPostExecute uses that flag, not the returned string, to choose the
 * callback. The context is held weakly, so the task does not keep it alive.
 */
package peldario.com.oceansignalsdk.firmware;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {

    private final DownloadFileInterface mDownloadFileInterface;
    private boolean mSuccess = true;
    /**
     * When true, only the first chunk read (up to 4096 bytes) is saved, and no progress is
     * published.
     */
    private boolean mQuitAfterFirstChunk;
    private WeakReference<Context> mContextRef;
    /**
     * Target file name inside the files directory; null means the name is taken from the URL.
     */
    private String mFilename = null;

    public DownloadFileAsyncTask(Context context, final DownloadFileInterface downloadFileInterface, boolean quitAfterFirstChunk) {
        this.mContextRef = new WeakReference<>(context);
        mDownloadFileInterface = downloadFileInterface;
        mQuitAfterFirstChunk = quitAfterFirstChunk;
    }

    public DownloadFileAsyncTask(Context context, final DownloadFileInterface downloadFileInterface, boolean quitAfterFirstChunk, String filename) {
        this.mContextRef = new WeakReference<>(context);
        mDownloadFileInterface = downloadFileInterface;
        mQuitAfterFirstChunk = quitAfterFirstChunk;
        mFilename = filename;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // anything other than HTTP 200 OK counts as a failed download
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This only flags the failure: the body is still read, and any exception from
                // reading it is handled by the catch below.
                mSuccess = false;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            Context context = mContextRef.get();
            // The suffix starts at the last '/', so it already includes the separator: a URL
            // ending in /fw/a.bin gives filesDir + "/a.bin". If the context has been collected,
            // the resulting exception is caught and the download is reported as failed.
            if(mFilename == null)
                output = new FileOutputStream(context.getFilesDir() + sUrl[0].substring(sUrl[0].lastIndexOf('/')));
            else
                output = new FileOutputStream(context.getFilesDir() + "/" + mFilename);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if(mQuitAfterFirstChunk) {
                    input.close();
                    output.write(data, 0, count);
                    break;
                }
                // A cancelled task returns without touching mSuccess, and AsyncTask then calls
                // onCancelled instead of onPostExecute, so neither completion callback fires.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            mSuccess = false;
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                // A failure while closing the streams marks the whole download as failed, even if
                // every byte was written.
                mSuccess = false;
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mDownloadFileInterface.onFileDownloadProgressUpdated(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(mSuccess)
            mDownloadFileInterface.onFileDownloadCompleted();
        else
            mDownloadFileInterface.onFileDownloadFailed();
    }
}
