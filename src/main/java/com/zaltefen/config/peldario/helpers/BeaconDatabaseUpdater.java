/*
 * Keeps a beacon country configuration, stored as JSON and parsed with Gson, current in
 * app-private storage. readBeaconConfiguration returns the stored copy or else the bundled
 * resource. updateBeaconConfigDatabase reads the stored copy and calls downloadBeaconDatabase when
 * that copy is missing or unreadable. It then always starts a second download task whose result is
 * read back from filename_small_chunk. That task's callback compares the remote metadata issue
 * with the local one and calls downloadBeaconDatabase when they differ. downloadBeaconDatabase
 * fetches the configuration file and reports the outcome with a toast.
 */
package com.zaltefen.config.peldario.helpers;

import EvmeMex.beacon.configuration.BeaconCountryConfiguration;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltefen.config.peldario.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import peldario.com.oceansignalsdk.firmware.DownloadFileAsyncTask;
import peldario.com.oceansignalsdk.firmware.DownloadFileInterface;

public class BeaconDatabaseUpdater {



    public static final String path = System.getProperty("peldario.fileserver", "https://") + "files.example/OS_App_Files/";
    /**
     * The same name is used for the remote file and for the local copy that openFileInput reads.
     */
    public static final String filename = "503S-04638_Beacon_Configuration.json";
    /**
     * Local file that the check download is read back from.
     */
    public static final String filename_small_chunk = "config_options_chunk.json";

    /**
     * The configuration file in app storage wins over the bundled one. Any exception, whether the
     * file is missing or its JSON is bad, falls back to the bundled configuration. Both are closed
     * after reading.
     */
    public static BeaconCountryConfiguration readBeaconConfiguration(Context context) {
        Gson gson = new Gson();
        try (Reader reader = new BufferedReader(new InputStreamReader(
                new BufferedInputStream(context.openFileInput(filename)), StandardCharsets.UTF_8))) {
            return gson.fromJson(reader, BeaconCountryConfiguration.class);
        } catch (Exception e) {
            try (Reader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.config_options), StandardCharsets.UTF_8))) {
                return gson.fromJson(reader, BeaconCountryConfiguration.class);
            } catch (IOException ioException) {
                // Only an IOException reaches this line. A JSON error in the bundled resource is a
                // runtime exception, so it is not caught here and propagates to the caller.
                ioException.printStackTrace();
                return null;
            }
        }
    }

    public static void updateBeaconConfigDatabase(final Context context){

        Gson gson = new Gson();

        // Stays null when the local file is missing or cannot be parsed. The check callback then
        // stops after parsing the remote head.
        BeaconCountryConfiguration localBeaconConfig = null;
        try {
            FileInputStream inputStream = context.openFileInput(filename);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            final Reader reader = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8));
            try {
                localBeaconConfig = gson.fromJson(reader,  BeaconCountryConfiguration .class);
            } finally {
                reader.close();
            }
            // Gson returns null instead of throwing on an empty file, so an empty file needs its
            // own download call.
            if (localBeaconConfig == null) {
                downloadBeaconDatabase(context);
            }

        } catch (Exception exception) {

            // Also reached when the local file does not exist, since openFileInput then throws
            // FileNotFoundException.
            downloadBeaconDatabase(context);
        }



        // Copied into a final variable so that the anonymous callback can read it.
        final BeaconCountryConfiguration finalLocalBeaconConfig = localBeaconConfig;
        // Downloads only the head of the remote file to compare its issue with the local copy
        DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(context, new DownloadFileInterface() {
            @Override
            public void onFileDownloadCompleted() {
                try {
                    FileInputStream inputStream = context.openFileInput(filename_small_chunk);
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    final BufferedReader r = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8));
                    String aux = new String();
                    String chunk = new String();

                    try {
                        // Joins all lines without separators; JSON does not need the newlines.
                        do {
                            aux = r.readLine();
                            if (aux == null) break;
                            chunk += aux;
                        }
                        while (true);
                    } finally {
                        r.close();
                    }

                    String tmpInput = chunk;

                    String pattern = "\"date\": \"";
                    int index = tmpInput.indexOf(pattern);


                    pattern = "},";

                    // Cuts the text at the first "}," and appends "}}" to close the two objects
                    // left open, so only the leading object is parsed. A chunk beginning
                    // {"metaData": {"issue": "7"},"x": ... becomes {"metaData": {"issue": "7"}}.
                    // If the chunk holds no "}," then indexOf gives -1, substring throws, and the
                    // catch below calls downloadBeaconDatabase.
                    String input =  chunk.substring(0, chunk.indexOf(pattern));
                    input += "}}";

                    Gson gson = new Gson();
                    BeaconCountryConfiguration beaconCountryConfiguration = gson.fromJson(input,  BeaconCountryConfiguration .class);
                    // Without a local copy there is nothing to compare, and downloadBeaconDatabase
                    // was already called above.
                    if(finalLocalBeaconConfig == null){
                        return;
                    }
                    // Any difference in the issue string, older or newer, triggers the download.
                    if(!beaconCountryConfiguration.metaData.getIssue().equals(finalLocalBeaconConfig.metaData.getIssue())){
                        downloadBeaconDatabase(context);
                    }
                } catch (Exception exception) {

                    // Any failure in reading, cutting or parsing the chunk ends here, including a
                    // null metaData, which throws a NullPointerException.
                    downloadBeaconDatabase(context);
                }
            }

            // A failed check does nothing and is not retried.
            @Override
            public void onFileDownloadFailed() {

            }

            @Override
            public void onFileDownloadProgressUpdated(int progress) {

            }
        }, true, filename_small_chunk);

        // Both download tasks request the same remote URL, path followed by filename. The true
        // flag and filename_small_chunk are what set this task apart.
        downloadFileAsyncTask.execute(String.format("%s%s", path, filename));
    }

    /**
     * Starts a download with false and null for the last two arguments, and shows a short toast on
     * completion or failure. Progress updates are ignored.
     */
    public static void downloadBeaconDatabase(Context context) {
        new DownloadFileAsyncTask(context, new DownloadFileInterface() {
            @Override
            public void onFileDownloadCompleted() {
                Toast.makeText(context, "Downloading Config File Completed!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFileDownloadFailed() {
                Toast.makeText(context, "Downloading Config File Failed!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFileDownloadProgressUpdated(int progress) {

            }
        }, false, null).execute(String.format("%s%s", path, filename));
    }
}
