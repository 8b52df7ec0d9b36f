/*
 * Runs a firmware update of an NFC device through the mailbox of an ST25DV tag, as a state machine
 * held in mState. The shared view model supplies the firmware, which is padded into 128-byte
 * chunks. It also supplies the tag, and the first tag to arrive starts the run. Each step starts a
 * TagActionTask with this fragment as its callback, and the callbacks move mState forward and
 * start the next step. The steps are: enable the mailbox and read it for the BOOT marker; without
 * the marker, send message 00 and then message 03 and wait five seconds for a restart; enable the
 * mailbox again; then send the chunk count, every chunk, a CRC and a done marker. Failures go to
 * showError, which shows only one dialog per fragment and then navigates up.
 */
package com.zaltefen.config.peldario.firmware.update;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.oceanprotocol.factories.Message00Factory;
import EvmeMex.oceanprotocol.factories.Message03Factory;
import EvmeMex.oceanprotocol.parser.parsers.Message00Parser;
import EvmeMex.oceanprotocol.parser.parsers.Message03Parser;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import peldario.com.oceansignalsdk.firmware.FirmwareUpdater;
import peldario.com.oceansignalsdk.nfc.Action;
import peldario.com.oceansignalsdk.nfc.TagActionCallback;
import peldario.com.oceansignalsdk.nfc.TagActionTask;

/**
 * Receives every tag callback for the steps it starts. Only the mailbox, read/write-completion and
 * actionFailed callbacks drive the state machine; the rest only log or do nothing.
 */
public class WriteFirmwareFragment extends Fragment implements TagActionCallback {

    private static final String TAG = "NFC";
    /**
     * Number of firmware bytes carried by each data message after the 11-byte OS_DATA header, so
     * each data write is 139 bytes.
     */
    private final int mChunkSize = 128;
    /**
     * The headers are ASCII text written with getBytes(). OS_SIZE and OS_DATA are 11 bytes and
     * OS_CRC is 10, and the buffer sizes in writeFirmware depend on these lengths.
     */
    private final String OS_SIZE = "OS: Size = ";
    private final String OS_DATA = "OS: Data = ";
    private final String OS_CRC = "OS: CRC = ";
    private final String OS_DONE = "OS: Done";
    private final String OS_BOOT = "BOOT";
    /**
     * Current step. The callbacks read it to decide what the completed action meant and what to
     * start next.
     */
    private WRITE_FIRMWARE_STATES mState = WRITE_FIRMWARE_STATES.PENDING_START;
    SharedFirmwareUpdateViewModel model;
    private ProgressBar mFirmwareProgressBar;
    private TextView mStartUpdate;
    private Button mCompleteButton;
    /**
     * After the updater arrives, this holds the padded image at the start of a zero-filled
     * 0xe000-byte buffer, not the raw firmware.
     */
    private byte[] mFirmware;
    /**
     * Counts only the padded chunks, not the zero tail of the 0xe000 buffer, so only those chunks
     * are sent.
     */
    private int mNumberOfChunks;
    /**
     * Byte offset of the next chunk to send. It moves by mChunkSize on every SEND_FIRMWARE call of
     * writeFirmware.
     */
    private int mPosition;
    private Timer mBootloaderTimer;
    private Timer mTimeOutTimer;
    private TimerTask mTimerTaskObj;

    /**
     * Set by the first showError call so that later errors in the same fragment show no further
     * dialogs.
     */
    private boolean mFailed;

    private FirmwareUpdater mFirmwareUpdater;
    private ST25DVTag mNfcTag;
    private TimerTask mBootloaderTimerTask;

    public WriteFirmwareFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_write_firmware, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the step so that the tag observer below starts a run when the view is created
        // again.
        mState = WRITE_FIRMWARE_STATES.PENDING_START;

        mStartUpdate = view.findViewById(R.id.start_update);

        mFirmwareProgressBar = view.findViewById(R.id.firmwareUpdateProgressBar);

        mCompleteButton = view.findViewById(R.id.completeButton);
        mCompleteButton.setVisibility(View.GONE);

        // Shown only after the done marker has been written; it closes the whole activity, not
        // just this fragment.
        mCompleteButton.setOnClickListener(view1 -> {
            getActivity().finish();
        });

        mFirmwareProgressBar.setProgress(0);

        // Get the ViewModel.
        model = new ViewModelProvider(requireActivity()).get(SharedFirmwareUpdateViewModel.class);


