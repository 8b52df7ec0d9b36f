/*
 * A test screen that sends raw protocol messages to the beacon through a
 * BeaconInteractionListener. A name and value pair is sent as a message 10 field setter followed
 * by an NVM save message. Free text is sent as a custom message when it contains both '&' and ':',
 * and six buttons send preset strings as written. Creating the view downloads a test message list,
 * reads it line by line into mTestMessages and shows it in a spinner. Picking an entry copies it
 * into the custom text box so it can be sent.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.oceanprotocol.factories.Message10Factory;
import EvmeMex.oceanprotocol.factories.Message12Factory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.BeaconInteractionListener;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import peldario.com.oceansignalsdk.firmware.DownloadFileAsyncTask;
import peldario.com.oceansignalsdk.firmware.DownloadFileInterface;

/**
 * Sends message 10 field setters, custom messages and preset message 6 sequences to the beacon.
 */
public class Message10EntryFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set by the constructor when available, otherwise taken from the parent fragment in onAttach,
     * and cleared in onDetach.
     */
    private BeaconInteractionListener mListener;

    private EditText mEditTextTextName;
    private EditText mEditTextTextValue;
    private Button mButtonMessage10;
    private Button mButtonOk;
    private Button mButtonMessageCustom;
    private EditText editTextTextCustom;

    private Button mButtonMessageCustomClear;

    private Button Message_6_pt1;
    private Button Message_6_pt2;
    private Button Message_6_pt3;
    private Button Message_6_pt4;
    private Button Message_6_pt5;
    private Button Message_6_pt6;

    /**
     * Replaced each time the list file is parsed; spinner positions index directly into it.
     */
    ArrayList<String> mTestMessages = new ArrayList<>();

    private Spinner mSpinner;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param listener the base interaction listener reference
     * @return A new instance of fragment Message10EntryFragment.
     */
    public static Message10EntryFragment newInstance(BeaconInteractionListener listener) {
        // A fragment the system re-creates goes through the no-argument constructor instead,
        // leaving the listener to onAttach.
        Message10EntryFragment fragment = new Message10EntryFragment(listener);
        return fragment;
    }

    public Message10EntryFragment() {
    }

    public Message10EntryFragment(BeaconInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is used only when no listener was passed in.
        if (mListener == null && getParentFragment() instanceof BeaconInteractionListener) {
            mListener = (BeaconInteractionListener) getParentFragment();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message10, container, false);
        view.setEnabled(false);

        mEditTextTextName = view.findViewById(R.id.editTextTextName);
        mEditTextTextValue = view.findViewById(R.id.editTextTextValue);
        // The button with id button_wipe is the one that sends the message 10 setter.
        mButtonMessage10 = view.findViewById(R.id.button_wipe);
        mButtonOk = view.findViewById(R.id.button_ok);

        editTextTextCustom = view.findViewById(R.id.editTextTextCustom);
        mButtonMessageCustom = view.findViewById(R.id.buttonMessageCustom);
        mButtonMessageCustomClear = view.findViewById(R.id.buttonMessageCustomClear);

        mSpinner = view.findViewById(R.id.spinner);
        mButtonMessage10.setOnClickListener(this);
        mButtonMessageCustom.setOnClickListener(this);
        mButtonOk.setOnClickListener(this);
        mButtonMessageCustomClear.setOnClickListener(this);

        Message_6_pt1 = view.findViewById(R.id.Message_6_pt1);
        Message_6_pt2 = view.findViewById(R.id.Message_6_pt2);
        Message_6_pt3 = view.findViewById(R.id.Message_6_pt3);
        Message_6_pt4 = view.findViewById(R.id.Message_6_pt4);
        Message_6_pt5 = view.findViewById(R.id.Message_6_pt5);
        Message_6_pt6 = view.findViewById(R.id.Message_6_pt6);

        Message_6_pt1.setOnClickListener(this);
        Message_6_pt2.setOnClickListener(this);
        Message_6_pt3.setOnClickListener(this);
        Message_6_pt4.setOnClickListener(this);
        Message_6_pt5.setOnClickListener(this);
        Message_6_pt6.setOnClickListener(this);




        // The download starts on every view creation, and its result arrives later through
        // processFile.
        getListing();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonMessage10) {
            // Nothing is sent unless both the name and the value are non-empty.
            if (mEditTextTextName.getText().toString().length() != 0 && mEditTextTextValue.getText().toString().length() != 0) {
                ArrayList<String> messages = new ArrayList<>();
                messages.add(Message10Factory.createSetterForField(mEditTextTextName.getText().toString(), mEditTextTextValue.getText().toString()));

                // craft an NVM save message
                messages.add(Message12Factory.GenerateSaveNVMMessage());
                // The messages are sent in list order, so the setter goes out before the save
                // message.
                mListener.sendMessagesToBeacon(messages);
            }
        }

        if (view == mButtonMessageCustom) {
            // Text is sent only if it is non-empty and contains both '&' and ':', and it goes out
            // with the same false flag as the presets.
            if (editTextTextCustom.getText().toString().length() != 0 && editTextTextCustom.getText().toString().contains("&") && editTextTextCustom.getText().toString().contains(":")) {
                mListener.sendMessageToBeacon(editTextTextCustom.getText().toString(), false);
            }
        } else if (view == mButtonOk) {
            // Pressing OK hands control back to the listener with the value 4.
            mListener.onFragmentButtonPressed(4);
        } else if (view == mButtonMessageCustomClear) {
            editTextTextCustom.setText("");
        }

        else if (view == Message_6_pt1) {
            mListener.sendMessageToBeacon("&06:B005F\r\n", false);
        }

        else if (view == Message_6_pt2) {
            mListener.sendMessageToBeacon("&06:W000020E140400103FF01159239006170706C69636174696F6E2F636F6D2E626561636F\r\n", false);
        }

        else if (view == Message_6_pt3) {
            mListener.sendMessageToBeacon("&06:W0020206E2E6E66632E636F6E6669672E6F6365616E7369676E616C2E6E666361637469\r\n", false);
        }

        else if (view == Message_6_pt4) {
            mListener.sendMessageToBeacon("&06:W00401F766974795218BE6170706C69636174696F6E2F6F637465742D73747265616D\r\n", false);
        }

        else if (view == Message_6_pt5) {
            mListener.sendMessageToBeacon("&06:W011D01FE\r\n", false);
        }

        else if (view == Message_6_pt6) {
            mListener.sendMessageToBeacon("&10:Total time in Self Test?", false);
        }


    }

    // Download the list
    private void getListing () {
       // The address is the peldario.fileserver system property, or a scheme-only default,
       // followed by a fixed path and the file name.
       downloadFile("cs_007_test_messages.txt").execute(String.format("%s%s", System.getProperty("peldario.fileserver", "https://") + "files.example/plb3/", "cs_007_test_messages.txt"));
    }

    /**
     * This returns an unstarted task that the caller must execute. On completion it parses the
     * file under the same name, and on failure it shows a dialog whose positive button retries
     * getListing.
     */
    public DownloadFileAsyncTask downloadFile(final String theFilename) {
        return new DownloadFileAsyncTask(getContext(), new DownloadFileInterface() {
            @Override
            public void onFileDownloadCompleted() {
                processFile(theFilename);
            }

            @Override
            public void onFileDownloadFailed() {
                // After detach there is no context for a dialog, so the failure is dropped.
                if (getContext() == null) {
                    return;
                }
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file),
                        view -> getListing()
                );
            }

            @Override
            public void onFileDownloadProgressUpdated(int percentDownloaded) {
                // do nothing for now
            }
        }, false);
    }

    public void processFile(String theFilename) {
        if (getContext() == null) {
            return;
        }
        // Only the test message list is parsed into the spinner; any other file name takes the
        // read-only branch below.
        if ("cs_007_test_messages.txt".equals(theFilename)) {
            mTestMessages = new ArrayList<>();

            try {
                FileInputStream fis = getContext().openFileInput(theFilename);
                if (fis!=null) {
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader buff = new BufferedReader(isr);

                    try {
                        String thisLine;
                        // Blank lines are skipped, so spinner positions line up with list indices.
                        while ((thisLine = buff.readLine()) != null) {
                            if (thisLine.length() != 0) {
                                mTestMessages.add(thisLine);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            buff.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // use mTestMessages to populate the spinner
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, mTestMessages);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinner.setAdapter(adapter);
                    // The listener is registered from a posted runnable rather than immediately
                    // after the adapter is set.
                    mSpinner.post(new Runnable() {
                        public void run() {
                            mSpinner.setOnItemSelectedListener(Message10EntryFragment.this);
                        }
                    });
                }
            } catch(Exception e) {
                // Any failure while opening or parsing the file shows the same retry dialog as a
                // failed download.
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file),
                        view -> {
                            getListing();
                        });
            }
        } else {
            // read the downloaded file; its contents are not used
            try
            {
                FileInputStream fis = getContext().openFileInput(theFilename);

                BufferedInputStream bis = new BufferedInputStream(fis);
                BufferedInputStream buf = new BufferedInputStream(bis);
                // The buffer is sized from available() on the local file stream.
                int fileSize = buf.available();

                byte[] outFileBuffer = new byte[fileSize];
                buf.read(outFileBuffer, 0, fileSize);

                buf.close();
            }
            catch (FileNotFoundException e)
            {
                // A missing file and a read error both lead to the retry dialog.
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file),
                        view -> {
                            getListing();
                        });
            }
            catch (IOException e)
            {
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file),
                        view -> {
                            getListing();
                        });
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Text before the first '&' is dropped, so "3 &10:Foo" becomes "&10:Foo", while a line
        // without '&' is copied whole.
        int amp = mTestMessages.get(i).indexOf("&");
        editTextTextCustom.setText(amp >= 0 ? mTestMessages.get(i).substring(amp) : mTestMessages.get(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
