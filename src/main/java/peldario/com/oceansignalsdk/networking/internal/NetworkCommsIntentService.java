/*
 * Runs one request-and-reply exchange per intent with a device over a TCP socket and reports the
 * outcome through the caller's PendingIntent. onHandleIntent connects to the ip and port extras.
 * It turns a JSON command list from the intent into a queue and passes it to
 * HandleWriteReadSequence, which writes each command and reads one reply sentence per command into
 * a Response subclass chosen by the request type. handleNetworkResponce then copies that response
 * into result extras. The socket, writer, reader and leftover text are instance fields, so every
 * method works on the connection opened by the current onHandleIntent call.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.FirmwareResponce;
import peldario.com.oceansignalsdk.datastructures.ais.HandShakeResponse;
import peldario.com.oceansignalsdk.datastructures.ais.ProgramResponse;
import peldario.com.oceansignalsdk.datastructures.ais.Response;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;
import peldario.com.oceansignalsdk.nmea.NMEAParser;
import peldario.com.oceansignalsdk.nmea.NMEASentence;

/**
 * IntentService hands intents to onHandleIntent one at a time on a worker thread, so the
 * connection fields below are reused from one request to the next rather than shared between
 * concurrent requests.
 */
public class NetworkCommsIntentService extends IntentService   {
    private static final String TAG = NetworkCommsIntentService.class.getSimpleName();
    /**
     * Taken from each intent's PENDING_RESULT_EXTRA; the result code and result intent are sent
     * back through it.
     */
    PendingIntent mReply;
    private Socket mSocket;
    private PrintWriter mOutput;
    private Context mContext;
    /**
     * Used twice: as the socket read timeout, and as the wall-clock limit on each
     * readDataFromSocket call, both 7000 ms.
     */
    private long COMMUNICATION_TIMEOUT = 7000;
    private InputStreamReader mReader; // kept across readDataFromSocket calls
    private InputStream mReaderStream; // the stream mReader wraps
    private String mPendingMessage = ""; // text read after the last returned sentence

    public static final String REQUEST_STATUS = "VALID";
    public static final String DATA_VALID_YES = "VALID";
    public static final String DATA_VALID_NO = "INVALID";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String PENDING_RESULT_EXTRA = "pending_result";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String EXCEPTION_CODE = "EXCEPTION_CODE";
    /**
     * Put under EXCEPTION_CODE only when a SocketTimeoutException reaches onHandleIntent; other
     * IOExceptions carry only the EXCEPTION text.
     */
    public static final int TIMEOUT = 2;

    public static final String REQUEST_PROGRAM = "REQUEST_PROGRAM";
    public static final String REQUEST_HANDSHAKE = "REQUEST_HANDSHAKE";
    public static final String REQUEST_FIRMWARE = "REQUEST_FIRMWARE";
    public static final String REQUEST_TYPE = "REQUEST_TYPE";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    public static final String AIS_PROGRAM_SENTENCE = "AIS_SENTENCE";
    public static final String AIS_HANDSHAKE_SENTENCE = "AIS_AUTH_SENTENCE";
    /**
     * Same key string as AIS_HANDSHAKE_SENTENCE, so firmware and handshake requests read their
     * command list from the same extra.
     */
    public static final String AIS_FIRMWARE_SENTENCE = "AIS_AUTH_SENTENCE";

