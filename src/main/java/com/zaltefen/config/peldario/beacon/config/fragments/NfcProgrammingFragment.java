/*
 * Runs one NFC session with an ST25DV tag, showing progress with a Lottie animation and a prompt:
 * it either exchanges queued configuration strings through the tag's mailbox, updates or reads an
 * NDEF record, or writes and reads raw memory. A newInstance factory fills the arguments and
 * listeners, and onCreateView reads them and enables reader mode when there is something to send.
 * Each tapped tag goes through TagDiscovery to onTagDiscoveryCompleted, which starts the sequence.
 * In active mode the TagActionTask callbacks toggle remote power twice under mInBootLoader, enable
 * the mailbox, then write each queued message and parse its reply into results. Failures either
 * retry through the mailbox or play a failure animation, and outcomes are reported to the
 * NewNfcMessage listener.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.MessageParserFactory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.NewNfcMessage;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;
import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import peldario.com.oceansignalsdk.nfc.Action;
import peldario.com.oceansignalsdk.nfc.TagActionCallback;
import peldario.com.oceansignalsdk.nfc.TagActionTask;
import peldario.com.oceansignalsdk.nfc.TagDiscovery;

/**
 * Serves as the cancel button's click listener, as the TagActionCallback for every TagActionTask
 * it starts and as TagDiscovery's listener, so all three paths share the fields below.
 */
public class NfcProgrammingFragment extends Fragment implements View.OnClickListener, TagActionCallback, TagDiscovery.onTagDiscoveryCompletedListener {

    private static final String TAG = "NfcProgrammingFragment";
    /**
     * Receives every outcome: attempt finished, parsed replies, NDEF write result and raw data
     * results.
     */
    private NewNfcMessage mListener;
    private NfcAdapter mNfcAdapter;
    private String mProductName;
    private UpdateNFCMemoryResponse mUpdateNFCMemoryResponse;
    /**
     * Queue for the mailbox exchange: the head is the message in flight and is removed only after
     * its reply is read, so a retry resends the same message. In non-active mode only element 0 is
     * used.
     */
    private ArrayList<String> mConfigMessage;
    private boolean misActiveMode;
    Iterator<String> mConfigurationMessageIterator;

    private LottieAnimationView mPromptAnimation;
    private TextView mPrompt;
    private boolean showCancelButton;
    private Button mCancelButton;
    private final MessageParserFactory mBeaconMessageFactory = new MessageParserFactory();
    /**
     * One parser per mailbox reply, in reply order; emptied by continueBeaconCommunication.
     */
    private final ArrayList<MessageParser> results = new ArrayList<>();
    private SimpleFragmentInteractionListener mInteractionListener;
    /**
     * Selects the first of two passes through the remote power callbacks; cleared in
     * remoteTurnOnDisabled and set again by resetAnimation.
     */
    private boolean mInBootLoader = true;
    /**
     * Runs TagActionTasks after a delay: each Message posted to it carries the task in obj.
     */
    private final Handler myHandler = new performDelayedTask();
    /**
     * Incremented in actionFailed and reset when an active-mode exchange starts, so each tap
     * gets its own three retries.
     */
    private int mSuppressFailureCounter = 0;
    /**
     * When set, the first completion skips the success animation and hands results over at once;
     * it is then cleared, so later completions animate.
     */
    private boolean mVerificationRequired = false;
    /**
     * Set only by the second factory; when there are no config messages it selects the raw
     * write/read path.
     */
    private NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper;
    /**
     * Tag from the latest discovery; every TagActionTask is built with it, so no task can run
     * before a tag has been discovered.
     */
    private ST25DVTag mNfcTag;

