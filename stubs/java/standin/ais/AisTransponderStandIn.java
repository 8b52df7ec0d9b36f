/*
 * Stand-in for the AIS transponder (a device), which is not here. It is a plain TCP server on
 * loopback that speaks the device's $POSG protocol as the app's nmea/ and networking/internal/
 * classes use it, keeps the device's settings, and streams NMEA 0183 / AIS sentences for the
 * live view (the sentences are built by AisTrafficStandIn beside this file).
 *
 * Address: 127.0.0.1, port 39150, the values of R.string.AIS_Hardware_IP and
 * R.string.AIS_Hardware_PORT.
 *
 * Start from a test or a run:
 *     AisTransponderStandIn device = new AisTransponderStandIn();   // or (port)
 *     device.start();  ...  device.stop();
 * Start standalone (JDK only, prints every line it receives and answers):
 *     javac -d /tmp/ais stubs/java/standin/ais/*.java
 *     java -cp /tmp/ais standin.ais.AisTransponderStandIn [port]
 *
 * Protocol: lines end with CR LF. $IISPW password lines are ignored. Each $POSG line gets exactly
 * one line back:
 *     $POSG,GET,<name>,<index>,*hh            -> $POSG,VAL,<name>,<index>,<value>*hh
 *     $POSG,PEEK,Get SW Version,<i>,<v>*hh    -> $POSG,RET,Get SW Version,<i>,<v>,01.5.00*hh
 *     $POSG,SET,<name>,<index>,<value>,*hh    -> $POSG,ACK,<name>*hh   (the value is kept)
 *     $POSG,RUN,<command>,<argument>,...*hh   -> $POSG,ACK,<command>*hh
 *     a setting or command it does not have, or a bad checksum -> $POSG,NAK,<name>*hh
 * $IIAIQ,TRL*hh is answered with the functional log as $AITRL lines. Every second each open
 * connection receives own ship ($GPRMC, $GPGGA, $GPVTG), !AIVDM reports of three targets (one on
 * a CPA course), instrument sentences, and every fifth second $AIALR alarms and
 * $POSG,BROADCAST lines. Connections stay open until the app closes them.
 *
 * Settings for runs: another loopback address (new AisTransponderStandIn("127.0.0.2", port)), which
 * a user can type as the device's IP, and setBeaconMmsi(972xxxxxx), a man-overboard beacon
 * reporting half a mile north of own ship's start.
 *
 * It starts as an unconfigured class B device (product name ATB1, MMSI 0) and keeps what the app
 * programs for as long as the object lives.
 */