        // The transfer reads mFirmware, mNumberOfChunks and mFirmwareUpdater, so this observer has
        // to have run before the message 00 reply and the size step arrive.
        model.getFirmwareUpdater().observe(getViewLifecycleOwner(), firmwareUpdater -> {
            mFirmwareUpdater = firmwareUpdater;
            mFirmware = mFirmwareUpdater.getFirmware().getRawFirmwareDataExcludingMagicNumbers();
            mNumberOfChunks = mFirmware.length / mChunkSize;

            // Pad for remainder
            int remainder = 0;
            // Finds how many zero bytes bring the length up to a multiple of 128. For example, 300
            // bytes need 84, giving 384 bytes and 3 chunks.
            while ((mFirmware.length + remainder) % mChunkSize != 0) {
                remainder++;
            }

            ByteBuffer bb = ByteBuffer.allocate(mFirmware.length + remainder);
            bb.put(mFirmware);

            while (remainder > 0) {
                bb.put((byte) 0x00);
                remainder--;
            }

            mFirmware = bb.array();

            // Recomputed after padding. The first division rounds down and would leave out the
            // last partial chunk.
            mNumberOfChunks = mFirmware.length / mChunkSize;

            // The rest of the allocated buffer stays zero. The padded image must fit in 0xe000
            // (57344) bytes, otherwise put throws BufferOverflowException. The CRC later covers
            // all 0xe000 bytes, including the zero tail that is never sent.
            bb = ByteBuffer.allocate(0xe000);
            bb.put(mFirmware);

            mFirmware = bb.array();
        });