    public static final String AIS_MANUFACTURER_ID = "MANUFACTURER_ID";
    public static final String AIS_PRODUCT_NAME = "PRODUCT_NAME";
    public static final String AIS_SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String AIS_MODEL_NUMBER = "MODEL_NUMBER";
    public static final String AIS_VESSELTYPE = "AIS_VESSELTYPE";
    public static final String AIS_MMSI = "AIS_MMSI";
    public static final String AIS_VESSEL_NAME = "AIS_VESSEL_NAME";
    public static final String AIS_VESSEL_CALLSIGN = "AIS_VESSEL_CALLSIGN";
    public static final String AIS_INTERNAL_DIMENSIONS = "AIS_INTERNAL_DIMENSIONS";
    public static final String AIS_EXTERNAL_DIMENSIONS = "AIS_EXTERNAL_DIMENSIONS";
    public static final String AIS_DSC_ENABLED = "AIS_DSC_ENABLED";
    public static final String AIS_WIFI_ACCESS_POINT_PASSPHRASE = "AIS_WIFI_ACCESS_POINT_PASSPHRASE";
    public static final String AIS_WIFI_SSID = "AIS_WIFI_SSID";
    public static final String AIS_WIFI_PASSPHRASE = "AIS_WIFI_PASSPHRASE";
    public static final String AIS_NMEA2000_LOCATION = "AIS_NMEA2000_LOCATION";
    public static final String AIS_NMEA2000_CONFIG = "AIS_NMEA2000_CONFIG";
    public static final String AIS_USE_RTCM = "AIS_USE_RTCM";
    public static final String OPTION_MSG27_ENABLED = "OPTION_MSG27_ENABLED";

    public static final String RECEIVE_ONLY_MODE = "SILENT_MODE";
    public static final String AIS_PORT_1_NMEA_FLAGS = "AIS_PORT_1_NMEA_FLAGS";
    public static final String AIS_PORT_2_NMEA_FLAGS = "AIS_PORT_2_NMEA_FLAGS";
    public static final String AIS_PORT_1_BAUD_RATE = "AIS_PORT_1_BAUD_RATE";
    public static final String AIS_PORT_2_BAUD_RATE = "AIS_PORT_2_BAUD_RATE";
    public static final String AIS_FIRMWARE = "FIRMWARE_VERSION";
    public static final String AIS_EXTERNAL_SILENT_MODE_SWITCH = "AIS_EXTERNAL_SILENT_MODE_SWITCH";

    public static final String PGN_ROUTING_FLAGS= "PGN_ROUTING_FLAGS";
    public static final String N2K_TO_WIFI_FLAGS= "N2K_TO_WIFI_FLAGS";
    public static final String NMEA0183_TO_WIFI_FLAGS= "NMEA0183_TO_WIFI_FLAGS";
    public static final String WIFICONFIGFLAGS= "Wifi ConfigFlags";

    /**
     * Number of chars asked for in each read of the socket reader, not bytes, since an
     * InputStreamReader decodes UTF-8 first.
     */
    public static final int BUFFER_SIZE = 32;
    public static final String TERMINATION_STRING = "\r\n";