package standin.ais;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AisTransponderStandIn {

    public static final int DEFAULT_PORT = 39150;
    public static final String FIRMWARE_VERSION = "01.5.00";

    private static final String GET_SW_VERSION = "Get SW Version";
    private static final String SILENT_MODE = "Silent Mode";
    private static final String MESSAGE_27_ENABLED = "MESSAGE 27 ENABLED";
    private static final DateTimeFormatter TRL_DATE = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter TRL_TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final String mHost;
    private final int mPort;
    private volatile int mBeaconMmsi;
    /** The device's settings by the names the app reads and programs. */
    private final Map<String, String> mSettings = new HashMap<>();
    /** Functional log: periods the transmitter was off, as {off, on, reason}. */
    private final List<Object[]> mFunctionalLog = new ArrayList<>();
    private ZonedDateTime mSilentSince;
    private int mTrlSequence;

    private final Set<Connection> mConnections = ConcurrentHashMap.newKeySet();
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;
    private Thread mStreamThread;
    private volatile boolean mRunning;
    private volatile boolean mLog;
    private AisTrafficStandIn mTraffic;

    public AisTransponderStandIn() {
        this(DEFAULT_PORT);
    }

    public AisTransponderStandIn(int port) {
        this("127.0.0.1", port);
    }

    /** On another loopback address (e.g. 127.0.0.2), which a user can type as the device's IP. */
    public AisTransponderStandIn(String host, int port) {
        mHost = host;
        mPort = port;
        // Factory state of an unconfigured class B transponder.
        mSettings.put("Product Name", "ATB1");
        mSettings.put("Product Serial", "2604117K");
        mSettings.put("User Level Password", "0");
        mSettings.put("MMSI Number", "0");
        mSettings.put("Vessel Name", "");
        mSettings.put("Vessel Callsign", "");
        mSettings.put("Type of Vessel and Cargo", "0");
        mSettings.put("Internal Overall Dimension", "0");
        mSettings.put("External Overall Dimension", "0");
        mSettings.put("Sensor 3 RTCM Mode", "0");
        mSettings.put(SILENT_MODE, "0");
        mSettings.put("Enable Silent mode at startup", "0");
        mSettings.put(MESSAGE_27_ENABLED, "0");
        mSettings.put("DSC Enabled", "0");
        mSettings.put("Port1 NMEA Flags", "-1");
        mSettings.put("Port2 NMEA Flags", "-1");
        mSettings.put("Uart Port 1 Baudrate", "4800");
        mSettings.put("Uart Port 2 Baudrate", "38400");
        mSettings.put("Wifi SSID", "OS_AIS");
        mSettings.put("Wifi Infrastructure Password", "");
        mSettings.put("Wifi Access Point Password", "12345678");
        mSettings.put("Wifi ConfigFlags", "1");
        mSettings.put("Wifi NMEA Output Flags", "-1");
        mSettings.put("EXTERNAL SILENT MODE SWITCH", "0");
        mSettings.put("PGN routing flags", "0");
        mSettings.put("N2K to WiFi routing flags", "0");
        mSettings.put("0183 to WiFi routing flags", "0");

        // The log the device came with: a power off and a silent mode period before it was
        // switched on here. java.time is used for all clock reads, so the device keeps real time
        // when it runs inside a test sandbox that fakes System.currentTimeMillis.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        mFunctionalLog.add(new Object[]{now.minusHours(30), now.minusHours(20), 1});
        mFunctionalLog.add(new Object[]{now.minusHours(3), now.minusMinutes(150), 2});
    }

    public int getPort() {
        return mPort;
    }

    /** The value the device holds for a setting, e.g. "MMSI Number" after programming. */
    public synchronized String getSetting(String name) {
        return mSettings.get(name);
    }

    /** Switches on (or with 0 off) a man-overboard beacon with this MMSI in the stream. */
    public void setBeaconMmsi(int mmsi) {
        mBeaconMmsi = mmsi;
        if (mTraffic != null) {
            mTraffic.mBeaconMmsi = mmsi;
        }
    }

    public synchronized void start() throws IOException {
        if (mRunning) {
            return;
        }
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(InetAddress.getByName(mHost), mPort));
        mRunning = true;
        mTraffic = new AisTrafficStandIn(Instant.now());
        mTraffic.mBeaconMmsi = mBeaconMmsi;

        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        }, "ais-standin-accept");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();

        mStreamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                streamTraffic();
            }
        }, "ais-standin-stream");
        mStreamThread.setDaemon(true);
        mStreamThread.start();
    }

    public void stop() {
        Thread accept;
        Thread stream;
        synchronized (this) {
            if (!mRunning) {
                return;
            }
            mRunning = false;
            try {
                mServerSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            accept = mAcceptThread;
            stream = mStreamThread;
        }
        for (Connection connection : mConnections) {
            connection.close();
        }
        stream.interrupt();
        try {
            accept.join(2000);
            stream.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptConnections() {
        while (mRunning) {
            try {
                Socket socket = mServerSocket.accept();
                final Connection connection = new Connection(socket);
                mConnections.add(connection);
                log("connected " + socket.getRemoteSocketAddress());
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.readLines();
                    }
                }, "ais-standin-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // the server socket was closed by stop()
            }
        }
    }

    /** Once a second: the same sentences to every open connection. */
    private void streamTraffic() {
        long tick = 0;
        while (mRunning) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (mConnections.isEmpty()) {
                continue;
            }
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            List<String> lines = mTraffic.sentencesAt(now, tick);
            List<String> broadcasts = new ArrayList<>();
            if (tick % 5 == 0) {
                synchronized (this) {
                    broadcasts.add(AisTrafficStandIn.sentence("$POSG,BROADCAST,VAL," + SILENT_MODE + "," + mSettings.get(SILENT_MODE)));
                    broadcasts.add(AisTrafficStandIn.sentence("$POSG,BROADCAST,VAL," + MESSAGE_27_ENABLED + "," + mSettings.get(MESSAGE_27_ENABLED)));
                }
            }
            String wifiConnections = AisTrafficStandIn.sentence("$POSG,BROADCAST,VAL,Wifi Connections," + mConnections.size());
            for (Connection connection : mConnections) {
                List<String> out = new ArrayList<>(lines);
                out.addAll(broadcasts);
                if (tick % 5 == 0 && connection.mBroadcastWifiConnections) {
                    out.add(wifiConnections);
                }
                connection.send(out);
            }
            tick++;
        }
    }

    /** Answers one line from the app; returns the lines to send back (none for most lines). */
    private synchronized List<String> answer(Connection connection, String line) {
        List<String> replies = new ArrayList<>();
        if (line.startsWith("$POSG")) {
            replies.add(answerPosg(connection, line));
        } else if (line.startsWith("$IIAIQ") && checksumOk(line) && "TRL".equals(fields(line)[1])) {
            replies.addAll(functionalLog());
        }
        // $IISPW password sentences and anything else get no answer.
        return replies;
    }

    private String answerPosg(Connection connection, String line) {
        String[] f = fields(line);
        String action = f.length > 1 ? f[1] : "";
        String name = f.length > 2 ? f[2] : "";
        if (!checksumOk(line)) {
            return AisTrafficStandIn.sentence("$POSG,NAK," + name);
        }
        String index = f.length > 3 ? f[3] : "";
        switch (action) {
            case "GET":
                if (mSettings.containsKey(name)) {
                    return AisTrafficStandIn.sentence("$POSG,VAL," + name + "," + index + "," + mSettings.get(name));
                }
                break;
            case "PEEK":
                if (GET_SW_VERSION.equals(name)) {
                    String value = f.length > 4 ? f[4] : "";
                    return AisTrafficStandIn.sentence("$POSG,RET," + name + "," + index + "," + value + "," + FIRMWARE_VERSION);
                }
                break;
            case "SET":
                if (mSettings.containsKey(name)) {
                    mSettings.put(name, f.length > 4 ? f[4] : "");
                    return AisTrafficStandIn.sentence("$POSG,ACK," + name);
                }
                break;
            case "RUN":
                // The argument is in the index field ("RUN,ENABLE_SILENT_MODE,1,") or after an
                // empty index ("RUN,ENABLE_SILENT_MODE,,1,").
                String argument = !index.isEmpty() ? index : (f.length > 4 ? f[4] : "");
                if (run(connection, name, argument)) {
                    return AisTrafficStandIn.sentence("$POSG,ACK," + name);
                }
                break;
            default:
                break;
        }
        return AisTrafficStandIn.sentence("$POSG,NAK," + name);
    }

    private boolean run(Connection connection, String command, String argument) {
        switch (command) {
            case "ENABLE_SILENT_MODE": {
                boolean silent = "1".equals(argument);
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
                if (silent && mSilentSince == null) {
                    mSilentSince = now;
                } else if (!silent && mSilentSince != null) {
                    mFunctionalLog.add(new Object[]{mSilentSince, now, 2});
                    mSilentSince = null;
                }
                mSettings.put(SILENT_MODE, silent ? "1" : "0");
                return true;
            }
            case "BROADCAST WIFI CONNECTIONS":
                connection.mBroadcastWifiConnections = "ON".equals(argument);
                return true;
            case "WIFI_CONFIG_ON":
            case "WIFI_CONFIG_OFF":
                return true;
            default:
                return false;
        }
    }

    /** $AITRL,<total>,<entry>,<sequence>,<off date>,<off time>,<on date>,<on time>,<reason> */
    private List<String> functionalLog() {
        List<String> lines = new ArrayList<>();
        int sequence = mTrlSequence;
        mTrlSequence = (mTrlSequence + 1) % 10;
        int total = mFunctionalLog.size();
        for (int i = 0; i < total; i++) {
            Object[] entry = mFunctionalLog.get(i);
            ZonedDateTime off = (ZonedDateTime) entry[0];
            ZonedDateTime on = (ZonedDateTime) entry[1];
            lines.add(AisTrafficStandIn.sentence("$AITRL," + total + "," + (i + 1) + "," + sequence + ","
                    + off.format(TRL_DATE) + "," + off.format(TRL_TIME) + ","
                    + on.format(TRL_DATE) + "," + on.format(TRL_TIME) + "," + entry[2]));
        }
        return lines;
    }

    /** The fields between the start character and the checksum. */
    private static String[] fields(String line) {
        int star = line.lastIndexOf('*');
        String body = line.substring(1, star >= 0 ? star : line.length());
        return body.split(",", -1);
    }

    private static boolean checksumOk(String line) {
        int star = line.lastIndexOf('*');
        if (star < 0 || star + 3 > line.length()) {
            return false;
        }
        return AisTrafficStandIn.checksum(line.substring(1, star)).equalsIgnoreCase(line.substring(star + 1, star + 3));
    }

    private void log(String text) {
        if (mLog) {
            System.out.println(text);
        }
    }

    private final class Connection {
        private final Socket mSocket;
        private final Writer mWriter;
        volatile boolean mBroadcastWifiConnections;

        Connection(Socket socket) throws IOException {
            mSocket = socket;
            mWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII));
        }

        void readLines() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    log("< " + line);
                    List<String> replies = answer(this, line);
                    for (String reply : replies) {
                        log("> " + reply);
                    }
                    send(replies);
                }
            } catch (IOException e) {
                // the app or stop() closed the connection
            }
            close();
        }

        synchronized void send(List<String> lines) {
            if (lines.isEmpty()) {
                return;
            }
            try {
                for (String line : lines) {
                    mWriter.write(line);
                    mWriter.write("\r\n");
                }
                mWriter.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (mConnections.remove(this)) {
                log("closed " + mSocket.getRemoteSocketAddress());
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final AisTransponderStandIn device = new AisTransponderStandIn(port);
        device.mLog = true;
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                device.stop();
            }
        }));
        System.out.println("AIS transponder stand-in listening on 127.0.0.1:" + port);
        while (device.mRunning) {
            Thread.sleep(1000);
        }
    }
}
