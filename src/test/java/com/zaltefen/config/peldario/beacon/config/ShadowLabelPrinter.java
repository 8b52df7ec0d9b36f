package com.zaltefen.config.peldario.beacon.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A Bluetooth device as Robolectric's shadow has it, whose RFCOMM socket's far end is read by the
 * label printer: what the app sends over each new socket is kept in received.
 */
@Implements(BluetoothDevice.class)
public class ShadowLabelPrinter extends ShadowBluetoothDevice {
    public static volatile Thread sReader;
    public static final ByteArrayOutputStream sReceived = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Robolectric's shadow hands out one socket for good; each connection gets a new one.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        InputStream far = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        sReader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = far.read(buffer)) > 0; ) {
                    synchronized (sReceived) {
                        sReceived.write(buffer, 0, n);
                    }
                }
            } catch (IOException closed) {
                // The app closed its end.
            }
        });
        sReader.start();
        return socket;
    }
}
