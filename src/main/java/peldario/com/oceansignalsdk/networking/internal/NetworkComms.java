package peldario.com.oceansignalsdk.networking.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.datastructures.ais.Response;
import peldario.com.oceansignalsdk.nmea.NMEAParser;
import peldario.com.oceansignalsdk.nmea.NMEASentence;

public class NetworkComms {
    private static final String TAG = "NetworkComms";


    boolean mReadData = false; // used to allow us to break out of the read loop when requested.


    /**
     * Gets FreeRun Settings
     */
    public static final int REQUEST_FREE_RUN_SETTINGS = 1;
    private long mTimeMessageWritten;
    /**
     * Milliseconds. The timeout is measured from the last write in processSentence, but from the
     * start of the call in readDataFromSocket.
     */
    private long COMMUNICATION_TIMEOUT = 7000;

    private FreeRunModeCallback mCallback;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread called
     * in.
     */
    Handler mMainHandler;


    private String mIp; // the Ip of the device
    private Socket mSocket;
    private PrintWriter mOutput;
    private int mPort;
    private InputStreamReader mReader; // kept across readDataFromSocket calls
    private InputStream mReaderStream; // the stream mReader wraps
    private String mPendingMessage = ""; // text read after the last returned sentence

    public NetworkComms(String ip, int port, FreeRunModeCallback callback) {
        mCallback = callback;
        mIp = ip;
        mPort = port;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Blocks for up to 5000 ms, so run it off the main thread. The outcome arrives only through
     * the posted onConnected or onError.
     */
    public void connect() {
        boolean success = false;
        try {
            Log.d(TAG, "NetworkComms....creating mSocket");
            mSocket = new Socket();
            try {
                mSocket.connect(new InetSocketAddress(mIp, mPort), 5000);
            } catch (UnknownHostException e) {
                // We are going to continue despite this execption
                Log.d(TAG, e.toString() + " UnknownHostException, but this is ok");
            }

            Log.d(TAG, "onHandleIntent: gettingOutputStream");
            OutputStream outputStream = mSocket.getOutputStream();
            mOutput = new PrintWriter(outputStream); // get a stream for writing to mSocket
            Log.d(TAG, "done....");
            success = true;
        } catch (SocketTimeoutException e) {
            Log.d(TAG, e.toString());
        } catch (IOException e2) {
            Log.d(TAG, e2.toString());
        }

        // A final copy is needed so the anonymous Runnable can capture it.
        final boolean finalSuccess = success;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (finalSuccess) mCallback.onConnected();
                else mCallback.onError();
            }
        };