        // A null tag is ignored. Later tags only replace mNfcTag, so the update starts once, from
        // PENDING_START.
        model.getNfcTag().observe(getViewLifecycleOwner(), nfcTag -> {
            if(nfcTag != null) {
                mNfcTag = nfcTag;

                if(mState == WRITE_FIRMWARE_STATES.PENDING_START) {
                    mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX;
                    mStartUpdate.setText(R.string.starting_firmware_update);
                    startUpdateProcess();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling both timers stops a late chunk timeout or bootloader wait from acting after
        // the view is gone.
        super.onDestroyView();
        if (mTimeOutTimer != null) {
            mTimeOutTimer.cancel();
        }
        if (mBootloaderTimer != null) {
            mBootloaderTimer.cancel();
        }
    }

    /**
     * Steps in run order. CHECK_FOR_BOOT skips straight to ENABLE_MAILBOX_AGAIN when the device
     * already shows the BOOT marker; otherwise the run goes through messages 00 and 03 and the
     * bootloader wait first.
     */
    private enum WRITE_FIRMWARE_STATES {
        PENDING_START,
        ENABLE_MAILBOX,
        CHECK_FOR_BOOT,
        SEND_MESSAGE_00,
        SEND_MESSAGE_03,
        WAIT_FOR_BOOTLOADER,
        ENABLE_MAILBOX_AGAIN,
        SEND_FIRMWARE_SIZE,
        SEND_FIRMWARE,
        SEND_CRC,
        SEND_DONE,
    }

    /**
     * Builds and writes one message of the transfer. It is called once in SEND_FIRMWARE_SIZE, then
     * once per acknowledged chunk in SEND_FIRMWARE; the call after the last chunk switches to
     * SEND_CRC.
     */
    private void writeFirmware() {

        if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE) {
            // 11 header bytes plus the chunk count as a big-endian short make 13 bytes. The 0xe000
            // cap limits the count to 448, which fits in a short.
            ByteBuffer bb = ByteBuffer.allocate(13);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(this.OS_SIZE.getBytes());
            bb.putShort((short) mNumberOfChunks);
            new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, bb.array(), this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE) {
            Log.v(TAG, "SEND_FIRMWARE");
            byte[] data = new byte[11 + mChunkSize];

            System.arraycopy(this.OS_DATA.getBytes(), 0, data, 0, 11);

            Log.v(TAG, String.format("BEANS pos: %d, remaining: %d chunkSize: %d", mPosition, mFirmware.length - mPosition, mChunkSize));
            // The end check runs before the next chunk is copied. Once every padded
            // chunk is sent, this call sends the CRC instead of data, and mPosition still advances
            // past the end.
            if (mPosition >= (mNumberOfChunks * mChunkSize)) {
                Log.v(TAG, "BEANS going to send CRC");
                mState = WRITE_FIRMWARE_STATES.SEND_CRC;
                // 10 header bytes plus a 4-byte big-endian CRC make 14 bytes. The long from
                // calcCrc is cast to int, keeping its low 32 bits.
                ByteBuffer bb = ByteBuffer.allocate(14);
                bb.order(ByteOrder.BIG_ENDIAN);
                bb.put(this.OS_CRC.getBytes());
                bb.putInt((int) FirmwareUpdater.calcCrc(ByteBuffer.wrap(mFirmware), 0));

                new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, bb.array(), this).execute();
            } else {
                Log.v(TAG, "creating new timer");
                // A cancelled Timer cannot take new tasks, so each chunk gets a new Timer and the
                // previous one and its task are cancelled first.
                if (mTimeOutTimer != null) {
                    mTimeOutTimer.cancel();
                    mTimerTaskObj.cancel();
                }

                mTimeOutTimer = new Timer();

                mTimerTaskObj = new TimerTask() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError();
                            }
                        });

                    }
                };
                // The chunk has 5 seconds to be acknowledged. readMailBoxCompleted cancels this
                // timer, and if it fires, showError runs on the UI thread because it touches
                // views.
                mTimeOutTimer.schedule(mTimerTaskObj, 5000L);

                // Copies exactly one chunk after the 11-byte header. The padding keeps mPosition +
                // 128 inside the buffer.
                System.arraycopy(mFirmware, mPosition, data, 11, mChunkSize);

                new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, data, this).execute();

            }

            mPosition += mChunkSize;
        }
    }

    /**
     * Starts the steps that are plain tag actions. States handled by writeFirmware or by the
     * callbacks do nothing here.
     */
    public void nextTask() {
        if (mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX || mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN) {
            enableMailbox();
        } else if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            Log.v(TAG, "starting task CHECK_FOR_BOOT");
            new TagActionTask(Action.READ_DATA_FAST, mNfcTag, this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_00) {
            Log.v(TAG, "starting task SEND_MESSAGE_00");
            // Message 00 and message 03 use WRITE_DATA, and writeMailBoxCompleted answers their
            // completion with a READ_DATA for the device's reply.
            new TagActionTask(Action.WRITE_DATA, mNfcTag, Message00Factory.Generate().getBytes(), this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_03) {
            Log.v(TAG, "starting task SEND_MESSAGE_03");
            new TagActionTask(Action.WRITE_DATA, mNfcTag, Message03Factory.Generate().getBytes(), this).execute();
        }
    }

    private void enableMailbox() {
        Log.v(TAG, "starting task ENABLE_MAILBOX");
        new TagActionTask(Action.ENABLE_MAILBOX, mNfcTag, this).execute();
    }

    /**
     * Called only from the tag observer in PENDING_START.
     */
    private void startUpdateProcess() {
        Log.v(TAG, "LETS GO");
        mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX;
        nextTask();
    }

    @Override
    public void tagNotPresent() {
        Log.v(TAG, "tagNotPresent");
    }

    @Override
    public void nfcInitFailure(Exception e) {
        Log.v(TAG, "nfcInitFailure");
    }

    @Override
    public void energyHarvestingVccIsOn(boolean on) {

    }

    @Override
    public void energyHarvestingVccIsOff(boolean off) {

    }

    @Override
    public void readWriteRawDataCompleted(UpdateNFCMemoryResponse response) {

    }

    @Override
    public void writeDataFailed(UpdateNFCMemoryResponse response) {

    }

    @Override
    public void readMemorySuccessful(UpdateNFCMemoryResponse response) {

    }

    @Override
    public void remoteTurnOnCompleted() {

    }

    @Override
    public void remoteTurnOnDisabled() {

    }

    /**
     * Mailbox enabling leads to one of two places depending on the step: the boot check on the
     * first pass, or the size message after the bootloader wait. A disabled mailbox is always an
     * error.
     */
    @Override
    public void onMailBoxStateChanged(boolean enabled) {
        Log.v(TAG, "onMailBoxStateChanged");
        if (enabled) {
            if (mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX) {
                mState = WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT;
                nextTask();
            } else if (mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN) {
                mState = WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE;
                writeFirmware();
            }
        } else {
            showError();
        }
    }

    /**
     * During the transfer, each write is followed by a check that the device has taken the mailbox
     * data. In the message steps, the write is followed by reading the reply.
     */
    @Override
    public void writeMailBoxCompleted() {
        Log.v(TAG, "BEANS writeMailBoxCompleted for state " + mState);


        if(mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE || mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE || mState == WRITE_FIRMWARE_STATES.SEND_CRC || mState == WRITE_FIRMWARE_STATES.SEND_DONE) {
            Log.v(TAG, "BEANS going to CHECK_MAILBOX_DATA_CONSUMED");
            new TagActionTask(Action.CHECK_MAILBOX_DATA_CONSUMED, mNfcTag, this).execute();
        } else {
            new TagActionTask(Action.READ_DATA, mNfcTag, this).execute();
        }
    }

    /**
     * Handles the result of every read or consumed-check and moves the state machine one step on.
     */
    @Override
    public void readMailBoxCompleted(String data) {
        Log.v(TAG, "Mailbox has been read for state " + mState);
        if(data != null) {
            Log.v(TAG, "data: " + data);
        }

        if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            // A null read or a reply without the boot marker leads to the message 00/03 path.
            if (data != null && data.contains(OS_BOOT)) {
                mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN;
            } else {
                mState = WRITE_FIRMWARE_STATES.SEND_MESSAGE_00;
            }
            nextTask();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_00) {
            // A short reply is an error code; a full one must name the firmware's product.
            if (data == null || data.length() < 12 || !new Message00Parser(data).getProductName().equals(mFirmwareUpdater.getMetaData().getProductName())) {
                showError();
                return;
            }
            Log.v(TAG, "message 00 all good");
            mStartUpdate.setText(R.string.product_name_matches);
            mState = WRITE_FIRMWARE_STATES.SEND_MESSAGE_03;
            nextTask();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_03) {
            // Any error value other than 0 in the message 03 reply stops the update.
            Message03Parser m = new Message03Parser(data);
            if (m.getError() == 0) {
                Log.v(TAG, "message 03 all good");
                mStartUpdate.setText(R.string.waiting_for_restart);
                mState = WRITE_FIRMWARE_STATES.WAIT_FOR_BOOTLOADER;
                // Gives the device 5 seconds to restart before the mailbox is enabled again. The
                // task cancels its own Timer so the timer thread ends after this single run.
                mBootloaderTimer = new Timer();

                mBootloaderTimerTask = new TimerTask() {
                    public void run() {
                        mBootloaderTimer.cancel();
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN;
                                nextTask();
                            }
                        });
                    }
                };
                mBootloaderTimer.schedule(mBootloaderTimerTask, 5000L);
            } else {
                showError();
            }
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE) {
            mStartUpdate.setText(R.string.beginning_update);
            mState = WRITE_FIRMWARE_STATES.SEND_FIRMWARE;
            writeFirmware();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE) {
            Log.v(TAG, "cancelling time");
            // The chunk was taken, so its timeout is cancelled before writeFirmware schedules the
            // next one.
            mTimeOutTimer.cancel();

            mState = WRITE_FIRMWARE_STATES.SEND_FIRMWARE;
            // mPosition has already moved past the sent chunk. With 3 chunks, the first
            // acknowledgement shows block 1 of 3.
            mStartUpdate.setText(String.format(getResources().getString(R.string.sending_block), Integer.valueOf(mPosition / mChunkSize), Integer.valueOf(mNumberOfChunks)));
            Log.v(TAG, "Beans Progress" + mPosition * 100 / (mFirmware.length));
            // The percentage is based on the padded length, not the 0xe000 buffer. With 3 chunks,
            // the first acknowledgement gives 128 * 100 / 384 = 33, and the last gives 100.
            mFirmwareProgressBar.setProgress(mPosition * 100 / (mNumberOfChunks * mChunkSize));
            writeFirmware();
        } else if(mState == WRITE_FIRMWARE_STATES.SEND_CRC) {
            Log.v(TAG, "BEANS CRC SENT");
            mState = WRITE_FIRMWARE_STATES.SEND_DONE;
            // The done marker is the 8-byte header alone, with no payload.
            new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, this.OS_DONE.getBytes(), this).execute();
        } else if(mState == WRITE_FIRMWARE_STATES.SEND_DONE) {
            Log.v(TAG, "BEANS DONE SENT");
            mStartUpdate.setText(R.string.completed_firmware_update);

            mFirmwareProgressBar.setVisibility(View.GONE);
            mCompleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void actionFailed(Action action) {
        Log.v(TAG, "actionFailed: " + mState);
        // A failed read here is not treated as an error. It leads to the message 00/03 path, while
        // a read showing the boot marker skips straight to ENABLE_MAILBOX_AGAIN.
        if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            mState = WRITE_FIRMWARE_STATES.SEND_MESSAGE_00;
            nextTask();
        } else {
            showError();
        }
    }

    @Override
    public void ndefRecordUpdateSuccessful() {

    }

    @Override
    public void ndefRecordUpdateFailed() {

    }

    /**
     * Passes the current state as the format argument, so the dialog names the step that failed.
     */
    private void showError() {
        showError(String.format(getResources().getString(R.string.firmware_update_error), mState));
    }

    /**
     * Only the first call shows a dialog. mFailed is never cleared, so later failures in this
     * fragment stay silent.
     */
    private void showError(String message) {
        if (!mFailed) {
            mFailed = true;
            DialogHelpers
                    .showDialogWithPositiveListener(getContext(), R.string.DialogError, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the shared tag before leaving. The tag observer ignores null,
                            // so clearing it does not start a new run.
                            model.putTag(null);
                            NavHostFragment.findNavController(WriteFirmwareFragment.this).navigateUp();
                        }
                    });
        }
    }
}
