/*
 * Drives a free-run exchange where writing and reading are split. HandleWriteReadSequence writes
 * the queued commands through the PrintWriter and notes when each was written. Replies arrive
 * separately as raw lines through onNewNmeaSentence, which parses them and adds POSG sentences to
 * one FreeRunSettingsResponse created in the constructor. After writing, the validity of that
 * response is reported to the callback given at construction.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.datastructures.ais.Response;
import peldario.com.oceansignalsdk.nmea.NMEAParser;
import peldario.com.oceansignalsdk.nmea.NMEASentence;

public class ResponseProcessor implements FreeRunModeCallback {
    private static final String TAG = ResponseProcessor.class.getSimpleName();

    //
    // Class: ResponseProcessor
    // Function: Store incoming network data, and turn into response
    //
    Response response = null;
    private PrintWriter mOutput;
    public static final int REQUEST_FREE_RUN_SETTINGS = 1;
    /**
     * Time of the most recent write. processSentence measures its 7000 ms limit from it, and it
     * stays 0 until the first write.
     */
    private long mTimeMessageWritten;
    private long COMMUNICATION_TIMEOUT = 7000;
    private FreeRunModeCallback mCallback;

    public ResponseProcessor(PrintWriter writer, FreeRunModeCallback callback) {
        mOutput = writer;
        mCallback = callback;
        // One response object is kept for the life of the processor, so data from every call
        // builds up in it.
        response = new FreeRunSettingsResponse();
    }

    public void process() {

    }


    /**
     * Reports validity right after the writes finish, using whatever replies have arrived by then.
     * An unknown request type writes nothing but still reports.
     */
    public void HandleWriteReadSequence(int requestType, Queue<String> data) throws IOException {



        switch (requestType)
        {
            case REQUEST_FREE_RUN_SETTINGS:
            {
                // Writing stops early once the response is invalid, so later commands are not
                // sent.
                while (!data.isEmpty() && response.getIsValid()) {
                    String message = data.poll();
                    mTimeMessageWritten = System.currentTimeMillis();
                    writeDataToSocket(message);
                }
                break;
            }
            default:
            {
                Log.d(TAG, "requested a invalid request type");
            }
        }

        Log.d(TAG, "going to return responce");

        if (response.getIsValid()) {

            Log.d("reschecker",String.format("==========================================================EVERYTHING IS AWESOME"));
            mCallback.newResponse(response);
        }
        else
        {
            Log.d("reschecker", String.format("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++NOT GOOD"));
            mCallback.newInvalidResponse(response);
        }


    }

    public void writeDataToSocket(String message)
    {
        Log.d(TAG, "printing:" + message);
        mOutput.print(message);
        mOutput.flush();
    }
    /**
     * Returns a POSG sentence, an error sentence if an unparseable line arrives more than 7000 ms
     * after the last write, or null otherwise. Any POSG type is accepted here.
     */
    public NMEASentence processSentence(String sentence) {
            NMEAParser nmeaParser = new NMEAParser();

            NMEASentence receivedSentence = nmeaParser.parseSentence(sentence);
            if (receivedSentence == null) {
                Log.d(TAG, "sentence is incomplete or does not contain pattern");
                long endTime = System.currentTimeMillis();
                // Before any write the stored time is 0, so every unparseable line counts as timed
                // out. For example, with a write at t=1000 and a bad line at t=9000, the gap is
                // 8000 > 7000, which gives an error sentence.
                if (endTime - mTimeMessageWritten > COMMUNICATION_TIMEOUT) {
                    Log.d(TAG, "timelimit for sentence exceeded");
                    NMEASentence erroredSentence = new NMEASentence("");
                    erroredSentence.setIsError(true);
                    return erroredSentence;
                }
            } else {
                if (receivedSentence.getParsedSentence().getMessageType().equals("POSG")) {
                    Log.d(TAG, "sentence is received & decoded");
                    return receivedSentence;
                }
                else
                    Log.d(TAG, "sentence does not contain POSG pattern");
            }
        return null;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onNewNmeaSentence(String sentence) {
        NMEASentence nmeaSentence = processSentence(sentence);
        // Null results and error sentences are both dropped, so a timeout never reaches the
        // response.
        if (nmeaSentence != null && !nmeaSentence.getIsError()) {
            response.addDataToStructure(nmeaSentence);
        }
    }

    @Override
    public void newResponse(Response response) {
        //don't care.
    }

    @Override
    public void newInvalidResponse(Response response) {
        //don't care.
    }
}
