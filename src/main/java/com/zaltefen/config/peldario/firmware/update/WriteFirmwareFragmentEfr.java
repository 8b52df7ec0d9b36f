/*
 * Runs a firmware update over NFC through a tag's mailbox as a state machine: each step starts one
 * TagActionTask, and the callback for its result moves mState on and starts the next step. When a
 * tag arrives, the mailbox is enabled and read to see whether the device already answers "BOOT".
 * If that read fails, message 00 checks the product name, message 03 is sent, and after five
 * seconds the mailbox is enabled again. The firmware, padded into equal chunks, then goes out as a
 * size message, one data packet per reply, a CRC and two done messages, with progress shown in the
 * views. Timers supply the delays and a per-packet timeout, and showError ends the flow with a
 * single dialog.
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

public class WriteFirmwareFragmentEfr extends Fragment implements TagActionCallback {
    private static final String TAG = "NFC";
    private TextView mStartUpdate;
    private ProgressBar mFirmwareProgressBar;
    private FirmwareUpdater mFirmwareUpdater;
    private ST25DVTag mNfcTag;
    private Button mCompleteButton;
    /**
     * After the observer runs, this holds the image padded to a chunk multiple, copied into a
     * zero-filled array of firmwareSize + excludeSize bytes. Packets read only the first
     * mChunkSize * mNumberOfChunks bytes, but the CRC covers the whole array.
     */
    private byte[] mFirmware;
    private TimerTask mTimerTaskObj;
    private TimerTask mBootloaderTimerTask;
    private TimerTask mFlashEraseTimerTask;
    private Timer mTimeOutTimer;
    private Timer mBootloaderTimer;
    private Timer mFlashEraseTimer;
    /**
     * Set by the first showError and never cleared in this class, so any later error in the same
     * view shows no second dialog.
     */
    private boolean mFailed;
    /**
     * ASCII prefixes of the mailbox messages. Each char is one byte, so String.length() serves as
     * the byte count when packets are built. OS_BOOT is the text a CHECK_FOR_BOOT reply must
     * contain to skip messages 00 and 03.
     */
    private final String OS_SIZE = "OS: Size = ";
    private final String OS_DATA = "OS: Data = ";
    private final String OS_CRC = "OS: CRC = ";
    private final String OS_DONE = "OS: Done";
    private final String OS_BOOT = "BOOT";
    private int mChunkSize = 0;
    private int mNumberOfChunks;
    /**
     * Byte offset of the next chunk. writeFirmware adds mChunkSize after every send, including the
     * CRC send.
     */
    private int mPosition;
    /**
     * Counts data packets sent and is used only for pacing: 2 s before the first packet and 400 ms
     * before every 64th.
     */
    int blockCounter = 0;
    SharedFirmwareUpdateViewModel model;

    private WRITE_FIRMWARE_STATES mState = WRITE_FIRMWARE_STATES.PENDING_START;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_write_firmware, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset for each new view, because the tag observer starts the update only from
        // PENDING_START.
        mState = WRITE_FIRMWARE_STATES.PENDING_START;
        mStartUpdate = view.findViewById(R.id.start_update);
        mFirmwareProgressBar = view.findViewById(R.id.firmwareUpdateProgressBar);
        mCompleteButton = view.findViewById(R.id.completeButton);
        mCompleteButton.setVisibility(View.GONE);
        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only after CHECK_CONSUMED, when the button is made visible.
                getActivity().finish();
            }
        });

        mFirmwareProgressBar.setProgress(0);

        // Scoped to the activity, so every user of this activity's provider shares the same
        // updater and tag.
        model = new ViewModelProvider(requireActivity()).get(SharedFirmwareUpdateViewModel.class);

        model.getFirmwareUpdater().observe(getViewLifecycleOwner(), firmwareUpdater -> {
            mFirmwareUpdater = firmwareUpdater;
            mFirmware = mFirmwareUpdater.getFirmware().getRawFirmwareData();

            mChunkSize = mFirmwareUpdater.getWriteOptions().getChunkSize();
            mNumberOfChunks = mFirmware.length / mChunkSize;

            // For 1000 bytes and a chunk size of 64, 1000 % 64 is 40, so the loop stops at 24
            // padding bytes, giving 1024 bytes and 16 chunks. An exact multiple needs no padding.
            int paddingSize = 0;

            // pad to a multiple of the chunk size
            while (0 != (paddingSize + mFirmware.length) % mChunkSize) {
                paddingSize++;
            }

            ByteBuffer buffer = ByteBuffer.allocate(mFirmware.length + paddingSize);
            buffer.put(mFirmware);

            while (paddingSize > 0) {
                buffer.put((byte) 0);
                paddingSize--;
            }

            mFirmware = buffer.array();

            // Recounted after padding so that a final partial chunk is included; the count from
            // before padding is replaced.
            mNumberOfChunks = mFirmware.length / mChunkSize;

            // The image is copied into a larger zero-filled array sized from the write options.
            // Bytes past the padded image are never sent and only feed calcCrc.
            ByteBuffer crcBytes = ByteBuffer.allocate(mFirmwareUpdater.getWriteOptions().getFirmwareSize() + mFirmwareUpdater.getWriteOptions().getExcludeSize());
            crcBytes.put(mFirmware);

            mFirmware = crcBytes.array();

        });

        model.getNfcTag().observe(getViewLifecycleOwner(), tag -> {
            if (tag != null) {
                mNfcTag = tag;

                // Later tag emissions only replace mNfcTag, so the next task uses the newest tag.
                // The null that showError posts is ignored.
                if (mState == WRITE_FIRMWARE_STATES.PENDING_START) {
                    mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX;
                    mStartUpdate.setText(R.string.starting_firmware_update);
                    startUpdateProcess();
                }
            }
        });
    }

    /**
     * Sends the next mailbox message for SEND_FIRMWARE_SIZE or SEND_FIRMWARE and does nothing in
     * any other state. readMailBoxCompleted calls it again after each reply, so packets go out one
     * after another.
     */
    private void writeFirmware() {
        if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE) {
            // 11 prefix bytes plus a 2-byte big-endian short make 13 bytes. Only the low 16 bits
            // of the chunk count are sent.
            ByteBuffer buffer = ByteBuffer.allocate(13);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put(OS_SIZE.getBytes());
            buffer.putShort((short) mNumberOfChunks);
            new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, buffer.array(), this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE) {
            Log.v(TAG, "SEND_FIRMWARE");

            Log.v(TAG, String.format("BEANS pos: %d, remaining: %d chunkSize: %d", mPosition, mFirmware.length - mPosition, mChunkSize));


            // Once every chunk is out (for example mPosition 1024 with 16 chunks of 64), the CRC
            // is sent instead. The state switches first so that its reply lands in the SEND_CRC
            // branch.
            if (mPosition >= mChunkSize * mNumberOfChunks) {
                Log.v(TAG, "BEANS going to send CRC");
                mState = WRITE_FIRMWARE_STATES.SEND_CRC;
                // A 10-byte prefix plus 4 bytes; the long checksum is narrowed to its low 32 bits,
                // big-endian.
                ByteBuffer buffer = ByteBuffer.allocate(OS_CRC.length() + 4);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.put(OS_CRC.getBytes());

                long checksum = FirmwareUpdater.calcCrc(ByteBuffer.wrap(mFirmware), mFirmwareUpdater.getWriteOptions().getExcludeSize());

                buffer.putInt((int) checksum);
                new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, buffer.array(), this).execute();
            } else {
                Log.v(TAG, "creating new timer");

                // Layout is the OS_DATA prefix followed by mChunkSize firmware bytes taken from
                // mPosition.
                byte[] dataPacket = new byte[mChunkSize + OS_DATA.length()];
                System.arraycopy(OS_DATA.getBytes(), 0, dataPacket, 0, OS_DATA.length());
                System.arraycopy(mFirmware, mPosition, dataPacket, OS_DATA.length(), mChunkSize);

                // The previous packet's timeout is stopped, so only the current packet can trigger
                // it.
                if (mTimeOutTimer != null) {
                    mTimeOutTimer.cancel();
                    mTimerTaskObj.cancel();
                }

                mTimeOutTimer = new Timer();

                mTimerTaskObj = new TimerTask() {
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

                // If no reply cancels this timer within 5 s, the error dialog is shown on the UI
                // thread, unless the fragment is detached.
                mTimeOutTimer.schedule(mTimerTaskObj, 5 * 1000);

                try {
                    // These sleeps block whichever thread calls writeFirmware. At blockCounter 0
                    // the pause is 2000 ms; at 64, 128 and so on it is 400 ms.
                    if (blockCounter == 0) {
                        Thread.sleep(2000);
                    } else if ((blockCounter & 63) == 0) {
                        Thread.sleep(400);
                    }
                    blockCounter++;
                } catch (InterruptedException e) {
                    // An interrupt during the pause aborts the send with an unchecked exception.
                    throw new RuntimeException(e);
                }
                new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, dataPacket, this).execute();
            }

            // This also runs after the CRC branch, leaving mPosition past the padded image.
            mPosition += mChunkSize;
        }
    }

    /**
     * Starts the step for each state that needs no firmware data; any other state does nothing
     * here.
     */
    public void nextTask() {
        if (mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX || mState == WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN) {
            enableMailbox();
        } else if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            Log.v(TAG, "starting task CHECK_FOR_BOOT");
            // A successful read is handled in readMailBoxCompleted; actionFailed turns a failure
            // in this state into message 00.
            new TagActionTask(Action.READ_DATA_FAST, mNfcTag, this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_00) {
            Log.v(TAG, "starting task SEND_MESSAGE_00");
            // These states are outside the streaming set in writeMailBoxCompleted, so each write
            // there is followed by a READ_DATA for the reply.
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

    private void startUpdateProcess() {
        Log.v(TAG, "LETS GO");
        // Sets the state itself, so the update also begins correctly when called from elsewhere.
        mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX;
        nextTask();
    }

    @Override
    public void onMailBoxStateChanged(boolean isEnabled) {
        Log.v(TAG, "onMailBoxStateChanged");

        // The mailbox is enabled twice: first before the boot check, then before the size message.
        // An enable in any other state is ignored, and a disabled mailbox ends the update with an
        // error.
        if (isEnabled) {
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

    @Override
    public void writeMailBoxCompleted() {
        Log.v(TAG, "BEANS writeMailBoxCompleted for state " + mState);

        // While firmware is streaming, the code asks whether the tag consumed the last write
        // rather than reading a reply.
        if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE || mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE || mState == WRITE_FIRMWARE_STATES.SEND_CRC || mState == WRITE_FIRMWARE_STATES.SEND_DONE || mState == WRITE_FIRMWARE_STATES.CHECK_CONSUMED) {
            Log.v(TAG, "BEANS going to CHECK_MAILBOX_DATA_CONSUMED");
            new TagActionTask(Action.CHECK_MAILBOX_DATA_CONSUMED, mNfcTag, this).execute();
        } else {
            new TagActionTask(Action.READ_DATA, mNfcTag, this).execute();
        }
    }

    @Override
    public void readMailBoxCompleted(String data) {
        // Trimmed only when non-empty; a null reply stays null for the checks below.
        if (data != null && data.length() > 0) {
            data = data.trim();
        }

        Log.v(TAG, "Mailbox has been read for state " + mState);

        if (data != null) {
            Log.v(TAG, "data: " + data);
        }

        if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            if (data != null && data.contains(OS_BOOT)) {
                mState = WRITE_FIRMWARE_STATES.ENABLE_MAILBOX_AGAIN;
                nextTask();
            } else {
                // The message is filled with the label "Sam:" and the reply that lacked OS_BOOT.
                showError(String.format(getResources().getString(R.string.firmware_update_dont_match), "Sam:", data));
            }
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_00) {
            // A short reply is an error code; a full one must name the firmware's product.
            if (data == null || data.length() < 12 || !new Message00Parser(data).getProductName().equals(mFirmwareUpdater.getMetaData().getProductName())) {
                showError();
                return;
            }
            Log.v(TAG, "message 00 all good");

            //Next step is message 03
            mStartUpdate.setText(R.string.product_name_matches);

            mState = WRITE_FIRMWARE_STATES.SEND_MESSAGE_03;
            nextTask();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_MESSAGE_03) {
            Message03Parser parsed = new Message03Parser(data);
            // An error value of 0 means message 03 was accepted; anything else ends the update.
            if (parsed.getError() == 0) {
                Log.v(TAG, "message 03 all good");

                mStartUpdate.setText(R.string.waiting_for_restart);

                //Give the beacon some time to reset...
                mState = WRITE_FIRMWARE_STATES.WAIT_FOR_BOOTLOADER;
                // One-shot timer that waits 5 s before enabling the mailbox again.
                mBootloaderTimer = new Timer();

                mBootloaderTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Each timer cancels itself after its single run so its thread ends. A
                        // null activity means the fragment is detached, and the step is dropped.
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

                mBootloaderTimer.schedule(mBootloaderTimerTask, 5000);
            } else {
                showError();
            }
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE_SIZE) {
            // The size message has been consumed; the first data packet waits 500 ms.
            mStartUpdate.setText(R.string.beginning_update);
            //Give the flash a little time to erase..
            mFlashEraseTimer = new Timer();

            mFlashEraseTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mFlashEraseTimer.cancel();
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mState = WRITE_FIRMWARE_STATES.SEND_FIRMWARE;
                            writeFirmware();
                        }
                    });
                }
            };

            mFlashEraseTimer.schedule(mFlashEraseTimerTask, 500);
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_FIRMWARE) {
            Log.v(TAG, "cancelling time");
            // Stops the timeout for the packet that just finished before the next one is sent; the
            // state stays SEND_FIRMWARE.
            mTimeOutTimer.cancel();
            mState = WRITE_FIRMWARE_STATES.SEND_FIRMWARE;
            // After the first packet's reply, mPosition is 64 with chunk 64, so the text shows
            // block 1 of 16.
            mStartUpdate.setText(String.format(getResources().getString(R.string.sending_block), (mPosition / mChunkSize), mNumberOfChunks));
            Log.v(TAG, "Beans Progress" + (mPosition * 100) / mFirmware.length);
            // Measured over the padded part only: 64 * 100 / 1024 gives 6 percent.
            mFirmwareProgressBar.setProgress((mPosition * 100) / (mChunkSize * mNumberOfChunks));
            writeFirmware();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_CRC) {
            Log.v(TAG, "BEANS CRC SENT");
            mState = WRITE_FIRMWARE_STATES.SEND_DONE;
            // A 400 ms pause comes between the CRC and the first done message.
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, OS_DONE.getBytes(), this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.SEND_DONE) {
            Log.v(TAG, "BEANS DONE SENT");
            mState = WRITE_FIRMWARE_STATES.CHECK_CONSUMED;
            // OS_DONE is sent a second time; only the reply to this write completes the update.
            new TagActionTask(Action.WRITE_DATA_FAST, mNfcTag, OS_DONE.getBytes(), this).execute();
        } else if (mState == WRITE_FIRMWARE_STATES.CHECK_CONSUMED) {
            Log.v(TAG, "BEANS CHECK_CONSUMED SENT");

            mStartUpdate.setText(R.string.completed_firmware_update);

            mFirmwareProgressBar.setVisibility(View.GONE);
            mCompleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending timeout or delay so no step fires after the view is gone.
        if (mTimeOutTimer != null) {
            mTimeOutTimer.cancel();
        }
        if (mBootloaderTimer != null) {
            mBootloaderTimer.cancel();
        }
        if (mFlashEraseTimer != null) {
            mFlashEraseTimer.cancel();
        }
    }

    private void showError() {
        // The message includes the name of the state where the failure happened.
        showError(String.format(getResources().getString(R.string.firmware_update_error), mState));
    }

    private void showError(String message) {
        if (!mFailed) {
            mFailed = true;

            // Confirming the dialog clears the shared tag and navigates back.
            DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.putTag(null);
                    NavHostFragment.findNavController(WriteFirmwareFragmentEfr.this)
                            .navigateUp();
                }
            });
        }
    }

    /**
     * These remaining TagActionCallback methods have empty bodies and take no part in this flow.
     */
    @Override
    public void ndefRecordUpdateSuccessful() {

    }

    @Override
    public void ndefRecordUpdateFailed() {

    }

    @Override
    public void writeDataFailed(UpdateNFCMemoryResponse updateNFCMemoryResponse) {

    }

    @Override
    public void readWriteRawDataCompleted(UpdateNFCMemoryResponse updateNFCMemoryResponse) {

    }

    @Override
    public void energyHarvestingVccIsOn(boolean isOn) {

    }

    @Override
    public void energyHarvestingVccIsOff(boolean isOff) {

    }

    @Override
    public void remoteTurnOnDisabled() {

    }

    @Override
    public void remoteTurnOnCompleted() {

    }

    @Override
    public void tagNotPresent() {
        // Only logged; the state is unchanged, so during SEND_FIRMWARE only the 5 s timeout
        // reports the failure.
        Log.v(TAG, "tagNotPresent");
    }

    @Override
    public void nfcInitFailure(Exception e) {
        Log.v(TAG, "nfcInitFailure");
    }

    @Override
    public void readMemorySuccessful(UpdateNFCMemoryResponse updateNFCMemoryResponse) {

    }

    @Override
    public void actionFailed(Action action) {
        //IF this is the first check, the beacon might not be in bootloader mode, so send message 00
        Log.v(TAG, "actionFailed: " + mState);

        // A failed boot check falls back to the product check; a failure in any other state ends
        // with the error dialog.
        if (mState == WRITE_FIRMWARE_STATES.CHECK_FOR_BOOT) {
            //Next step is message 00
            mState = WRITE_FIRMWARE_STATES.SEND_MESSAGE_00;

            nextTask();
        } else {
            showError();
        }
    }

    /**
     * In order of a full run: the boot check, optional messages 00 and 03 with a bootloader wait,
     * the second mailbox enable, then size, data, CRC and two done messages.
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
        CHECK_CONSUMED,
    }
}
