/*
 * Scans for Bluetooth devices and bonds with the first one whose name contains a fixed model
 * string, reporting each stage through a BluetoothDiscovery. start() registers this receiver for
 * device-found and discovery-finished broadcasts and then starts discovery. On a match, discovery
 * is cancelled, this receiver is unregistered, and an inner receiver for bond-state changes is
 * registered before createBond is called. mDevice is shared between the outer and inner receivers,
 * and the inner receiver unregisters itself once bonding either succeeds or falls back to no bond.
 */
package peldario.com.oceansignalsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothHelper extends BroadcastReceiver {

    private final BluetoothDiscovery mBluetoothDiscovery;
    private final Context mContext;
    private BroadcastReceiver mBondingReceiver;
    private BluetoothDevice mDevice;

    public BluetoothHelper(BluetoothDiscovery bluetoothDiscovery, Context context) {
        mBluetoothDiscovery = bluetoothDiscovery;
        mContext = context;
    }

    /**
     * Handles the two broadcasts registered in start(): a found device may begin bonding, while
     * discovery finishing without a match only stops listening.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Check if the device is the one we're looking for (PT-P710BT)
            if (device.getName() != null && device.getName().contains("PT-P710BT")) {
                // Discovery is stopped once the target is found, since no other device is wanted.
                BluetoothAdapter mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
                mBluetoothAdapter.cancelDiscovery();

                // Stop receiving more bluetooth devices
                mContext.unregisterReceiver(this);

                // Subscribe to the receiver during bonding BluetoothDevice
                mDevice = device;
                // Follows bond-state broadcasts for mDevice only; a broadcast without a device, or
                // for a device with another address, is ignored.
                mBondingReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        final String action = intent.getAction();
                        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            BluetoothDevice changedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (changedDevice == null || !changedDevice.getAddress().equals(mDevice.getAddress())) {
                                return;
                            }
                            // Keeps the device object from the latest broadcast, so the bond state
                            // read below is the one that broadcast reports.
                            mDevice = changedDevice;
                            if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                // Disconnect from the receiver and return the bluetooth address back
                                mContext.unregisterReceiver(this);
                                mBluetoothDiscovery.deviceBonded(mDevice.getAddress());
                            } else if (mDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                                // An intermediate state, so progress is reported and the receiver
                                // stays registered.
                                mBluetoothDiscovery.deviceBonding();
                            } else if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                // A return to no bond ends the attempt, so the receiver is removed
                                // before failure is reported.
                                mContext.unregisterReceiver(this);
                                mBluetoothDiscovery.bondingFailed();
                            }
                        }
                    }
                };
                // Registered before createBond so the first state-change broadcast has a receiver.
                IntentFilter bondingIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                mContext.registerReceiver(mBondingReceiver, bondingIntentFilter);

                // Start the bonding process
                boolean bondingStarted = device.createBond();
                // When createBond returns false, the bonding receiver is removed at once and
                // failure is reported instead of bondingStarted.
                if (bondingStarted) {
                    mBluetoothDiscovery.bondingStarted();
                } else {
                    mContext.unregisterReceiver(mBondingReceiver);
                    mBluetoothDiscovery.bondingFailed();
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // Discovery ended without finding the device; stop receiving
            mContext.unregisterReceiver(this);
        }
    }

    /**
     * Registering before startDiscovery lets the found and finished broadcasts for this scan reach
     * onReceive; the registration ends on a match or when discovery finishes.
     */
    public void start() {
        // Register for broadcasts when BluetoothAdapter finds a device
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(this, filter);

        // Start discovery
        BluetoothAdapter mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
    }
}
