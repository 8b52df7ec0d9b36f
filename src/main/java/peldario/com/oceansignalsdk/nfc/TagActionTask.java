/*
 * Runs one NFC operation on an ST25DV tag on the AsyncTask worker thread and reports the result
 * through TagActionCallback on the main thread. doInBackground picks a routine for the Action and
 * calls it again while it returns TRY_AGAIN (and, for chunked writes, MORE), up to a per-action
 * cap. It then reduces the final TaskState to an ActionStatus, and onPostExecute turns that into
 * the matching callback. Mailbox transfers share mutable state: mBuffer holds the zero-padded
 * outgoing bytes or the received payload, and mOffset tracks progress. A chunked write therefore
 * runs sendChainedData, then checkCrc, then sendAck, while a chunked read runs readChainedData,
 * then sendCrc, then checkAck. Other routines read or write tag memory directly, after presenting
 * a password where they write, or poll Vcc and drive the GPO, with checkError deciding which
 * library exceptions are retried.
 */
package peldario.com.oceansignalsdk.nfc;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.helpers.UrlCreator;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;

import android.os.AsyncTask;
import android.util.Log;

import com.st.st25sdk.Crc;
import com.st.st25sdk.Helper;
import com.st.st25sdk.STException;
import com.st.st25sdk.STLog;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Takes no parameters and publishes no progress; the ActionStatus returned by doInBackground is
 * what onPostExecute receives on the main thread.
 */
public class TagActionTask extends AsyncTask<Void, Void, ActionStatus> {
    private static final String TAG = "NFC";
    private final Action mAction;
    private final ST25DVTag mNfcTag;
    private final TagActionCallback mCallback;
    /**
     * The caller's payload exactly as given; writeDataFast, updateNdef and readNdefMemory use it
     * without the padding that init applies to mBuffer.
     */
    private byte[] mData;
    /**
     * Working buffer shared by the mailbox steps. After init it is mData zero-padded to a multiple
     * of 4, which sendChainedData cuts into chunks and computeCrc checksums. readChainedData and
     * readDataFast replace it with the received payload, and onPostExecute turns it into the
     * string passed to readMailBoxCompleted.
     */
    private byte[] mBuffer;
    /**
     * Bytes from the last READ_NDEF_MEMORY read, also handed to the response as its result.
     */
    private byte[] mReadBytes;

    /**
     * Byte position in mBuffer reached by the chained transfer. It only advances after a chunk is
     * written or a payload is stored, so a retried call repeats the same step. It is never reset,
     * so one instance serves a single run.
     */
    private int mOffset;
    /**
     * Pause in milliseconds after mailbox commands and between polls of an empty mailbox.
     */
    private static final int THREAD_SLEEP_TIME = 5;
    /**
     * Retry cap for most actions. The counter is checked after each failed retry, so a routine
     * that keeps returning TRY_AGAIN is called up to 10 times (the first call plus 9 in the loop)
     * before it is forced to ERROR.
     */
    private static final int RETRY_COUNT = 8;
    /**
     * Length of the header written by sendChainedHeader, bytes 0 to 12; a chained message is this
     * header followed by one payload chunk.
     */
    private final int CHAINED_HEADER_SIZE = 13;
    /**
     * Header used by sendAck and sendCrc: type, flag, two zero bytes and a length byte.
     */
    private final int SIMPLE_HEADER_SIZE = 5;
    /**
     * Values for header byte 1; the OK and ERROR values below go in byte 2 of an acknowledgement.
     */
    private final int FAST_TRANSFER_COMMAND = 0;
    private final int FAST_TRANSFER_ANSWER = 1;
    private final int FAST_TRANSFER_ACK = 2;
    private final int FAST_TRANSFER_OK = 0;
    private final int FAST_TRANSFER_ERROR = 1;
    /**
     * Largest payload chunk per chained write. init replaces this default with the reader's
     * transmit limit minus 17 (13 header bytes, then 3 and 1 more), so a limit of 256 gives 239.
     */
    private int mMaxPayloadSizeTx = 220;
    /**
     * Largest chunk that readMessage requests per mailbox read; init replaces this default with
     * the reader's receive limit.
     */
    private int mMaxPayloadSizeRx = 32;

    /**
     * Cap for the CHECK_MAILBOX_DATA_CONSUMED loop.
     */
    private static final int RETRY_COUNT_BLIND_READ = 1000;
    /**
     * Cap for WRITE_DATA_FAST, allowing up to 6 calls of writeDataFast in all.
     */
    private static final int RETRY_COUNT_FAST_WRITE = 4;


    /**
     * Function type placed in byte 0 of chained write headers and of the closing acknowledgement.
     */
    public static final int FAST_BASIC_TRANSFER_FUNCTION = 3;
    NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper;
    /**
     * Result carrier handed back through readMemorySuccessful, writeDataFailed or
     * readWriteRawDataCompleted; only the READ_NDEF_MEMORY and WRITE_READ_NDEF_MEMORY constructors
     * set it.
     */
    private UpdateNFCMemoryResponse mUpdateNFCMemoryResponse;

    /**
     * Used for WRITE_READ_NDEF_MEMORY, which fills mUpdateNFCMemoryResponse. init is not called,
     * so the payload limits stay at their defaults.
     */
    public TagActionTask(Action action, ST25DVTag nfcTag, NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper, UpdateNFCMemoryResponse response, TagActionCallback callback) {
        mAction = action;
        mNfcTag = nfcTag;
        mCallback = callback;
        mNfcMemoryUpdaterHelper = nfcMemoryUpdaterHelper;
        mUpdateNFCMemoryResponse = response;
    }

    /**
     * Leaves mData and mBuffer null and skips init, so the payload limits keep their defaults;
     * this suits actions that send no payload.
     */
    public TagActionTask(Action action, ST25DVTag nfcTag, TagActionCallback callback) {
        mAction = action;
        mNfcTag = nfcTag;
        mCallback = callback;
    }

