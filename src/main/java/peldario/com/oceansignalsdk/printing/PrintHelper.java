package peldario.com.oceansignalsdk.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Client for the Bluetooth label printer (PT-P710BT, 180 dpi, 128-pin head, 24 mm tape). Finds it
 * among the bonded devices and sends it labels as raster print jobs over an RFCOMM (serial port
 * profile) socket. Every callback runs on the main thread.
 */
public class PrintHelper {
    private static final String TAG = PrintHelper.class.getName();

    // Bonded devices whose name contains this are taken for the label printer (as BluetoothHelper
    // looks for it when pairing).
    private static final String PRINTER_NAME = "PT-P710BT";
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Print head and tape geometry in dots. LabelHelper.scaleLabel makes labels at most 170 dots
    // high (the 24 mm tape width); the head prints the middle 128 of them.
    private static final int HEAD_PINS = 128;
    private static final int TAPE_WIDTH_DOTS = 170;
    private static final int TAPE_WIDTH_MM = 24;
    private static final int LINE_BYTES = HEAD_PINS / 8;

    private final PrintCallback mPrintCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PrintHelper(PrintCallback printCallback) {
        mPrintCallback = printCallback;
    }

    /**
     * Looks for the label printer among the bonded devices. Answers with pairedDeviceFound,
     * noPairedDevicesFound, bluetoothNotEnabled or bluetoothNotSupported.
     */
    public void checkPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            mPrintCallback.bluetoothNotSupported();
            return;
        }
        if (!adapter.isEnabled()) {
            mPrintCallback.bluetoothNotEnabled();
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().contains(PRINTER_NAME)) {
                mPrintCallback.pairedDeviceFound(device.getAddress());
                return;
            }
        }
        mPrintCallback.noPairedDevicesFound();
    }

    /**
     * Prints each bitmap as one label on the printer at the given address. printingStarted comes
     * at once; the connection and the sending run on a background thread and end in printCompleted
     * or printFailed with the printer's name.
     */
    public void printOverBluetooth(Context context, final ArrayList<Bitmap> bitmaps, final String address) {
        mPrintCallback.printingStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String printerName = address;
                BluetoothSocket socket = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device.getName() != null)
                        printerName = device.getName();
                    // Discovery slows a connection down; it is not needed any more.
                    adapter.cancelDiscovery();

                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
                    socket.connect();
                    OutputStream output = socket.getOutputStream();
                    output.write(buildPrintJob(bitmaps));
                    output.flush();
                    socket.close();
                    socket = null;

                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPrintCallback.printCompleted();
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.d(TAG, "printOverBluetooth: " + e);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    final String name = printerName;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPrintCallback.printFailed(name);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The printer's raster command stream for the labels: one page per bitmap, each bitmap column
     * one raster line across the tape, cut after every label.
     */
    private static byte[] buildPrintJob(ArrayList<Bitmap> bitmaps) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // Invalidate (clears any half-sent command), initialise, switch to raster mode.
        job.write(new byte[100], 0, 100);
        write(job, 0x1B, 0x40);
        write(job, 0x1B, 0x69, 0x61, 0x01);

        for (int page = 0; page < bitmaps.size(); page++) {
            Bitmap bitmap = bitmaps.get(page);
            int lines = bitmap.getWidth();

            // Print information: tape width valid, laminated tape, width in mm, raster line count,
            // starting page or not.
            write(job, 0x1B, 0x69, 0x7A, 0x84, 0x01, TAPE_WIDTH_MM, 0x00,
                    lines & 0xFF, (lines >> 8) & 0xFF, (lines >> 16) & 0xFF, (lines >> 24) & 0xFF,
                    page == 0 ? 0x00 : 0x01, 0x00);
            // Auto cut, cut at end, 14 dots (2 mm) feed margin, TIFF (PackBits) compression.
            write(job, 0x1B, 0x69, 0x4D, 0x40);
            write(job, 0x1B, 0x69, 0x4B, 0x08);
            write(job, 0x1B, 0x69, 0x64, 0x0E, 0x00);
            write(job, 0x4D, 0x02);

            // The label is centred across the tape; the head covers the middle 128 dots.
            int top = (TAPE_WIDTH_DOTS - bitmap.getHeight()) / 2 - (TAPE_WIDTH_DOTS - HEAD_PINS) / 2;
            for (int x = 0; x < lines; x++) {
                byte[] line = new byte[LINE_BYTES];
                boolean blank = true;
                for (int pin = 0; pin < HEAD_PINS; pin++) {
                    int y = pin - top;
                    if (y >= 0 && y < bitmap.getHeight() && isDark(bitmap.getPixel(x, y))) {
                        line[pin / 8] |= (byte) (0x80 >> (pin % 8));
                        blank = false;
                    }
                }
                if (blank) {
                    // Zero raster line.
                    write(job, 0x5A);
                } else {
                    // One PackBits literal run of the 16 bytes.
                    write(job, 0x47, LINE_BYTES + 1, 0x00, LINE_BYTES - 1);
                    job.write(line, 0, LINE_BYTES);
                }
            }
            // Print; the last page also feeds and cuts.
            write(job, page == bitmaps.size() - 1 ? 0x1A : 0x0C);
        }
        return job.toByteArray();
    }

    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }

    private static void write(ByteArrayOutputStream stream, int... bytes) {
        for (int b : bytes)
            stream.write(b);
    }
}
