/*
 * Downloads a listing of firmware file names from a remote server and shows it in a spinner. It
 * then downloads the chosen file, builds a FirmwareUpdater from its bytes and shows that
 * firmware's metadata. From there the floating button opens one of two write screens. Control runs
 * from onStart to getListing, then through downloadFile to processFile, which handles either the
 * listing or a firmware file, and on to assignData. setupUserInterfaceForState switches between
 * the loading, selection and details panes. The loaded FirmwareUpdater is published to the
 * activity-scoped shared model.
 */
package com.zaltefen.config.peldario.firmware.update;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.AnimationFactory;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import peldario.com.oceansignalsdk.firmware.DownloadFileAsyncTask;
import peldario.com.oceansignalsdk.firmware.DownloadFileInterface;
import peldario.com.oceansignalsdk.firmware.FirmwareUpdater;

/*
Upgrade Firmware Version
Select Firmware (from remote location)
View Firmware Details
Write Firmware (uses efr option for large files)
 */
public class UpgradeFirmwareFragment extends Fragment {

    /**
     * Each state shows exactly one of three panes: the progress text, the spinner with its
     * download button, or the scrolling details.
     */
    enum FIRMWARE_SELECTION_STATE {LOADING, SELECT_FIRMWARE, VIEW_FIRMWARE}