    /**
     * Listeners are stored on the instance and everything else goes into the arguments bundle that
     * onCreateView reads. param3 is unboxed into the bundle, so a null value throws.
     */
    public static NfcProgrammingFragment newInstance(String param1, ArrayList<String> param2,
                                                     Boolean param3, NewNfcMessage listener,
                                                     SimpleFragmentInteractionListener iListener,
                                                     boolean verificationRequired,
                                                     boolean showCancelButton) {
        NfcProgrammingFragment fragment = new NfcProgrammingFragment();
        fragment.mListener = listener;
        fragment.mInteractionListener = iListener;
        Bundle args = new Bundle();
        args.putString("productName", param1);
        args.putSerializable("configMessage", param2);
        args.putBoolean("mode", param3);
        args.putBoolean("verificationRequired", verificationRequired);
        args.putBoolean("showCancelButton", showCancelButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No configMessage key is stored, so onCreateView finds null and starts listening only because
     * the helper is set.
     */
    public static Fragment newInstance(String param1, NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper,
                                       UpdateNFCMemoryResponse updateNFCMemoryResponse,
                                       boolean param3, NewNfcMessage listener,
                                       SimpleFragmentInteractionListener iListener,
                                       boolean verificationRequired,
                                       boolean showCancelButton) {
        NfcProgrammingFragment fragment = new NfcProgrammingFragment();
        fragment.mListener = listener;
        fragment.mInteractionListener = iListener;
        fragment.mNfcMemoryUpdaterHelper = nfcMemoryUpdaterHelper;
        fragment.mUpdateNFCMemoryResponse = updateNFCMemoryResponse;
        Bundle args = new Bundle();
        args.putString("productName", param1);
        args.putBoolean("mode", param3);
        args.putBoolean("verificationRequired", verificationRequired);
        args.putBoolean("showCancelButton", showCancelButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the first factory, plus the response object that the READ_DATA branch passes to
     * READ_NDEF_MEMORY.
     */
    public static NfcProgrammingFragment newInstance(String param1, ArrayList<String> param2,
                                                     Boolean param3, NewNfcMessage listener,
                                                     SimpleFragmentInteractionListener iListener,
                                                     boolean verificationRequired,
                                                     boolean showCancelButton,
                                                     UpdateNFCMemoryResponse aUpdateNFCMemoryResponse) {
        NfcProgrammingFragment fragment = new NfcProgrammingFragment();
        fragment.mListener = listener;
        fragment.mInteractionListener = iListener;
        fragment.mUpdateNFCMemoryResponse = aUpdateNFCMemoryResponse;
        Bundle args = new Bundle();
        args.putString("productName", param1);
        args.putSerializable("configMessage", param2);
        args.putBoolean("mode", param3);
        args.putBoolean("verificationRequired", verificationRequired);
        args.putBoolean("showCancelButton", showCancelButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfc_program_fragment, container, false);
        view.setEnabled(false);
        mPrompt = view.findViewById(R.id.prompt);
        mPromptAnimation = view.findViewById(R.id.animationView);
        mCancelButton = view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(this);
        Bundle args = getArguments();

        // INVISIBLE still keeps the button's space in the layout, unlike GONE.
        if (args.getBoolean("showCancelButton")) {
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mCancelButton.setVisibility(View.INVISIBLE);
        }

        misActiveMode = args.getBoolean("mode");
        mVerificationRequired = args.getBoolean("verificationRequired");
        mNfcAdapter = NfcAdapter.getDefaultAdapter
                (getContext());
        mProductName = args.getString("productName", "");
        // Null when the second factory was used, since it stores no message list.
        mConfigMessage = (ArrayList<String>) args.getSerializable("configMessage");

        // With nothing to send, reader mode stays off until a caller invokes startListeningForNFC.
        if ((mConfigMessage != null) || (mNfcMemoryUpdaterHelper != null)) {
            startListeningForNFC();
        }

        setPromptTextForProduct(mProductName);
        return view;
    }

    /**
     * Reader mode is limited to NFC-V tags; each non-null tag goes to a new TagDiscovery, which
     * reports back through onTagDiscoveryCompleted.
     */
    public void startListeningForNFC() {
        Bundle options = new Bundle();
        // The platform checks tag presence every 60000 ms, one minute.
        int presenceCheckDelay = 60000;
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelay);
        mNfcAdapter.enableReaderMode(getActivity(),
                new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        if (tag != null) {
                            TagDiscovery discoveryTask = new TagDiscovery(NfcProgrammingFragment.this);
                            discoveryTask.execute(tag);
                        }
                    }
                },
                NfcAdapter.FLAG_READER_NFC_V, options);
    }

    public void stopListeningForNFC() {
        mNfcAdapter.disableReaderMode(getActivity());
    }

    /**
     * Starts communication with the discovered tag: energy harvesting in active mode,
     * otherwise an NDEF read/update or a raw memory write/read.
     */
    private void startCommunicationSequence() {
        if (misActiveMode) {
            //Only changing UI if we are actually exchanging messages
            mCancelButton.setEnabled(false);
            mPrompt.setText(String.format(getResources().getString(R.string.nfc_prompt_still)));
            mPromptAnimation.setAnimation(R.raw.nfc_processing);
            mPromptAnimation.playAnimation();
            // Each new tap starts its retry budget from zero.
            mSuppressFailureCounter = 0;
            (new TagActionTask(Action.ENABLE_REMOTE_POWER_ON, this.mNfcTag, this)).execute();
        } else // Not Active Mode
        {
            // An entry containing READ_DATA turns the tap into an NDEF memory read with the
            // response object, and any other text is written as the NDEF record. Entries after the
            // first are not sent in this mode.
            if (mConfigMessage != null && !mConfigMessage.isEmpty()) {
                mConfigurationMessageIterator = mConfigMessage.iterator();
                String messageToWrite = mConfigurationMessageIterator.next();
                Log.d("nfcuid", messageToWrite);
                if (messageToWrite.contains("READ_DATA")) {
                    TagActionTask readNdefTask = new TagActionTask(Action.READ_NDEF_MEMORY, this.mNfcTag, messageToWrite.getBytes(StandardCharsets.UTF_8), mUpdateNFCMemoryResponse, this);
                    readNdefTask.execute();
                } else {
                    TagActionTask writeNdefTask = new TagActionTask(Action.UPDATE_NDEF, this.mNfcTag, mConfigMessage.get(0).getBytes(StandardCharsets.UTF_8), this);
                    writeNdefTask.execute();
                }
            } else if (mNfcMemoryUpdaterHelper != null) {
                TagActionTask WriteReadRawDataTask = new TagActionTask(Action.WRITE_READ_NDEF_MEMORY,
                        this.mNfcTag, mNfcMemoryUpdaterHelper, mUpdateNFCMemoryResponse, this);
                WriteReadRawDataTask.execute();
            }
        }
    }

    public void setPromptTextForProduct(String product) {
        mPrompt.setText(String.format(getResources().getString(R.string.nfc_prompt), product));
    }

    /**
     * Continues the mailbox exchange on the current tag without a new tap or enabling the mailbox
     * again. The given list becomes the queue and is emptied in place as replies arrive, and an
     * empty list completes at once.
     */
    public void continueBeaconCommunication(ArrayList<String> messages) {
        results.clear();
        mConfigMessage = messages;
        sendMessage();
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view wired to this listener, so its id is passed on.
        stopListeningForNFC(); //No need to keep trying if the user clicks cancel
        mInteractionListener.onFragmentButtonPressed(v.getId());
    }
    /*
     * If enabling remote power on fails, fall back to enabling the mailbox. Mailbox and data
     * operations are retried by enabling the mailbox again, up to three times in total.
     */

    @Override
    public void actionFailed(Action action) {
        if (action == Action.ENABLE_REMOTE_POWER_ON) {
            (new TagActionTask(Action.ENABLE_MAILBOX, this.mNfcTag, this)).execute();
        } else if (((action == Action.ENABLE_MAILBOX) && (mSuppressFailureCounter < 3))
                || ((action == Action.WRITE_DATA) && (mSuppressFailureCounter < 3))
                || ((action == Action.READ_DATA) && (mSuppressFailureCounter < 3))) {

            Log.v(TAG, "actionFailed:" + mSuppressFailureCounter);
            mSuppressFailureCounter++;
            // Enabling the mailbox again leads through onMailBoxStateChanged to sendMessage, which
            // resends the queue head.
            TagActionTask tag = new TagActionTask(Action.ENABLE_MAILBOX, this.mNfcTag, this);
            tag.execute();
        } else {
            playFailureAnimation();
        }

    }

    /**
     * Removing all animator listeners first keeps end handlers left by earlier animations from
     * also firing. When the animation ends, reader mode stops and resetAnimation re-arms it.
     */
    private void playFailureAnimation() {
        Log.d("nfcuid", "playFailureAnimation");
        mListener.nfcCommunicationAttemptFinished();
        mPrompt.setText(String.format(getResources().getString(R.string.nfc_prompt_fail), mProductName));
        mPromptAnimation.setAnimation(R.raw.nfc_fail);
        mPromptAnimation.loop(false);
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopListeningForNFC();
                resetAnimation();
            }
        });
        mPromptAnimation.playAnimation();
    }

    /**
     * Waits 1000 ms on the main looper, then restores the idle prompt and looping animation,
     * re-enables cancel and resets mInBootLoader, so the next tap goes through both power passes,
     * then listens again.
     */
    private void resetAnimation() {
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mCancelButton.setEnabled(true);
                        setPromptTextForProduct(mProductName);
                        mPromptAnimation.setAnimation(R.raw.nfc_program);
                        mPromptAnimation.loop(true);
                        mPromptAnimation.playAnimation();
                        mInBootLoader = true;
                        startListeningForNFC();
                    }
                }, 1000);
    }
    /*
     * This is triggered after we've asked the NFC tag to change status on its mailbox functionality.
     * The change request is assumed to have succeeded and the next message is sent.
     */

    @Override
    public void onMailBoxStateChanged(boolean success) {
        Log.v(TAG, "onMailBoxStateChanged" + success);
        sendMessage();
    }

    /**
     * An empty queue ends the exchange. Otherwise the head is written after 5 ms through myHandler
     * and stays queued until readMailBoxCompleted removes it.
     */
    private void sendMessage() {
        if (mConfigMessage.isEmpty()) {
            playCompleteAnimation();
        } else {
            String messageToSend = mConfigMessage.get(0);


            if (messageToSend != null) {
                Message msg = Message.obtain();
                msg.obj = new TagActionTask(Action.WRITE_DATA, this.mNfcTag, messageToSend.getBytes(), this);
                myHandler.sendMessageDelayed(msg, 5);
            }
        }
    }

    /**
     * Example with verification: the first completion calls onNewNfcMessages at once and clears
     * the flag. The listener may then call continueBeaconCommunication, and the completion after
     * that plays the success animation before delivering the new results.
     */
    private void playCompleteAnimation() {
        mListener.nfcCommunicationAttemptFinished();
        if (mVerificationRequired) {
            mVerificationRequired = false;
            if (misActiveMode) {
                // A copy: the listener may continue the exchange, which clears results, while it
                // is still going through them.
                mListener.onNewNfcMessages(new ArrayList<>(results));
            } else {
                mListener.ndefUrlWasWritten(true);
            }
        } else {
            mPromptAnimation.setAnimation(R.raw.nfc_success);
            mPrompt.setText(String.format(getResources().getString(R.string.nfc_prompt_complete)));
            mPromptAnimation.removeAllAnimatorListeners();
            mPromptAnimation.loop(false);
            // The listener hears the result only after the success animation finishes.
            mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (misActiveMode) {
                        mListener.onNewNfcMessages(new ArrayList<>(results));
                    } else {
                        mListener.ndefUrlWasWritten(true);
                    }
                }
            });
            mPromptAnimation.playAnimation();
        }
    }

    @Override
    public void tagNotPresent() {
        mListener.nfcCommunicationAttemptFinished();
        mPromptAnimation.setAnimation(R.raw.nfc_fail);
        mPromptAnimation.loop(false);
        mPromptAnimation.playAnimation();
        // Earlier end handlers are cleared before this one is added.
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPromptAnimation.setAnimation(R.raw.nfc_program);
                mPromptAnimation.loop(true);
                mPromptAnimation.playAnimation();
            }
        });
    }

    /*
     * This gets triggered when a message has been written to the mailbox; the reply is read next.
     */

    @Override
    public void writeMailBoxCompleted() {
        (new TagActionTask(Action.READ_DATA, this.mNfcTag, this)).execute();
    }

    @Override
    public void readMailBoxCompleted(String MessageRead) {
        if (MessageRead != null) {
            Log.v(TAG, "readMailBoxCompleted: " + MessageRead + ";");

            try {
                results.add(mBeaconMessageFactory.createParserWithMessageType(MessageRead));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dropping the head before sendMessage moves the queue on: with two messages, the second
        // reply leaves it empty and sendMessage completes.
        mConfigMessage.remove(0);
        sendMessage();
        Log.v(TAG, "readMailBoxCompleted" + MessageRead);
    }

    /**
     * Called when initialising the NFC communication failed.
     */
    @Override
    public void nfcInitFailure(Exception e) {
        mListener.nfcCommunicationAttemptFinished();
        mPromptAnimation.setAnimation(R.raw.nfc_fail);
        mPromptAnimation.loop(false);
        mPromptAnimation.setRepeatCount(0);
        mPromptAnimation.playAnimation();
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPromptAnimation.setAnimation(R.raw.nfc_program);
                mPromptAnimation.loop(true);
                mPromptAnimation.playAnimation();
            }
        });
    }

    @Override
    public void remoteTurnOnCompleted() {
        if (mInBootLoader) {
            (new TagActionTask(Action.IS_ENERGY_HARVESTING_ON, this.mNfcTag, this)).execute();
        } else {
            Message msg = Message.obtain();
            msg.obj = new TagActionTask(Action.DISABLE_REMOTE_POWER_ON, this.mNfcTag, this);
            myHandler.sendMessageDelayed(msg, 120);
        }
    }

    @Override
    public void remoteTurnOnDisabled() {
        if (mInBootLoader) {
            mInBootLoader = false;
            (new TagActionTask(Action.IS_ENERGY_HARVESTING_OFF, this.mNfcTag, this)).execute();
        } else {
            (new TagActionTask(Action.IS_ENERGY_HARVESTING_ON, this.mNfcTag, this)).execute();
        }
    }

    @Override
    public void energyHarvestingVccIsOn(boolean isOn) {
        if (isOn) {
            if (mInBootLoader) {
                Message msg = Message.obtain();
                msg.obj = new TagActionTask(Action.DISABLE_REMOTE_POWER_ON, this.mNfcTag, this);
                myHandler.sendMessageDelayed(msg, 200);
            } else {
                mPrompt.setText(String.format(getResources().getString(R.string.nfc_communicating)));
                Message msg = Message.obtain();
                msg.obj = new TagActionTask(Action.ENABLE_MAILBOX, this.mNfcTag, this);
                myHandler.sendMessageDelayed(msg, 450);
            }
        } else {
            playFailureAnimation();
        }
    }

    @Override
    public void energyHarvestingVccIsOff(boolean isOff) {
        if (isOff) {
            (new TagActionTask(Action.ENABLE_REMOTE_POWER_ON, this.mNfcTag, this)).execute();
        } else {
            (new TagActionTask(Action.ENABLE_MAILBOX, this.mNfcTag, this)).execute();
        }
    }

    @Override
    public void ndefRecordUpdateSuccessful() {
        playCompleteAnimation();
    }

    @Override
    public void ndefRecordUpdateFailed() {
        Log.d("nfcuid", "ndefRecordUpdateFailed");
        mPromptAnimation.setAnimation(R.raw.nfc_fail);
        mPromptAnimation.loop(false);
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopListeningForNFC();
                mListener.ndefUrlWasWritten(false);
            }
        });

        mPromptAnimation.playAnimation();
    }

    @Override
    public void readMemorySuccessful(UpdateNFCMemoryResponse updateNFCMemoryResponse) {
        updateNFCMemoryResponse.executeDelayedAction();
        playCompleteAnimation();
    }

    @Override
    public void writeDataFailed(UpdateNFCMemoryResponse response) {
        Log.d("nfcuid", "writeDataFailed");
        mPromptAnimation.setAnimation(R.raw.nfc_fail);
        mPromptAnimation.loop(false);
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stopListeningForNFC();
                mListener.rawDataWriteFailure(mNfcMemoryUpdaterHelper);
            }
        });

        mPromptAnimation.playAnimation();

    }

    @Override
    public void readWriteRawDataCompleted(final UpdateNFCMemoryResponse updateNFCMemoryResponse) {
        final boolean success = (updateNFCMemoryResponse.getErrorCode() == UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.OK);
        int animationFile = (success) ? R.raw.nfc_success : R.raw.nfc_fail;
        mPromptAnimation.setAnimation(animationFile);
        mPromptAnimation.loop(false);
        mPromptAnimation.removeAllAnimatorListeners();
        mPromptAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!success) {
                    stopListeningForNFC();
                } else {
                    mListener.nfcCommunicationAttemptFinished();
                }

                mListener.rawDataWriteReadCompleted(mNfcMemoryUpdaterHelper, updateNFCMemoryResponse);
            }
        });
        if (success) {
            mPrompt.setText(getResources().getString(R.string.nfc_prompt_complete));
        }
        mPromptAnimation.playAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() called - stopListeningForNFC()");
        stopListeningForNFC();
    }

    /**
     * Implementation of TagDiscovery.onTagDiscoveryCompletedListener.
     * <p>
     * Called when tag discovery has finished. A missing or non-ST25DV tag plays the failure animation;
     * otherwise the tag is kept as an ST25DV tag and the communication sequence starts.
     *
     * @param aNfcTag NFCTag instance of the detected tag
     * @param anId,   ID of the detected tag
     * @param e,      STexception error resulting from the tag discovery.
     */
    @Override
    public void onTagDiscoveryCompleted(NFCTag aNfcTag, TagHelper.ProductID anId, STException e) {
        if (null == aNfcTag) {
            Log.d(TAG, "onTagDiscoveryCompleted - tag is null");
            playFailureAnimation();
        } else if (!(aNfcTag instanceof ST25DVTag)) {
            Log.d(TAG, "onTagDiscoveryCompleted - tag is not an ST25DV");
            playFailureAnimation();
        } else {
            // Only ST25DVTag instances reach this cast.
            // The exception argument is ignored whenever a tag is present.
            mNfcTag = (ST25DVTag) aNfcTag;
            startCommunicationSequence();
        }
    }


    /**
     * Being static, it holds no reference to the fragment. The no-argument Handler constructor
     * binds it to the looper of the thread that creates the fragment, and each message's obj must
     * be a TagActionTask.
     */
    static class performDelayedTask extends Handler {
        @Override
        public void handleMessage(Message task) {

            ((TagActionTask) task.obj).execute();
        }
    }


}