    /**
     * init pads the payload into mBuffer and reads the reader's size limits. If that query throws,
     * nfcInitFailure is called from inside the constructor, and the task can still be executed
     * with the default limits.
     */
    public TagActionTask(Action action, ST25DVTag nfcTag, byte[] data, TagActionCallback callback) {
        mAction = action;
        mNfcTag = nfcTag;
        mCallback = callback;
        mData = data;
        init(data, nfcTag);
    }

    /**
     * Used for READ_NDEF_MEMORY: the read request in data, and the response that the read fills.
     */
    public TagActionTask(Action action, ST25DVTag nfcTag, byte[] data, UpdateNFCMemoryResponse response, TagActionCallback callback) {
        this(action, nfcTag, data, callback);
        mUpdateNFCMemoryResponse = response;
    }

    /**
     * Rounds the payload length up to a multiple of 4 and zero-fills the tail: 10 bytes become 12
     * with two trailing zeros, while 8 bytes stay 8. A null payload leaves mBuffer null.
     */
    private void init(byte[] data, ST25DVTag nfcTag) {
        if (data != null) {
            mBuffer = data;
            int size;
            if (data.length % 4 != 0) {
                size = ((data.length / 4) + 1) * 4;
            } else {
                size = data.length;
            }
            mBuffer = new byte[size];
            Arrays.fill(mBuffer, (byte) 0);
            System.arraycopy(data, 0, mBuffer, 0, data.length);
        }

        // The transmit limit is set before the receive limit. If only the receive query throws,
        // the new transmit limit is kept and the receive limit stays at 32.
        try {
            mMaxPayloadSizeTx = nfcTag.getReaderInterface().getMaxTransmitLengthInBytes() - CHAINED_HEADER_SIZE - 3 - 1;
            mMaxPayloadSizeRx = nfcTag.getReaderInterface().getMaxReceiveLengthInBytes();
        } catch (Exception e) {
            mCallback.nfcInitFailure(e);
        }
    }