    //Firmware download location
    private static final String url = System.getProperty("peldario.fileserver", "https://") + "downloads.example/plb3/";
    //Firmware View Elements
    private TextView mProductNameTitle;
    private TextView mProductNameContent;
    private TextView mFirmwareVersionTitle;
    private TextView mFirmwareVersionContent;
    private TextView mReleaseStatusTitle;
    private TextView mReleaseStatusContent;
    private TextView mBuildDateTitle;
    private TextView mBuildDateContent;
    private TextView mGitTagTitle;
    private TextView mGitTagContent;
    private TextView mGitHashTitle;
    private TextView mGitHashContent;
    private TextView mShortCommentTitle;
    private TextView mShortCommentContent;
    private TextView mDetailsTitle;
    private TextView mDetailsContent;
    private TextView mKnownIssuesTitle;
    private TextView mKnownIssuesContent;
    private TextView mSourcePathTitle;
    private TextView mSourcePathContent;
    private TextView mWriteOptionsTitle;
    private TextView mWriteOptionsContent;
    private ScrollView mScrollView;
    //Spinner Selection Elements
    private LinearLayout mSelectFirmwareLayout;
    private Spinner mSpinner;
    private Button mButton;
    //Loading Elements
    private LinearLayout mLoadingLayout;
    private TextView mLoadingText;
    //Firmware Updater
    private FirmwareUpdater mFirmwareUpdater;
    //Navigation Button
    private FloatingActionButton mFab;
    //View Model
    private SharedFirmwareUpdateViewModel mModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.upgrade_firmware_fragment, container, false);
    }

    /**
     * The views must be bound before any download callback arrives, because processFile,
     * assignData and the progress callback all write to these fields.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Assign content views to elements
        mProductNameTitle = view.findViewById(R.id.productNameTitle);
        mProductNameContent = view.findViewById(R.id.productNameContent);
        mFirmwareVersionTitle = view.findViewById(R.id.FirmwareVersionTitle);
        mFirmwareVersionContent = view.findViewById(R.id.FirmwareVersionContent);
        mReleaseStatusTitle = view.findViewById(R.id.ReleaseStatusTitle);
        mReleaseStatusContent = view.findViewById(R.id.ReleaseStatusContent);
        mBuildDateTitle = view.findViewById(R.id.BuildDateTitle);
        mBuildDateContent = view.findViewById(R.id.BuildDateContent);
        mGitTagTitle = view.findViewById(R.id.GitTagTitle);
        mGitTagContent = view.findViewById(R.id.GitTagContent);
        mGitHashTitle = view.findViewById(R.id.GitHashTitle);
        mGitHashContent = view.findViewById(R.id.GitHashContent);
        mShortCommentTitle = view.findViewById(R.id.ShortCommentTitle);
        mShortCommentContent = view.findViewById(R.id.ShortCommentContent);
        mDetailsTitle = view.findViewById(R.id.DetailsTitle);
        mDetailsContent = view.findViewById(R.id.DetailsContent);
        mKnownIssuesTitle = view.findViewById(R.id.KnownIssuesTitle);
        mKnownIssuesContent = view.findViewById(R.id.KnownIssuesContent);
        mSourcePathTitle = view.findViewById(R.id.SourcePathTitle);
        mSourcePathContent = view.findViewById(R.id.SourcePathContent);
        mWriteOptionsTitle = view.findViewById(R.id.WriteOptionsTitle);
        mWriteOptionsContent = view.findViewById(R.id.WriteOptionsContent);

        //Assign elements
        mLoadingLayout = view.findViewById(R.id.loadingLayout);
        mScrollView = view.findViewById(R.id.scrollView);
        // The progress label is looked up inside the loading layout, not in the whole view.
        mLoadingText = mLoadingLayout.findViewById(R.id.loadingLabel);
        mFab = view.findViewById(R.id.fab);
        mSelectFirmwareLayout = view.findViewById(R.id.selectFirmware);
        mSpinner = view.findViewById(R.id.spinner);
        mButton = view.findViewById(R.id.downloadButton);
        //Button animation
        Animator fabAnimation = AnimationFactory.createWobbleAnimator(mFab);
        fabAnimation.start();
        //Shared Model View
        mModel = new ViewModelProvider(requireActivity()).get(SharedFirmwareUpdateViewModel.class);
    }

    //Get a list of files that can be downloaded
    public void onStart() {
        super.onStart();
        // This runs every time the fragment starts, including on return from another screen. Each
        // time, the listing is fetched again, and once it is processed the selection pane replaces
        // any firmware details.
        getListing();
    }

    //Get remote listing of files
    private void getListing() {
        final String theFilename = "listing.txt";
        DownloadFileAsyncTask downloadTask = downloadFile(theFilename);
        downloadTask.execute(String.format("%s%s", url, theFilename));
    }

    //Download firmware file at url
    private void getFirmware(String fileName) {
        // The spinner entry is added to the base URL as it is, and the same name is used to open
        // the downloaded copy.
        DownloadFileAsyncTask downloadTask = downloadFile(fileName);
        downloadTask.execute(String.format("%s%s", url, fileName));
    }

    //Delegate download complete/fail
    public DownloadFileAsyncTask downloadFile(String theFilename) {
        // One callback serves both the listing and firmware downloads. processFile opens the
        // result by the same name with openFileInput, so the download has to be stored in
        // app-private files under that name. A fragment that has left its activity, for example
        // one rebuilt after a rotation, ignores the result.
        return new DownloadFileAsyncTask(this.getContext(), new DownloadFileInterface() {
            @Override
            public void onFileDownloadCompleted() {
                if (!isAdded()) {
                    return;
                }
                //Apply to model
                processFile(theFilename);
            }

            @Override
            public void onFileDownloadFailed() {
                if (!isAdded()) {
                    return;
                }
                // The retry fetches the listing again rather than the file that failed, so the
                // user goes back to choosing.
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file), view -> {
                    getListing();
                });
            }

            @Override
            public void onFileDownloadProgressUpdated(int value) {
                if (!isAdded()) {
                    return;
                }
                // For value 42 this shows the downloading text followed by "42 %". The percent
                // sign is passed as an argument so the format string doesn't treat it as a format
                // specifier.
                mLoadingText.setText(String.format(Locale.UK, "%s %d %s", getResources().getString(R.string.downloading), value, "%"));
            }
        }, false);
    }

    //List downloaded listing onto select firmware spinner menu, or load a downloaded firmware file
    public void processFile(String fileName) {

        //Process listing file
        if ("listing.txt".equals(fileName)) {

            ArrayList<String> lines = new ArrayList<String>();
            try {
                FileInputStream input = getContext().openFileInput(fileName);
                if (input != null) {
                    String line;
                    InputStreamReader inputStreamReader = new InputStreamReader(input);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    try {
                        while (true) {
                            // If a read error happens partway through, the lines read so far are
                            // still shown.
                            if ((line = reader.readLine()) == null) break;
                            lines.add(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reversing puts the last line of the file at the top, so it is the spinner's
                    // default choice. For example, a file listing a.bin then b.bin shows b.bin
                    // first.
                    Collections.reverse(lines);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, lines);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    this.mSpinner.setAdapter(adapter);
                    // A new listener replaces the old one each time a listing is processed, so the
                    // button always reads from the current adapter.
                    this.mButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // With an empty listing nothing is selected, so there is nothing to
                            // download.
                            if (mSpinner.getSelectedItem() == null) {
                                return;
                            }
                            // The loading pane is shown before the download starts, so progress
                            // updates are visible.
                            setupUserInterfaceForState(FIRMWARE_SELECTION_STATE.LOADING);
                            getFirmware(mSpinner.getSelectedItem().toString());

                        }
                    });

                    setupUserInterfaceForState(FIRMWARE_SELECTION_STATE.SELECT_FIRMWARE);
                }
            } catch (Exception e) {
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file), view -> {
                    getListing();
                });
            }
        } else {
            // data stays null if the file can't be read, and the second try block below still
            // runs.
            byte[] data = null;
            //Process firmware file
            try {
                FileInputStream inputStream = null;
                inputStream = getContext().openFileInput(fileName);

                BufferedInputStream buf = new BufferedInputStream(inputStream);
                BufferedInputStream bis = new BufferedInputStream(buf);
                // The buffer is sized from available() and filled by one read call.
                int len = bis.available();
                data = new byte[len];
                bis.read(data, 0, len);
                bis.close();
            } catch (FileNotFoundException exception) {
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file), view -> {
                    getListing();
                });
            } catch (IOException exception) {
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.cant_download_file), view -> {
                    getListing();
                });
            }
            try {
                // Any exception from building the updater or from showing its metadata is reported
                // with the file_crc message and leads back to the listing.
                mFirmwareUpdater = new FirmwareUpdater(data);
                // The firmware goes into the shared model before its details are shown, so the
                // model holds it even if assignData fails.
                mModel.putFirmware(mFirmwareUpdater);
                assignData();
            } catch (Exception exception) {
                exception.printStackTrace();
                DialogHelpers.showDialogWithPositiveListener(getContext(), R.string.DialogError, getResources().getString(R.string.file_crc), view -> {
                    getListing();
                });
            }
        }
    }

    //Show the metadata of the firmware loaded into FirmwareUpdater
    public void assignData() {
        this.mProductNameContent.setText(mFirmwareUpdater.getMetaData().getProductName());
        this.mFirmwareVersionContent.setText(mFirmwareUpdater.getMetaData().getFirmwareVersion());
        this.mReleaseStatusContent.setText(mFirmwareUpdater.getMetaData().isReleased() ? getResources().getText(R.string.general_yes) : getResources().getText(R.string.general_no));
        // Build dates show day-month-year with a 24-hour time; the fixed English locale keeps the
        // digits the same on every device.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        this.mBuildDateContent.setText(formatter.format(mFirmwareUpdater.getMetaData().getDateTime()));
        this.mGitTagContent.setText(mFirmwareUpdater.getMetaData().getGitTag());
        this.mGitHashContent.setText(mFirmwareUpdater.getMetaData().getGitHash());
        this.mShortCommentContent.setText(mFirmwareUpdater.getMetaData().getShortComment());
        this.mDetailsContent.setText(mFirmwareUpdater.getMetaData().getDetails());
        this.mKnownIssuesContent.setText(mFirmwareUpdater.getMetaData().getKnownIssues());
        this.mSourcePathContent.setText(mFirmwareUpdater.getMetaData().getSourcePath());
        this.mWriteOptionsContent.setText(mFirmwareUpdater.getMetaData().getWriteOptions().toString());
        setupUserInterfaceForState(FIRMWARE_SELECTION_STATE.VIEW_FIRMWARE);
        // The listener reads mFirmwareUpdater when clicked, so it always acts on the most recently
        // loaded firmware.
        this.mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Ultra large firmware
                if (mFirmwareUpdater.getFirmware().getRawFirmwareData().length > 65535) {
                    NavHostFragment.findNavController(UpgradeFirmwareFragment.this)
                            .navigate(R.id.action_UpgradeFirmwareFragment_to_Write_Firmware_Efr);
                } else {
                    //Traditional firmware
                    NavHostFragment.findNavController(UpgradeFirmwareFragment.this)
                            .navigate(R.id.action_UpgradeFirmwareFragment_to_Write_Firmware);
                }
            }
        });
    }

    //Control element visibility
    public void setupUserInterfaceForState(FIRMWARE_SELECTION_STATE state) {
        // The button is hidden in every state except VIEW_FIRMWARE, which is entered only after
        // assignData has set its click listener.
        if (state == FIRMWARE_SELECTION_STATE.SELECT_FIRMWARE) {
            this.mSelectFirmwareLayout.setVisibility(View.VISIBLE);
            this.mLoadingLayout.setVisibility(View.GONE);
            this.mScrollView.setVisibility(View.GONE);
            this.mFab.setVisibility(View.GONE);
        } else if (state == FIRMWARE_SELECTION_STATE.VIEW_FIRMWARE) {
            this.mLoadingLayout.setVisibility(View.GONE);
            this.mSelectFirmwareLayout.setVisibility(View.GONE);
            this.mScrollView.setVisibility(View.VISIBLE);
            this.mFab.setVisibility(View.VISIBLE);
        } else if (state == FIRMWARE_SELECTION_STATE.LOADING) {
            this.mLoadingLayout.setVisibility(View.VISIBLE);
            this.mSelectFirmwareLayout.setVisibility(View.GONE);
            this.mScrollView.setVisibility(View.GONE);
            this.mFab.setVisibility(View.GONE);
        }
    }

}