    /**
     * IntentService uses this name for its worker thread.
     */
    public NetworkCommsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)   {
        mReply = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
        boolean didSucceed = false;
        // With no PendingIntent there is nowhere to send a result, so it returns before any socket
        // is opened.
        if(mReply == null) {
            Log.d(TAG,"mReply is null, its going to explode.");
            return;
        }
        mContext = this;
        Intent result = new Intent();
        try
        {
            Log.d(TAG, "onHandleIntent....creating mSocket");
            mSocket = new Socket();
            try
            {
                // A missing PORT extra becomes -1. If the connect takes more than 5000 ms, it
                // throws SocketTimeoutException, which the outer handler turns into a TIMEOUT
                // result.
                mSocket.connect(new InetSocketAddress(intent.getStringExtra(IP), intent.getIntExtra(PORT, -1)), 5000);
                // Each blocking read then waits at most 7000 ms before throwing
                // SocketTimeoutException.
                mSocket.setSoTimeout((int) COMMUNICATION_TIMEOUT);
            } catch
                    (UnknownHostException ue)
            {
                // Execution continues on a socket that is not connected. getOutputStream then
                // throws a SocketException, which is an IOException, so the request still ends in
                // the error reply.
                Log.d(TAG, ue.toString() + " UnknownHostException, but this is ok");
            }

            Log.d(TAG, "onHandleIntent: gettingOutputStream");

            OutputStream outputStream = mSocket.getOutputStream();

            // PrintWriter records write errors internally instead of throwing, so trouble on the
            // link shows up only when replies are read.
            mOutput = new PrintWriter(outputStream);

            String requestType = intent.getStringExtra(REQUEST_TYPE);
            // The request type picks both the intent extra holding the commands and the Response
            // class, and handleNetworkResponce below casts to that same class.
            Response responce = handleNetworkRequest(requestType, getQueueFromIntent(requestType, intent));


            Log.d(TAG, "waiting....");

            result = handleNetworkResponce(requestType, result, responce);

            Log.d(TAG, "done....");

            mSocket.close();
            // Set only when connect, exchange and close all finish without an exception. A device
            // reply that is invalid still counts as success, and REQUEST_STATUS in the result
            // carries its validity.
            didSucceed = true;
        } catch (SocketTimeoutException e)
        {
            Log.d(TAG, e.toString());

            result.putExtra(EXCEPTION, e.toString());
            result.putExtra(EXCEPTION_CODE, TIMEOUT);
        } catch (IOException ie)
        {
            Log.d(TAG, ie.toString());
            result.putExtra(EXCEPTION, ie.toString());

        }
        // A reply is sent on both paths: RESULT_CODE_SUCCESS with the parsed extras, or
        // RESULT_CODE_ERROR with the exception extras.
        try {
            if (didSucceed) {
                Log.d(TAG, "success!");
                mReply.send(this, RESULT_CODE_SUCCESS, result);
            } else {
                Log.d(TAG, "failure!");
                mReply.send(this, RESULT_CODE_ERROR, result);

            }
        }
        catch (PendingIntent.CanceledException e)
        {
            // A cancelled PendingIntent means the caller no longer takes results, so the outcome
            // is only logged.
            Log.i(TAG, "reply cancelled", e);
        }
    }

    /**
     * Fills result from the response built for the same request type. Each case casts to the class
     * that HandleWriteReadSequence created, so the two switches must stay paired.
     */
    private Intent handleNetworkResponce(String requestType, Intent result, Response responce) {
        switch (requestType)
        {
            case REQUEST_PROGRAM:
            {
                ProgramResponse programResponse = (ProgramResponse) responce;
                result.putExtra(REQUEST_TYPE, REQUEST_PROGRAM);
                if (programResponse.getIsValid())
                {
                    result.putExtra(REQUEST_STATUS, DATA_VALID_YES);
                }
                else
                {
                    result.putExtra(REQUEST_STATUS, DATA_VALID_NO);
                }
                break;
            }
            case REQUEST_HANDSHAKE:
            {
                HandShakeResponse handShakeResponse = (HandShakeResponse) responce;
                result.putExtra(REQUEST_TYPE, REQUEST_HANDSHAKE);
                // Device fields are copied only when the handshake is valid; an invalid one adds
                // just DATA_VALID_NO.
                if (handShakeResponse.getIsValid())
                {
                    result.putExtra(REQUEST_STATUS, DATA_VALID_YES);
                    result.putExtra(AIS_PRODUCT_NAME, handShakeResponse.getProductName());
                    result.putExtra(AIS_SERIAL_NUMBER, handShakeResponse.getSerialNumber());
                    result.putExtra(AIS_MMSI, handShakeResponse.getMMSINumber());
                    result.putExtra(AIS_VESSEL_NAME, handShakeResponse.getVesselName());
                    result.putExtra(AIS_VESSEL_CALLSIGN, handShakeResponse.getVesselCallsign());
                    result.putExtra(AIS_VESSELTYPE, handShakeResponse.getVesselType());
                    result.putExtra(AIS_INTERNAL_DIMENSIONS, handShakeResponse.getVesselInternalDimensions());
                    result.putExtra(AIS_EXTERNAL_DIMENSIONS, handShakeResponse.getVesselExternalDimensions());

                    result.putExtra(AIS_WIFI_SSID, handShakeResponse.getWiFiSSID());
                    result.putExtra(AIS_WIFI_PASSPHRASE, handShakeResponse.getWiFiPassphrase());
                    result.putExtra(AIS_WIFI_ACCESS_POINT_PASSPHRASE,handShakeResponse.getWiFiAccessPointPassphrase());

                    result.putExtra(AIS_NMEA2000_LOCATION, handShakeResponse.getNMEA200Location());
                    result.putExtra(AIS_NMEA2000_CONFIG, handShakeResponse.getNMEA200Config());
                    result.putExtra(AIS_USE_RTCM, handShakeResponse.getUseRTCM());

                    result.putExtra(OPTION_MSG27_ENABLED,handShakeResponse.getLongRangeEnabled());
                    result.putExtra(AIS_DSC_ENABLED, handShakeResponse.getDSCEnabled());
                    result.putExtra(RECEIVE_ONLY_MODE, handShakeResponse.getSilentModeEnabled());
                    result.putExtra(AIS_PORT_1_NMEA_FLAGS, handShakeResponse.getPort1NMEAFlags());
                    result.putExtra(AIS_PORT_2_NMEA_FLAGS, handShakeResponse.getPort2NMEAFlags());
                    result.putExtra(AIS_PORT_1_BAUD_RATE, handShakeResponse.getPort1BaudRate());
                    result.putExtra(AIS_PORT_2_BAUD_RATE, handShakeResponse.getPort2BaudRate());
                    result.putExtra(AIS_FIRMWARE, handShakeResponse.getFirmware());

                    result.putExtra(AIS_EXTERNAL_SILENT_MODE_SWITCH, handShakeResponse.getExternalSilentModeSwitch());

                    result.putExtra(PGN_ROUTING_FLAGS, handShakeResponse.getPGNRoutingFlags());
                    result.putExtra(N2K_TO_WIFI_FLAGS, handShakeResponse.getN2KToWiFi());
                    result.putExtra(NMEA0183_TO_WIFI_FLAGS, handShakeResponse.getNMEA0183ToWiFi());
                    result.putExtra(WIFICONFIGFLAGS,handShakeResponse.getWiFiConfigFlags());
                }
                else
                {
                    result.putExtra(REQUEST_STATUS, DATA_VALID_NO);
                }
                break;
            }
            case REQUEST_FIRMWARE:
            {
                FirmwareResponce firmwareResponce = (FirmwareResponce) responce;
                result.putExtra(REQUEST_TYPE, REQUEST_FIRMWARE);
                // A valid firmware reply adds only the firmware extra and no REQUEST_STATUS.
                // REQUEST_STATUS is written here only as DATA_VALID_NO.
                if (firmwareResponce.getIsValid())
                {
                    result.putExtra(AIS_FIRMWARE, firmwareResponce.getFirmware());
                }
                else
                {
                    result.putExtra(REQUEST_STATUS, DATA_VALID_NO);
                }

                break;
            }
            default:
            {
                // An unknown type leaves result without REQUEST_TYPE or REQUEST_STATUS.
                Log.d(TAG, "requested a invalid request type");
            }
        }
        return result;
    }

    /**
     * All three known types go through the same write/read sequence. An unknown type returns null
     * without touching the socket.
     */
    private Response handleNetworkRequest(String requestType, Queue data) throws IOException {
        Response responce = null;
        switch (requestType)
        {
            case REQUEST_PROGRAM:
            {
                responce = HandleWriteReadSequence(requestType, data);
                break;
            }
            case REQUEST_HANDSHAKE:
            {
                responce = HandleWriteReadSequence(requestType, data);
                break;
            }
            case REQUEST_FIRMWARE:
            {
                responce = HandleWriteReadSequence(requestType, data);
                break;
            }
            default:
            {
                Log.d(TAG, "requested a invalid request type");
            }
        }
        return responce;
    }

    /**
     * Creates the Response subclass for the type and exchanges commands one at a time, so each
     * reply is read before the next command is written.
     */
    private Response HandleWriteReadSequence(String requestType, Queue<String> data) throws IOException {
        Response requestResponse = null;

        switch (requestType)
        {
            case REQUEST_PROGRAM:
            {
                requestResponse = new ProgramResponse();
                // The loop stops when the queue is empty or the response turns invalid. With three
                // commands, if the reply to the second makes the response invalid, the third is
                // never sent.
                while (!data.isEmpty() && requestResponse.getIsValid()) {
                    String message = data.poll();
                    writeDataToSocket(message, false);
                    // One sentence is read per command. Error sentences from timeouts or stream
                    // end are passed on too, and the response decides what they mean.
                    requestResponse.addDataToStructure(readDataFromSocket(mSocket.getInputStream()));
                }
                break;
            }
            case REQUEST_HANDSHAKE:
            {
                requestResponse = new HandShakeResponse();
                while (!data.isEmpty() && requestResponse.getIsValid()) {
                    String message = data.poll();
                    writeDataToSocket(message, false);
                    requestResponse.addDataToStructure(readDataFromSocket(mSocket.getInputStream()));
                }
                break;
            }
            case REQUEST_FIRMWARE:
            {
                requestResponse = new FirmwareResponce();
                while (!data.isEmpty() && requestResponse.getIsValid()) {
                    String message = data.poll();
                    writeDataToSocket(message, false);
                    requestResponse.addDataToStructure(readDataFromSocket(mSocket.getInputStream()));
                }
                break;
            }
            default:
            {
                Log.d(TAG, "requested a invalid request type");
                requestResponse = null;
            }
        }

        Log.d(TAG, "going to return responce");
        return requestResponse;
    }

    /**
     * Prints and flushes at once, so each command goes out before its reply is awaited.
     */
    public void writeDataToSocket(String message, boolean isLastString)
    {
        Log.d(TAG, "printing:" + message);
        mOutput.print(message);
        mOutput.flush();
        // Closing the PrintWriter closes the socket's output stream, and that closes the socket.
        // Every caller shown passes false.
        if(isLastString)
        {
            mOutput.close();
        }
    }

    /**
     * Reads until a CR LF terminated line parses as a POSG sentence and returns it. Once
     * COMMUNICATION_TIMEOUT is exceeded, or the stream ends, an error sentence is returned. Parsed
     * sentences of other types are discarded. An IOException, including a read timeout, also
     * yields an error sentence.
     */
    public NMEASentence readDataFromSocket(InputStream inputStream )
    {
        try
        {
            char[] buffer = new char[BUFFER_SIZE];
            // The reader is rebuilt only when a different stream object is passed. Rebuilding also
            // drops the pending text, since that text belongs to the old stream.
            if (mReader == null || mReaderStream != inputStream) {
                mReader = new InputStreamReader(inputStream, "UTF-8");
                mReaderStream = inputStream;
                mPendingMessage = "";
            }
            InputStreamReader streamReader = mReader;
            NMEASentence receivedSentence = null;
            // Text left after the sentence returned last time is handled before any new read.
            // Without it, a second line that arrived in the same read would be lost.
            String currentMessage = mPendingMessage;
            mPendingMessage = "";
            // Counts chars returned by the reader; 0 means no read was made this pass.
            int bytesRead = 0;
            NMEAParser nmeaParser = new NMEAParser();
            long endTime = 0;
            // The clock starts anew on each call, so the 7000 ms limit applies per reply sentence,
            // not per whole request.
            long startTime = System.currentTimeMillis();
            // keep reading until a POSG sentence arrives or the time limit runs out
            while (true)
            {
                // If the text already holds a CR LF, no read is made and the count is 0, so
                // buffered lines are parsed first. Otherwise a blocking read runs. The loop ends
                // on stream end (-1) or once 7000 ms have passed since startTime.
                while (((bytesRead = currentMessage.contains(TERMINATION_STRING) ? 0 : streamReader.read(buffer))) != -1
                        && System.currentTimeMillis() - startTime <= COMMUNICATION_TIMEOUT)
                {
                    // Only the first bytesRead chars are appended, because chars past them in the
                    // buffer may be stale from an earlier read. For example, a read of 20 chars
                    // after one of 32 leaves the last 12 old.
                    currentMessage += new String(buffer).substring(0, bytesRead);
                    if(currentMessage.contains(TERMINATION_STRING))
                    {
                        Log.d(TAG, "current Message:" + currentMessage);
                        // A limit of 2 splits at the first CR LF only, and the contains check
                        // guarantees two parts. For example, "abc\r\nde" gives "abc" and "de", and
                        // "abc\r\n" gives "abc" and "".
                        String[] messages = currentMessage.split(TERMINATION_STRING, 2);
                        receivedSentence = nmeaParser.parseSentence(messages[0]);
                        if (receivedSentence == null)
                        {
                            Log.d(TAG, "sentence is incomplete or does not contain pattern");
                            // Unparseable text before the CR LF is dropped, and parsing carries on
                            // with the rest.
                            currentMessage = messages[1];
                            endTime = System.currentTimeMillis();
                            // Returns an error sentence straight away once the time limit has
                            // passed, without waiting for another loop check.
                            if (endTime - startTime > COMMUNICATION_TIMEOUT)
                            {
                                Log.d(TAG, "timelimit for sentence exceeded");
                                NMEASentence sentence = new NMEASentence("");
                                sentence.setIsError(true);
                                return sentence;
                            }
                        }
                        else
                        {
                            // A device's BROADCAST sentence is not the reply to the command sent.
                            if(receivedSentence.getParsedSentence().getMessageType().equals("POSG")
                                    && !(receivedSentence.getParsedSentence() instanceof NMEAPOSBROADCAST))
                            {
                                Log.d(TAG, "sentence is received & decoded");
                                // The rest after the matched sentence is saved for the next call
                                // on the same stream.
                                mPendingMessage = messages[1];
                                return receivedSentence;
                            }
                            // Any other sentence is skipped and the remainder is kept for the
                            // next parse.
                            currentMessage = messages[1];
                        }
                    }
                }
                // Reached on stream end or timeout. Text still held in currentMessage is dropped.
                Log.d(TAG, "stream ended or timelimit for sentence exceeded");
                NMEASentence sentence = new NMEASentence("");
                sentence.setIsError(true);
                return sentence;
            }
        } catch (IOException i)
        {
            // Covers read timeouts from setSoTimeout as well. Pending text was already cleared, so
            // anything read so far in this call is lost.
            Log.d(TAG, "IO ERROR: " + i.toString());
            Log.d(TAG,"going to return errored sentence");
            NMEASentence sentence = new NMEASentence();
            sentence.setIsError(true);
            return sentence;
        }
    }

    /**
     * Reads until contentLen chars or stream end. With contentLen 10 and reads of 6 then 4,
     * totalRead goes 0, 6, 10, and a last read of length 0 ends the loop. If the stream ends after
     * 6, the -1 is never added and a 6-char string is returned.
     */
    private String readStream(InputStream is, int contentLen) throws IOException {
        String rxString = null;
        InputStreamReader reader = null;
        reader = new InputStreamReader(is, "UTF-8");
        char[] rawBuffer = new char[contentLen];
        int readSize = 0;
        int totalRead = 0;
        // readSize is added at the start of the next pass, so the last chunk is counted before the
        // loop condition checks totalRead again.
        while (totalRead < contentLen && readSize != -1) {
            totalRead += readSize;
            int left = contentLen - totalRead;
            try {
                readSize = reader.read(rawBuffer, totalRead, left);
            }
            catch (IOException e)
            {
                Log.d(TAG, "Something has broken...");
            }
        }
        if(totalRead!=-1) {
            readSize = Math.min(totalRead, contentLen);
            rxString = new String(rawBuffer, 0, readSize);
        }
        return rxString;
    }

    /**
     * Parses the JSON array stored under the type's extra with Gson into a LinkedList. For
     * example, ["A","B"] becomes a queue that is polled as "A", then "B".
     */
    public Queue<String> getQueueFromIntent(String requestType, Intent intent) {

        Gson gson = new Gson();
        String recieveString;

        // An unknown type returns this empty list, so no command is sent for it.
        Queue commandQueue = new LinkedList<String>();

        switch (requestType)
        {
            case REQUEST_PROGRAM:
            {
                recieveString = intent.getStringExtra(AIS_PROGRAM_SENTENCE);
                commandQueue = gson.fromJson(recieveString, LinkedList.class);
                break;
            }
            case REQUEST_HANDSHAKE:
            {
                recieveString = intent.getStringExtra(AIS_HANDSHAKE_SENTENCE);
                commandQueue = gson.fromJson(recieveString, LinkedList.class);
                break;
            }
            case REQUEST_FIRMWARE:
            {
                recieveString = intent.getStringExtra(AIS_FIRMWARE_SENTENCE);
                commandQueue = gson.fromJson(recieveString, LinkedList.class);
                break;
            }
            default:
            {
                Log.d(TAG, "requested a invalid request type");
            }
        }

        return commandQueue;
    }

}