    /**
     * Every retry loop has the same shape. The first call is not counted, each later TRY_AGAIN
     * increments the counter, and once the counter has reached the cap the state is forced to
     * ERROR to end the loop. Any final state other than OK becomes ACTION_FAILED.
     */
    @Override
    protected ActionStatus doInBackground(Void... voids) {
        ActionStatus actionStatus;
        TaskState taskState;
        int i;
        switch (mAction) {
            case ENABLE_MAILBOX:
                Log.v(TAG, "beginning task ENABLE_MAILBOX");
                taskState = enableMailbox();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = enableMailbox();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "enableMailbox failed, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                actionStatus = taskState == TaskState.OK ? ActionStatus.ACTION_SUCCESSFUL : ActionStatus.ACTION_FAILED;
                break;
            case DISABLE_MAILBOX:
                taskState = disableMailbox();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = disableMailbox();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "enableMailbox failed, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                actionStatus = taskState == TaskState.OK ? ActionStatus.ACTION_SUCCESSFUL : ActionStatus.ACTION_FAILED;
                break;
            case WRITE_DATA:
                Log.v(TAG, "beginning task WRITE_DATA");
                Log.v(TAG, "beginning task sendChainedData");
                taskState = sendChainedData();
                i = 0;
                // MORE means a chunk went out and more remain. It loops without touching the
                // counter, so TRY_AGAIN results from all chunks of one transfer draw on the same
                // count of retries.
                while (taskState == TaskState.TRY_AGAIN || taskState == TaskState.MORE) {
                    taskState = sendChainedData();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "sendChainedData failed, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                // Only after the last chunk is the tag's CRC reply checked against mBuffer, and
                // only then is the final OK acknowledgement sent. A CRC mismatch is ERROR and is
                // not retried.
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "beginning task checkCrc");
                    taskState = checkCrc();
                    int i2 = 0;
                    while (taskState == TaskState.TRY_AGAIN) {
                        taskState = checkCrc();
                        if (taskState == TaskState.TRY_AGAIN) {
                            Log.v(TAG, "checkCrc failed, retry");
                            if (i2 >= RETRY_COUNT) {
                                taskState = TaskState.ERROR;
                            }
                            i2 = i2 + 1;
                        }
                    }
                    if (taskState == TaskState.OK) {
                        // The acknowledgement reports success under FAST_BASIC_TRANSFER_FUNCTION;
                        // sendAck returns TRY_AGAIN while an RF message is still waiting in the
                        // mailbox.
                        taskState = sendAck(true, (byte) FAST_BASIC_TRANSFER_FUNCTION);
                        i2 = 0;
                        while (taskState == TaskState.TRY_AGAIN) {
                            taskState = sendAck(true, (byte) FAST_BASIC_TRANSFER_FUNCTION);
                            if (taskState == TaskState.TRY_AGAIN) {
                                Log.v(TAG, "sendAck failed, retry");
                                if (i2 >= RETRY_COUNT) {
                                    taskState = TaskState.ERROR;
                                }
                                i2 += 1;
                            }
                        }
                        if (taskState == TaskState.OK) {
                            Log.v(TAG, "write completed");
                            actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                            break;
                        } else {
                            Log.v(TAG, "sendAck failed");
                            actionStatus = ActionStatus.ACTION_FAILED;
                            break;
                        }
                    } else {
                        Log.v(TAG, "checkCrc failed");
                        actionStatus = ActionStatus.ACTION_FAILED;
                        break;
                    }
                }
                // Reached only when sendChainedData did not end in OK, because every inner branch
                // breaks before this point.
                Log.v(TAG, "sendChainedData failed");
                actionStatus = ActionStatus.ACTION_FAILED;
                break;
            case READ_DATA:
                Log.v(TAG, ">>readChainedData");
                taskState = readChainedData();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = readChainedData();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "readChainedData failed, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    // Answers the received payload with its CRC, using type byte 10 rather than
                    // the write type, then waits for the tag's acknowledgement.
                    taskState = sendCrc((byte) 10);
                    int i3 = 0;
                    while (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, ">>readChainedData >> TRY_AGAIN");
                        taskState = sendCrc((byte) 10);
                        if (taskState == TaskState.TRY_AGAIN) {
                            Log.v(TAG, "sendCrc failed, retry");
                            if (i3 >= RETRY_COUNT) {
                                Log.v(TAG, ">>readChainedData >> ERROR");
                                taskState = TaskState.ERROR;
                            }
                            i3 = i3 + 1;
                        }
                    }
                    if (taskState == TaskState.OK) {
                        Log.v(TAG, ">>checkAck");
                        taskState = checkAck();
                        i = 0;
                        while (taskState == TaskState.TRY_AGAIN) {
                            Log.v(TAG, ">>checkAck >> TRY_AGAIN");
                            taskState = checkAck();
                            if (taskState == TaskState.TRY_AGAIN) {
                                Log.v(TAG, "checkAck failed, retry");
                                if (i >= RETRY_COUNT) {
                                    Log.v(TAG, ">>checkAck >> ERROR");
                                    taskState = TaskState.ERROR;
                                }
                                i = i + 1;
                            }
                        }
                        if (taskState == TaskState.OK) {
                            actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                            break;
                        } else {
                            Log.v(TAG, "checkAck failed");
                            actionStatus = ActionStatus.ACTION_FAILED;
                            break;
                        }
                    } else {
                        Log.v(TAG, "sendCRC failed");
                        actionStatus = ActionStatus.ACTION_FAILED;
                        break;
                    }
                }
                Log.v(TAG, "readChainedData failed");
                actionStatus = ActionStatus.ACTION_FAILED;
                break;
            // The whole mData goes out in one mailbox write, with no chunking, header or CRC
            // exchange.
            case WRITE_DATA_FAST:
                Log.v(TAG, "beginning task WRITE_DATA_FAST");
                Log.v(TAG, "beginning task writeDataFast");
                taskState = writeDataFast();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN|| taskState == TaskState.MORE) {
                    taskState = writeDataFast();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "writeDataFast failed, retry");
                        if (i >= RETRY_COUNT_FAST_WRITE) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "writeDataFast failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            // hasMailboxDataBeenConsumed returns OK after a 5 ms pause, so this action succeeds
            // after that wait.
            case CHECK_MAILBOX_DATA_CONSUMED:
                taskState = hasMailboxDataBeenConsumed();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = hasMailboxDataBeenConsumed();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "hasMailboxDataBeenConsumed failed, retry");
                        if (i >= RETRY_COUNT_BLIND_READ) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "hasMailboxDataBeenConsumed success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "hasMailboxDataBeenConsumed failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            // Polls for a host message, with a 5 ms pause after each empty poll and at most 10
            // polls, then reads it with no CRC exchange.
            case READ_DATA_FAST:
                taskState = readDataFast();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = readDataFast();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "readDataFast failed, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "readDataFast success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "readDataFast failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            // GPO commands run once with no retry loop, and any exception becomes a failure.
            case ENABLE_REMOTE_POWER_ON:
                Log.v(TAG, "beginning task REMOTE_POWER_ON");
                taskState = manageGPO(ST25DVTag.GpoCommand.SET);
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "REMOTE_POWER_ON success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "REMOTE_POWER_ON failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            case DISABLE_REMOTE_POWER_ON:
                Log.v(TAG, "beginning task DISABLE_REMOTE_TURN_ON");
                taskState = manageGPO(ST25DVTag.GpoCommand.RESET);
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "DISABLE_REMOTE_TURN_ON success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "DISABLE_REMOTE_TURN_ON failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }

            // Polls Vcc with 100 ms between tries. The cap RETRY_COUNT * 2 + 4 = 20 allows up to
            // 22 checks, about 2.1 s of waiting, before giving up.
            case IS_ENERGY_HARVESTING_ON:
                Log.v(TAG, "beginning task READ_ENERGY_HARVESTING");
                taskState = IsEnergyHarvestingOn();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    sleep(100);
                    taskState = IsEnergyHarvestingOn();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "READ_ENERGY_HARVESTING failed, retry");
                        if (i >= RETRY_COUNT * 2 + 4) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "READ_ENERGY_HARVESTING success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "READ_ENERGY_HARVESTING failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            case IS_ENERGY_HARVESTING_OFF:
                Log.v(TAG, "beginning task IS_ENERGY_HARVESTING_OFF");
                taskState = IsEnergyHarvestingOff();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    sleep(100);
                    taskState = IsEnergyHarvestingOff();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "IS_ENERGY_HARVESTING_OFF, retry");
                        if (i >= RETRY_COUNT * 2 + 4) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "IS_ENERGY_HARVESTING_OFF success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "IS_ENERGY_HARVESTING_OFF failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            // Single attempt with no loop. An empty mailbox makes readMessage throw CMD_FAILED,
            // checkError turns that into TRY_AGAIN, and here it counts as a failure.
            case READ_EMPTY_MAILBOX:
                Log.v(TAG, "beginning task READ_EMPTY_MAILBOX");
                taskState = readChainedDataEMPTY();
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "READ_EMPTY_MAILBOX success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "READ_EMPTY_MAILBOX failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            case UPDATE_NDEF:
                Log.v(TAG, "beginning task UPDATE_NDEF");
                taskState = updateNdef();
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = updateNdef();
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "UPDATE_NDEF, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "UPDATE_NDEF success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "UPDATE_NDEF failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            case READ_NDEF_MEMORY:
                Log.v(TAG, "beginning task READ_NDEF_MEMORY");
                taskState = readNdefMemory(mData);
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = readNdefMemory(mData);
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "READ_NDEF_MEMORY, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "READ_NDEF_MEMORY success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "READ_NDEF_MEMORY failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            // SERIAL_MISMATCH returns ERROR at once. A failed read-back comparison returns
            // TRY_AGAIN, which rewrites the data up to 10 times in all.
            case WRITE_READ_NDEF_MEMORY:
                Log.v(TAG, "beginning task WRITE_READ_NDEF_MEMORY");
                taskState = writeReadData(mNfcMemoryUpdaterHelper);
                i = 0;
                while (taskState == TaskState.TRY_AGAIN) {
                    taskState = writeReadData(mNfcMemoryUpdaterHelper);
                    if (taskState == TaskState.TRY_AGAIN) {
                        Log.v(TAG, "WRITE_READ_NDEF_MEMORY, retry");
                        if (i >= RETRY_COUNT) {
                            taskState = TaskState.ERROR;
                        }
                        i = i + 1;
                    }
                }
                if (taskState == TaskState.OK) {
                    Log.v(TAG, "WRITE_READ_NDEF_MEMORY success");
                    actionStatus = ActionStatus.ACTION_SUCCESSFUL;
                    break;
                } else {
                    Log.v(TAG, "WRITE_READ_NDEF_MEMORY failed");
                    actionStatus = ActionStatus.ACTION_FAILED;
                    break;
                }
            default:
                actionStatus = ActionStatus.ACTION_FAILED;
                break;
        }
        return actionStatus;
    }

    /**
     * Reads the serial and name from the tag locations given by the memory provider, decodes them
     * as UTF-8 and strips NUL padding and surrounding spaces. The name is normalised with
     * convertProductName, then both values are compared with the expected ones. Only a matching
     * tag is written: password 1 is presented, the new data is written at the base address, and
     * the updatable area is read back for comparison.
     */
    private TaskState writeReadData(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper) {
        try {
            byte[] productSerialBytes = mNfcTag.readBytes(nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getMemoryProvider().getMemoryLocation("productSerial"), nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getMemoryProvider().getSerialNumberLength());
            byte[] productNameBytes = mNfcTag.readBytes(nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getMemoryProvider().getMemoryLocation("productName"), nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getMemoryProvider().getProductNameLength());
            String productSerial = new String(productSerialBytes, StandardCharsets.UTF_8);
            productSerial = productSerial.replace("\0", "").trim();
            String productName = new String(productNameBytes, StandardCharsets.UTF_8);
            productName = productName.replace("\0", "").trim();
            productName = BeaconIdentifier.convertProductName(productName);
            // Either mismatch stops before any write and records SERIAL_MISMATCH, which
            // onPostExecute keeps.
            if (!nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().isEqual(nfcMemoryUpdaterHelper.getProductName(), productName) || !nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().isEqual(nfcMemoryUpdaterHelper.getProductSerial(), productSerial)) {
                mUpdateNFCMemoryResponse.setErrorCode(UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.SERIAL_MISMATCH);
                return TaskState.ERROR;
            }
            // Password number 1 is presented before writing; an STException from it goes through
            // checkError just like the reads and writes.
            mNfcTag.presentPassword(1, "TAG_PASSWORD_PLACEHOLDER".getBytes());
            mNfcTag.writeBytes(nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getBaseAddress(), nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getNewData());
            // Read-back of the whole updatable area. Equal data is stored as the result; otherwise
            // TRY_AGAIN makes doInBackground write again.
            byte[] data = mNfcTag.readBytes(nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getBaseAddress(), nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getUpdatableMemoryAreaSize());
            if (nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().isEqual(nfcMemoryUpdaterHelper.getPassiveMemoryDataHelper().getNewData(), data)) {
                mUpdateNFCMemoryResponse.setResult(data, UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.OK);
                return TaskState.OK;
            }
            return TaskState.TRY_AGAIN;
        } catch (STException exception) {
            exception.printStackTrace();
            return checkError(exception);
        } catch (Exception e) {
            return TaskState.ERROR;
        }
    }

    /**
     * Treats data as colon-separated text, taking start from field 1 and end from field 2; field 0
     * is ignored. It reads start minus end bytes beginning at address end, so "r:64:32" reads 32
     * bytes from address 32. Only STException is caught, so a request with too few fields or
     * non-numeric text is not turned into a TaskState here.
     */
    private TaskState readNdefMemory(byte[] data) {
        try {
            // Cleared first so that a failed read leaves no bytes from an earlier attempt.
            mReadBytes = null;
            String temp = new String(data);
            String[] tempArray = temp.split(":");
            int start = Integer.parseInt(tempArray[1]);
            int end = Integer.parseInt(tempArray[2]);
            mReadBytes = mNfcTag.readBytes(end, start - end);
            mUpdateNFCMemoryResponse.setResult(mReadBytes, UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.OK);
            return TaskState.OK;
        } catch (STException exception) {
            exception.printStackTrace();
            return checkError(exception);
        }
    }

    /**
     * Accepts only a payload of exactly UrlCreator.MAX_URL_PAYLOAD_LENGTH bytes. A wrong size
     * returns ERROR, which doInBackground does not retry.
     */
    private TaskState updateNdef() {
        try {
            if (mData == null || mData.length != UrlCreator.MAX_URL_PAYLOAD_LENGTH) {
                System.err.println("Invalid payload length: expected 111 bytes, found " + (mData == null ? "null" : mData.length));
                return TaskState.ERROR;
            }

            byte[] buffer = new byte[112];  // leading 0x04 byte followed by the payload
            buffer[0] = 0x04;
            System.arraycopy(mData, 0, buffer, 1, UrlCreator.MAX_URL_PAYLOAD_LENGTH);

            mNfcTag.presentPassword(1, "TAG_PASSWORD_PLACEHOLDER".getBytes());
            // The block is written from byte address 0x0C after presenting password 1. STException
            // codes that checkError treats as transient cause the whole block to be written again.
            int start = 0x0C;
            mNfcTag.writeBytes(start, buffer);

            return TaskState.OK;
        } catch (STException exception) {
            exception.printStackTrace();
            return checkError(exception);
        }
    }

    /**
     * Refreshes the dynamic registers before each check so that isVccOn reflects the current
     * state. Vcc off returns TRY_AGAIN, so the caller keeps polling.
     */
    private TaskState IsEnergyHarvestingOn() {
        try {
            mNfcTag.refreshDynamicRegistersStatus();
            boolean isOn = mNfcTag.isVccOn();
            if (!isOn) {
                return TaskState.TRY_AGAIN;
            }
            return TaskState.OK;
        } catch (STException exception) {
            exception.printStackTrace();
            return checkError(exception);
        }
    }

    /**
     * Mirror of IsEnergyHarvestingOn: OK once Vcc reads off, TRY_AGAIN while it is still on.
     */
    private TaskState IsEnergyHarvestingOff() {
        try {
            mNfcTag.refreshDynamicRegistersStatus();
            boolean isOn = mNfcTag.isVccOn();
            if (isOn) {
                return TaskState.TRY_AGAIN;
            }
            return TaskState.OK;
        } catch (STException exception) {
            exception.printStackTrace();
            return checkError(exception);
        }

    }

    /**
     * A zero status byte from the GPO command counts as success. Any other value, or any
     * STException, is ERROR, so even a tag that has left the field is not retried.
     */
    private TaskState manageGPO(ST25DVTag.GpoCommand gpoCommand) {
        try {
            byte gpo = mNfcTag.manageGpoCommand(gpoCommand);
            if (gpo == 0) {
                return TaskState.OK;
            } else {
                return TaskState.ERROR;
            }
        } catch (STException exception) {
            exception.printStackTrace();
            return TaskState.ERROR;
        }
    }

    /**
     * Polls for a host message, pausing 5 ms when none is waiting. When one arrives, readMessage
     * collects it in full and mBuffer is replaced by a copy, which onPostExecute turns into the
     * reported string.
     */
    private TaskState readDataFast() {

        try {
            if (!mNfcTag.hasHostPutMsg(true)) {
                Log.v("NFC", "CAR no data is here....");
                sleep(THREAD_SLEEP_TIME);
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }

        try {
            byte[] dataBuffer;
            dataBuffer = readMessage();
            mBuffer = new byte[dataBuffer.length];
            Log.v("NFC", "CAR we got something");
            System.arraycopy(dataBuffer, 0, mBuffer, 0, mBuffer.length);
            return TaskState.OK;
        } catch (STException exception) {
            return checkError(exception);
        }
    }

    /**
     * Issues one callback chosen by status and action. A successful action missing from the inner
     * switch, such as READ_EMPTY_MAILBOX, gets no callback. A failed action not listed goes to
     * actionFailed.
     */
    @Override
    protected void onPostExecute(ActionStatus actionStatus) {
        switch (actionStatus) {
            case ACTION_SUCCESSFUL:
                switch (mAction) {
                    case ENABLE_MAILBOX:
                        mCallback.onMailBoxStateChanged(true);
                        break;
                    case DISABLE_MAILBOX:
                        mCallback.onMailBoxStateChanged(false);
                        break;
                    case WRITE_DATA:
                    case WRITE_DATA_FAST:
                        mCallback.writeMailBoxCompleted();
                        break;
                    case READ_DATA:
                    case CHECK_MAILBOX_DATA_CONSUMED:
                    case READ_DATA_FAST:
                        // The string is built with the platform default charset and has its NUL
                        // bytes removed, which drops the zero padding added by init or sendCrc.
                        String publicKey = null;
                        if (mBuffer != null) {
                            publicKey = new String(mBuffer).replace("\0", "");
                        }
                        mCallback.readMailBoxCompleted(publicKey);
                        break;
                    case ENABLE_REMOTE_POWER_ON:
                        // Waits 5 ms on the main thread before notifying.
                        sleep(THREAD_SLEEP_TIME);
                        mCallback.remoteTurnOnCompleted();
                        break;
                    case DISABLE_REMOTE_POWER_ON:
                        sleep(THREAD_SLEEP_TIME);
                        mCallback.remoteTurnOnDisabled();
                        break;
                    case IS_ENERGY_HARVESTING_ON:
                        mCallback.energyHarvestingVccIsOn(true);
                        break;
                    case IS_ENERGY_HARVESTING_OFF:
                        mCallback.energyHarvestingVccIsOff(true);
                        break;
                    case UPDATE_NDEF:
                        mCallback.ndefRecordUpdateSuccessful();
                        break;
                    case READ_NDEF_MEMORY:
                        mCallback.readMemorySuccessful(mUpdateNFCMemoryResponse);
                        break;
                    case WRITE_READ_NDEF_MEMORY:
                        mCallback.readWriteRawDataCompleted(mUpdateNFCMemoryResponse);
                        break;
                }
                break;
            case ACTION_FAILED:
                switch (mAction) {
                    case UPDATE_NDEF:
                        mCallback.ndefRecordUpdateFailed();
                        break;
                    case IS_ENERGY_HARVESTING_ON:
                        mCallback.energyHarvestingVccIsOn(false);
                        break;
                    case IS_ENERGY_HARVESTING_OFF:
                        mCallback.energyHarvestingVccIsOff(false);
                        break;
                    case READ_NDEF_MEMORY:
                        // Overwrites any earlier code with ERROR before handing the response to
                        // writeDataFailed.
                        mUpdateNFCMemoryResponse.setErrorCode(UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.ERROR);
                        mCallback.writeDataFailed(mUpdateNFCMemoryResponse);
                        break;
                    case WRITE_READ_NDEF_MEMORY:
                        // A tag refused for its serial or name keeps SERIAL_MISMATCH.
                        if (mUpdateNFCMemoryResponse.getErrorCode() != UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.SERIAL_MISMATCH) {
                            mUpdateNFCMemoryResponse.setErrorCode(UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.ERROR);
                        }
                        mCallback.readWriteRawDataCompleted(mUpdateNFCMemoryResponse);
                        break;

                    default:
                        mCallback.actionFailed(mAction);
                        break;
                }
                break;

            case TAG_NOT_IN_THE_FIELD:
                mCallback.tagNotPresent();
                break;
        }

    }

    /**
     * Any STException goes through checkError, so transient errors are retried up to the cap and
     * others fail at once. A successful call is followed by a 5 ms pause.
     */
    private TaskState enableMailbox() {

        try {
            mNfcTag.enableMailbox();
            sleep(THREAD_SLEEP_TIME);
        } catch (STException exception) {
            return checkError(exception);
        }
        return TaskState.OK;
    }

    private TaskState disableMailbox() {

        try {
            mNfcTag.disableMailbox();
            sleep(THREAD_SLEEP_TIME);
        } catch (STException exception) {
            return checkError(exception);
        }
        return TaskState.OK;
    }

    /**
     * Expects the tag's reply after the last chunk: at least 9 bytes, byte 4 equal to 4 for the
     * CRC length, and bytes 5 to 8 holding the CRC of mBuffer, most significant byte first. For a
     * CRC of 0x12345678 the reply must carry 12 34 56 78 in those positions. A missing host
     * message gives TRY_AGAIN after a 5 ms pause; a short or wrong reply gives ERROR.
     */
    private TaskState checkCrc() {

        try {
            if (!mNfcTag.hasHostPutMsg(true)) {
                Log.v("NFC", "checkCrc >> waiting for host");
                sleep(THREAD_SLEEP_TIME);
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }

        byte[] readBuffer;
        // The CRC covers the whole padded mBuffer, so it matches only a value computed over the
        // same padded bytes.
        long crc = computeCrc();

        try {
            Log.v("NFC", "checkCrc >> readMessage");
            readBuffer = readMessage();
        } catch (STException exception) {
            return checkError(exception);
        }

        if (readBuffer == null || readBuffer.length < SIMPLE_HEADER_SIZE + 4) {
            STLog.e("checkCRC: Invalid response");
            return TaskState.ERROR;
        }

        if (((int) readBuffer[4] & 0xFF) != 4) {
            STLog.e("checkCRC: Invalid response: " + Helper.convertHexByteArrayToString(readBuffer));
            return TaskState.ERROR;
        }

        if ((readBuffer[5] == (byte) ((crc & 0xFF000000) >> 24))
                && (readBuffer[6] == (byte) ((crc & 0x00FF0000) >> 16))
                && (readBuffer[7] == (byte) ((crc & 0x0000FF00) >> 8))
                && (readBuffer[8] == (byte) (crc & 0x000000FF))) {
            STLog.i("CRC ok");
            return TaskState.OK;
        } else {
            STLog.e("Incorrect CRC!");
            return TaskState.ERROR;
        }
    }

    /**
     * Returns TRY_AGAIN, with no pause, while the mailbox still holds an RF message the host has
     * not read. Otherwise it builds the 9-byte reply: type, ACK flag, two zero bytes, length 4,
     * and the CRC most significant byte first.
     */
    private TaskState sendCrc(byte type) {
        try {
            if (mNfcTag.hasRFPutMsg(true)) {
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }


        byte[] header = new byte[SIMPLE_HEADER_SIZE + 4];
        header[0] = type;
        header[1] = FAST_TRANSFER_ACK;
        header[2] = 0;
        header[3] = 0;
        header[4] = 4;

        int size;
        // mBuffer is padded to a multiple of 4 and replaced before the CRC is taken, so a 30-byte
        // payload becomes 32 bytes with two zeros. A retried call finds it already aligned and
        // leaves its length unchanged.
        if (mBuffer.length % 4 != 0) {
            size = ((mBuffer.length / 4) + 1) * 4;
        } else {
            size = mBuffer.length;
        }

        byte[] aligned = new byte[size];
        Arrays.fill(aligned, (byte) 0);
        System.arraycopy(mBuffer, 0, aligned, 0, mBuffer.length);
        mBuffer = aligned;
        long crc = computeCrc();
        header[5] = (byte) ((crc & 0xFF000000) >> 24);
        header[6] = (byte) ((crc & 0x00FF0000) >> 16);
        header[7] = (byte) ((crc & 0x0000FF00) >> 8);
        header[8] = (byte) (crc & 0x000000FF);

        STLog.i("sendCrc: " + crc);

        try {
            // A write status of 0 is OK; any other status is ERROR and is not retried.
            int response = mNfcTag.writeMailboxMessage(header.length, header);
            if (response == 0) {
                return TaskState.OK;
            }
        } catch (STException exception) {
            return checkError(exception);
        }
        return TaskState.ERROR;
    }

    /**
     * CRC of the whole mBuffer from the library's Crc.CRC. checkCrc and sendCrc both depend on
     * mBuffer already being in its final padded form.
     */
    private long computeCrc() {
        return Crc.CRC(mBuffer);
    }

    /**
     * Writes the 5-byte acknowledgement: type, ACK flag, OK or ERROR status in byte 2, and two
     * zero bytes. While an RF message is still pending it returns TRY_AGAIN instead.
     */
    private TaskState sendAck(boolean ackResult, byte type) {
        try {
            if (mNfcTag.hasRFPutMsg(true)) {
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }


        byte[] buffer = new byte[SIMPLE_HEADER_SIZE];
        buffer[0] = type;
        buffer[1] = FAST_TRANSFER_ACK;
        if (ackResult) {
            STLog.i("sendAck: FAST_TRANSFER_OK");
            buffer[2] = FAST_TRANSFER_OK;
        } else {
            STLog.i("sendAck: FAST_TRANSFER_ERROR");
            buffer[2] = FAST_TRANSFER_ERROR;
        }
        buffer[3] = 0;
        buffer[4] = 0;

        try {
            int response = mNfcTag.writeMailboxMessage(buffer.length, buffer);
            if (response != 0) {
                return TaskState.ERROR;
            }
        } catch (STException exception) {
            return checkError(exception);
        }
        return TaskState.OK;
    }

    /**
     * Unlike checkCrc, there is no pause before TRY_AGAIN, so the up to 10 polls run back to back.
     * A reply of 3 or more bytes with byte 2 equal to FAST_TRANSFER_OK is OK; any other reply is
     * ERROR.
     */
    private TaskState checkAck() {
        byte[] readBuffer;

        try {
            if (!mNfcTag.hasHostPutMsg(true)) {
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }

        STLog.i("checkAck");

        try {
            readBuffer = readMessage();

            if (readBuffer != null && readBuffer.length > 2) {
                if (readBuffer[2] == FAST_TRANSFER_OK) {
                    STLog.i("Tag acknowledge that CRC is OK");
                    return TaskState.OK;
                }
            }
        } catch (STException exception) {
            return checkError(exception);
        }
        return TaskState.ERROR;
    }

    /**
     * Reads the whole pending mailbox message in chunks of at most mMaxPayloadSizeRx bytes. Each
     * response starts with a status byte that must be 0 and must carry at least the requested
     * bytes; the rest is appended at offset. A 70-byte message with a limit of 32 is read at
     * offsets 0, 32 and 64, taking 32, 32 and 6 bytes. A length of 0 or less, a short response or
     * a non-zero status throws CMD_FAILED, which checkError treats as retryable.
     */
    private byte[] readMessage() throws STException {
        byte[] buffer, readBuffer;
        int offset = 0;

        int length = mNfcTag.readMailboxMessageLength();

        if (length <= 0) {
            throw new STException(STException.STExceptionCode.CMD_FAILED);
        }

        readBuffer = new byte[length];

        while (offset < length) {
            int sizeMax = Math.min(length - offset, mMaxPayloadSizeRx);

            // The offset is sent as a single byte, so only its low 8 bits reach the tag.
            buffer = mNfcTag.readMailboxMessage(((byte) offset), sizeMax);
            if (buffer.length < sizeMax + 1) {
                throw new STException(STException.STExceptionCode.CMD_FAILED);
            }
            if (buffer[0] != 0x00) {
                throw new STException(STException.STExceptionCode.CMD_FAILED);
            }

            System.arraycopy(buffer, 1, readBuffer, offset, buffer.length - 1);
            offset += buffer.length - 1;
        }

        return readBuffer;
    }

    private void composeSimpleHeader(byte[] header, byte type, byte flag, int size) {
        header[0] = type;
        header[1] = flag;
        header[2] = 0;
        header[3] = 0;
        header[4] = (byte) (size & 0xFF);
    }

    /**
     * Writes the unpadded mData as one mailbox message. A non-zero status is ERROR and is not
     * retried, while transient exceptions lead to TRY_AGAIN.
     */
    private TaskState writeDataFast() {
        int response;
        try {
            response = mNfcTag.writeMailboxMessage(mData.length, mData, (byte) 2);
        } catch (STException exception) {
            return checkError(exception);
        }

        if (response == 0) {
            Log.v("NFC", "writeDataFast response ok");
            return TaskState.OK;
        } else {
            return TaskState.ERROR;
        }
    }

    /**
     * Sends the next chunk of mBuffer starting at mOffset, each call writing at most
     * mMaxPayloadSizeTx payload bytes behind a 13-byte header. For a 500-byte buffer and a limit
     * of 220, successive calls send 220, 220 and 60 bytes and return MORE, MORE, then OK. A call
     * with nothing left to send, including one on an empty buffer, returns ERROR.
     */
    private TaskState sendChainedData() {

        Log.v("NFC", ">>sendChainedData");
        TaskState state;
        int sizeMax = mMaxPayloadSizeTx;
        int size;
        // One array holds the header and the payload and is sized for a full chunk; only size + 13
        // bytes of it are written.
        byte[] header = new byte[sizeMax + CHAINED_HEADER_SIZE];
        int bytesSent;
        size = Math.min(mBuffer.length - mOffset, sizeMax);

        if (size <= 0) {
            return TaskState.ERROR;
        }

        state = sendChainedHeader(header, (byte) FAST_BASIC_TRANSFER_FUNCTION, (byte) FAST_TRANSFER_COMMAND, mBuffer.length);

        if (state == TaskState.ERROR) {
            return TaskState.ERROR;
        }

        System.arraycopy(mBuffer, mOffset, header, CHAINED_HEADER_SIZE, size);

        int result = 0;
        try {
            result = mNfcTag.writeMailboxMessage(size + CHAINED_HEADER_SIZE, header, (byte) 2);
        } catch (STException exception) {
            return checkError(exception);
        }

        if (result != 0) {
            return TaskState.ERROR;
        }

        Log.v("NFC", "sendChainedData response ok");

        bytesSent = size;
        // mOffset moves only after a write status of 0, so TRY_AGAIN or ERROR leaves the same
        // chunk to be sent again.
        mOffset += bytesSent;

        sleep(THREAD_SLEEP_TIME);
        if (mOffset == mBuffer.length) {
            Log.v("NFC", "sendChainedData succeeded ok");
            return TaskState.OK; // Completed
        } else {
            Log.v("NFC", "sendChainedData wants more");
            return TaskState.MORE;
        }

    }

    /**
     * Fills bytes 0 to 12 as follows: type, flag, 0, 1, the total mBuffer length in bytes 4 to 7
     * (big-endian), the chunk count in 8 and 9, the 1-based chunk number in 10 and 11, and the low
     * byte of len in 12. For 500 bytes with a limit of 220, the second chunk (mOffset 220) gets
     * length 00 00 01 F4, count 00 03, number 00 02 and byte 12 F4. ERROR is returned only when
     * the array cannot hold the header plus at least one payload byte.
     */
    private TaskState sendChainedHeader(byte[] header, byte type, byte flag, int len) {
        int sizeMax;
        int sizeMaxD;
        int number;


        if (header.length <= CHAINED_HEADER_SIZE) {
            return TaskState.ERROR;
        }

        header[0] = type;
        header[1] = flag;
        header[2] = 0;
        header[3] = 1;
        int bufferLength = mBuffer.length;
        header[4] = (byte) ((bufferLength >> 24) & 0xFF);
        header[5] = (byte) ((bufferLength >> 16) & 0xFF);
        header[6] = (byte) ((bufferLength >> 8) & 0xFF);
        header[7] = (byte) ((bufferLength) & 0xFF);
        sizeMax = mMaxPayloadSizeTx;
        sizeMaxD = mBuffer.length;
        // Ceiling division, so (500 + 219) / 220 gives 3 chunks.
        number = (sizeMaxD + sizeMax - 1) / sizeMax;
        header[8] = (byte) ((number >> 8) & 0xFF);
        header[9] = (byte) (number & 0xFF);
        sizeMax = mMaxPayloadSizeTx;
        // Before the final chunk, mOffset is always a whole multiple of the limit, so this
        // division yields the exact 1-based chunk number.
        number = (mOffset / sizeMax) + 1;
        header[10] = (byte) ((number >> 8) & 0xFF);
        header[11] = (byte) (number & 0xFF);
        header[12] = (byte) (len & 0xFF);


        return TaskState.OK;
    }

    /**
     * Waits 5 ms and reports OK without querying the tag.
     */
    private TaskState hasMailboxDataBeenConsumed() {
        sleep(THREAD_SLEEP_TIME);
        return TaskState.OK;
    }

    /**
     * Takes one chained message from the host, pausing 5 ms and returning TRY_AGAIN while none is
     * present. Header byte 12 gives the payload length, and the message must be exactly that
     * length plus 13 bytes, as in a 45-byte message whose byte 12 is 32; anything else is ERROR.
     * The payload replaces mBuffer and is what sendCrc then pads and checksums.
     */
    private TaskState readChainedData() {

        try {
            if (!mNfcTag.hasHostPutMsg(true)) {
                sleep(THREAD_SLEEP_TIME);
                return TaskState.TRY_AGAIN;
            }
        } catch (STException exception) {
            return checkError(exception);
        }

        try {
            byte[] readBuffer;

            readBuffer = readMessage();

            if (readBuffer == null) {
                return TaskState.ERROR;
            }

            if (readBuffer.length <= CHAINED_HEADER_SIZE) {
                return TaskState.ERROR;
            }

            // Only one byte carries the length, so a chained read accepts payloads of at most 255
            // bytes.
            int length = ((int) readBuffer[12] & 0xFF);

            Log.v("NFC", "length!: " + length);


            if (readBuffer.length != length + CHAINED_HEADER_SIZE) {
                return TaskState.ERROR;
            }

            byte[] dataBuffer = new byte[length];
            System.arraycopy(readBuffer, CHAINED_HEADER_SIZE, dataBuffer, mOffset, length);
            mBuffer = dataBuffer;
            mOffset += length;


            sleep(THREAD_SLEEP_TIME);

            return TaskState.OK;
        } catch (STException exception) {
            return checkError(exception);
        }
    }

    /**
     * Same parsing as readChainedData, but it reads without first checking for a host message, so
     * an empty mailbox surfaces as the CMD_FAILED thrown by readMessage.
     */
    private TaskState readChainedDataEMPTY() {

        try {
            byte[] readBuffer;

            readBuffer = readMessage();

            if (readBuffer == null) {
                return TaskState.ERROR;
            }

            if (readBuffer.length <= CHAINED_HEADER_SIZE) {
                return TaskState.ERROR;
            }

            int length = ((int) readBuffer[12] & 0xFF);

            Log.v("NFC", "length!: " + length);


            if (readBuffer.length != length + CHAINED_HEADER_SIZE) {
                return TaskState.ERROR;
            }

            byte[] dataBuffer = new byte[length];
            System.arraycopy(readBuffer, CHAINED_HEADER_SIZE, dataBuffer, mOffset, length);
            mBuffer = dataBuffer;
            mOffset += length;


            sleep(THREAD_SLEEP_TIME);

            return TaskState.OK;
        } catch (STException exception) {
            return checkError(exception);
        }
    }

    /**
     * Connection loss, tag out of field, a failed command and a CRC error count as transient and
     * return TRY_AGAIN, so each can be retried up to the caller's cap. Every other code returns
     * ERROR and ends the action.
     */
    private TaskState checkError(STException exception) {
        Log.v("NFC", "checkError: " + exception.getMessage());
        STException.STExceptionCode code = exception.getError();
        if (code == STException.STExceptionCode.CONNECTION_ERROR
                || code == STException.STExceptionCode.TAG_NOT_IN_THE_FIELD
                || code == STException.STExceptionCode.CMD_FAILED
                || code == STException.STExceptionCode.CRC_ERROR) {
            STLog.i("Last cmd failed with error code " + code + ": Try again the same cmd");
            return TaskState.TRY_AGAIN;
        } else {
            STLog.e(exception.getMessage());
            return TaskState.ERROR;
        }

    }

    /**
     * An interrupt ends the pause early and is only logged; the task then carries on with its next
     * step.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            STLog.e(e.getMessage());
        }
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, so "0aFF" gives 0x0A and
     * 0xFF; both letter cases are accepted. An odd-length string fails with
     * StringIndexOutOfBoundsException on the unpaired last digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