        mMainHandler.post(r);
    }


    /**
     * this function allows you to handle a set of commands to write to a token socket and to read from, as well as handle
     * the given responses into a Response object, mainly ment for handling the functional content of the device, all calls are
     * blocking so should be ran on non-main thread.
     * currently this is setup for handling requests for free run settings.
     *
     * @param commandCode
     * @param commandMessages : should be a queue of commands to write to the socket
     * @throws IOException
     */
    public void HandleWriteReadSequence(int commandCode, Queue<String> commandMessages) throws IOException {
        Response r = null;
        if (commandCode == REQUEST_FREE_RUN_SETTINGS) {
            r = new FreeRunSettingsResponse();
            // Each write is followed by one blocking read, so responses pair with commands in
            // queue order. The loop stops at the first invalid response and leaves any remaining
            // commands in the queue.
            mSocket.setSoTimeout((int) COMMUNICATION_TIMEOUT);
            while (!commandMessages.isEmpty() && r.getIsValid()) {
                //if message list has more messages and no errors have occured
                mTimeMessageWritten = System.currentTimeMillis();
                writeDataToSocket(commandMessages.poll(), false);
                r.addDataToStructure(readDataFromSocket(mSocket.getInputStream())); // blocking read after the write
            }
            mSocket.setSoTimeout(0);
        } else
            Log.d(TAG, "requested a invalid request type");

        Log.d(TAG, "going to return response");
        if (r == null) {
            postError();
            return;
        }
        final Response finalResponse = r;
        Runnable fin = new Runnable() {
            @Override
            public void run() {
                if (finalResponse.getIsValid()) {
                    Log.d("reschecker", String.format("+++++++++++++++++++++++++EVERYTHING IS AWESOME"));
                    mCallback.newResponse(finalResponse);
                } else {
                    Log.d("reschecker", String.format("-------------------------NOT GOOD"));
                    mCallback.newInvalidResponse(finalResponse);
                }
            }
        };

        // Posted so the callback runs on the main thread and not on the blocking worker.
        mMainHandler.post(fin);

    }


    // Writes the commands to the socket without reading any responses.
    public void HandleWriteSequence(int commandCode, Queue<String> commandMessages) throws IOException {
        // No data is ever added to r here, so the callback reports the validity of a newly
        // constructed FreeRunSettingsResponse.
        Response r = null;
        if (commandCode == REQUEST_FREE_RUN_SETTINGS) {
            r = new FreeRunSettingsResponse();
            while (!commandMessages.isEmpty() && r.getIsValid()) {
                //if message list has more messages and no errors have occured
                mTimeMessageWritten = System.currentTimeMillis();
                writeDataToSocket(commandMessages.poll(), false);
            }
        } else
            Log.d(TAG, "requested a invalid request type");

        Log.d(TAG, "going to return responce");
        final Response finalResponse = r;
        Runnable fin = new Runnable() {
            @Override
            public void run() {
                if (finalResponse.getIsValid()) {
                    Log.d("reschecker", String.format("+++++++++++++++++++++++++EVERYTHING IS AWESOME"));
                    mCallback.newResponse(finalResponse);
                } else {
                    Log.d("reschecker", String.format("-------------------------NOT GOOD"));
                    mCallback.newInvalidResponse(finalResponse);
                }
            }
        };

        mMainHandler.post(fin);

    }


    /**
     * will write to a socket disconnecting or not when complete. Should not be done on the main thread.
     * @param message
     * @param disconnect
     */
    public void writeDataToSocket(String message, boolean disconnect) {
        Log.d(TAG, "printing:" + message );
        // PrintWriter does not throw IOException, so write failures are not reported here.
        mOutput.print(message);
        mOutput.flush();
        // Closing the socket's output stream also closes the socket, so later writes and reads on
        // it fail.
        if (disconnect) { mOutput.close(); }
    }

    /**
     * will write data in a queue to the socket, calls writeDataToSocket(String message, boolean disconnect)
     * @param queue
     */
    public void writeQueueToSocket(Queue<String> queue) {
        // This drains the caller's queue, which is empty when the method returns.
        while (!queue.isEmpty()) {
            writeDataToSocket(queue.poll(), false);
        }
    }

    /**
     * Parses a sentence and returns it if it is a POSG sentence, an errored sentence if the
     * time limit since the last write is exceeded, otherwise null.
     * @param sentence
     */
    public NMEASentence processSentence(String sentence) {
        NMEAParser messageParser = new NMEAParser();
        NMEASentence nmeaSentence = messageParser.parseSentence(sentence);
        if ((nmeaSentence == null)) { //if given sentence contains an incomplete message (nmea sentence)
            Log.d(TAG, "sentence is incomplete or does not contain pattern");
            // A null result means "keep reading". Only after COMMUNICATION_TIMEOUT has passed
            // since the last write does this return an error sentence.
            if (System.currentTimeMillis() - mTimeMessageWritten > COMMUNICATION_TIMEOUT) {
                Log.d(TAG, "timelimit for sentence exceeded");
                nmeaSentence = new NMEASentence("");
                nmeaSentence.setIsError(true);
                return nmeaSentence;
            }
        } else if (nmeaSentence.getParsedSentence().getMessageType().equals("POSG")) {
            Log.d(TAG, "sentence is received & decoded");
            return nmeaSentence;
        } else {
            Log.d(TAG, "sentence does not contain POSG pattern");
        }
        return null;
    }


    public NMEASentence readDataFromSocket(InputStream inputStream) {
        String message = "";
        try {
            char[] messageBuffer = new char[32];
            if (mReader == null || mReaderStream != inputStream) {
                mReader = new InputStreamReader(inputStream, "UTF-8");
                mReaderStream = inputStream;
                mPendingMessage = "";
            }
            InputStreamReader streamReader = mReader;
            message = mPendingMessage;
            mPendingMessage = "";
            int charsRead;
            NMEAParser parser = new NMEAParser();
            long timeAtReadStart = System.currentTimeMillis();

            while (true) {
                charsRead = message.contains("\r\n") ? 0 : streamReader.read(messageBuffer);
                Log.d(TAG, "read: " + charsRead );
                if (charsRead == -1 || System.currentTimeMillis() - timeAtReadStart > COMMUNICATION_TIMEOUT) {
                    Log.d(TAG, "stream ended or timelimit for sentence exceeded");
                    NMEASentence errorSentence = new NMEASentence("");
                    errorSentence.setIsError(true);
                    return errorSentence;
                }
                if (charsRead != -1) {
                    //store read string in the message buffer
                    message += (new String(messageBuffer)).substring(0, charsRead);
                    Log.d(TAG, "message, with chars read appeneded, is now: " + message);
                    String currentSentence;
                    NMEASentence nmeaSentence;
                    String[] splitString;
                    if (message.contains("\r\n")) { //if given sentence contains a complete message (nmea sentence)
                        Log.d(TAG, "current message, has a termination string in it, its " + message );

                        // Limit 2 splits only at the first CRLF: "A\r\nB\r\nC" gives ["A",
                        // "B\r\nC"]. Only one sentence is examined per read, so later complete
                        // sentences wait for the next read to return.
                        splitString = message.split("\r\n", 2);
                        currentSentence = splitString[0];

                        Log.d("reschecker","split, sentence is being looked at is: " + currentSentence);
                        Log.d("reschecker","split, rest of sentence is: " + splitString[1]);
                        nmeaSentence = parser.parseSentence(currentSentence); // parse the split string

                        if (nmeaSentence == null) { // if it could not decipher the sentence
                            Log.d(TAG, "sentence is incomplete or does not contain pattern");
                            // reset message to be equal to the uncompleted messages
                            message = splitString[1];
                            Log.d("reschecker","message now contains:" + message);

                            // The timeout counts from the start of this call.
                            if (System.currentTimeMillis() - timeAtReadStart  > COMMUNICATION_TIMEOUT) {
                                Log.d(TAG, "timelimit for sentence exceeded");
                                nmeaSentence = new NMEASentence("");
                                nmeaSentence.setIsError(true);
                                return nmeaSentence;
                            }
                        } else if (nmeaSentence.getParsedSentence().getMessageType().equals("POSG")) {

                            Log.d(TAG, "sentence is received & decoded");
                            mPendingMessage = splitString[1];
                            return nmeaSentence;
                        }else {
                            Log.d(TAG, "sentence does not contain POSG pattern");
                            message = splitString[1];
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IO ERROR: " + e.toString());
            Log.d(TAG, "going to return errored sentence");
            // An IO failure is reported as an error-flagged sentence, not as an exception.
            NMEASentence errorSentence = new NMEASentence();
            errorSentence.setIsError(true);
            return errorSentence;
        }
    }

    /**
     * Blocks reading from the socket until stopReadingData() is called, passing each complete
     * sentence to the callback on the main thread.
     */

    public void startReadingData() throws IOException {
        // The flag must be set before the blocking loop starts. stopReadingData from another
        // thread ends the loop only after the current read returns.
        mReadData = true;
        startReadDataFromSocket(mSocket.getInputStream());
    }

    public void stopReadingData() {
        mReadData = false;
    }

   private void startReadDataFromSocket(InputStream inputStream) {
        try {
            // Text and bytes that readDataFromSocket already read from this stream are kept.
            String message = mReaderStream == inputStream ? mPendingMessage : "";
            char[] messageBuffer = new char[32];

            InputStreamReader streamReader = mReaderStream == inputStream ? mReader : new InputStreamReader(inputStream, "UTF-8");
            int charsRead;

            // This may be a long running operation and so we need a way to stop it when the appliction closes
            // or when the user exits. See stopReadingData()
            while (mReadData) {
                // This blocks until data arrives. Closing the socket from disconnect makes it
                // throw, which ends the loop through the catch.
                charsRead = streamReader.read(messageBuffer);
                if (charsRead != -1) {
                    //store read string in the message buffer
                    message += (new String(messageBuffer)).substring(0, charsRead);

                    if (message.contains("\r\n")) { //if given sentence contains a complete message (nmea sentence)
                        Log.d(TAG, "heres the whole message:" + message);
                        String[] splitString = message.split("\r\n", 2);
                        // This is a new final local on each pass, so every posted Runnable
                        // delivers its own sentence.
                        final String currentSentence = splitString[0];

                        Runnable fin = new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onNewNmeaSentence(currentSentence);
                            }
                        };

                        mMainHandler.post(fin);
                        message = splitString[1];
                    }
                } else {
                    // The device closed the connection.
                    postError();
                    break;
                }
            }

        } catch (IOException e) {
            Log.d(TAG, "IO ERROR: " + e.toString());
            // Posted to mMainHandler, and skipped when stopReadingData ended the read.
            if (mReadData) postError();
        }
    }



    public void disconnect() {
        try {
            stopReadingData();
            // Closing the socket unblocks a read pending in startReadDataFromSocket with an
            // IOException, which ends the loop without onError.
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void postError() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onError();
            }
        });
    }

    private static final int BUFFER_SIZE = 32;



}
