/*
 * Scans a code that holds a battery expiry date as month and two-digit year, checks that it
 * parses, shows it to the user and reports it to the flow. Scanning starts as soon as the view
 * exists and stops after one result. A loading animation then plays once, and when it ends the
 * text is either accepted or rejected. Accepted text is shown in a month-and-year format and sent
 * to the listener. Rejected text brings up a dialog. The rescan button clears the stored date and
 * scans again, and canProceed passes only while a parsed date is stored. The scanner follows the
 * fragment's resume, pause and view destruction.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cl.jesualex.stooltip.Tooltip;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BatteryReplacementScanFragment extends BaseBatteryReplacementFragment implements View.OnClickListener {
    //region Construction
    public static BatteryReplacementScanFragment newInstance() {
        BatteryReplacementScanFragment fragment = new BatteryReplacementScanFragment();
        return fragment;
    }
    //endregion

    // region Overriden Fragment Methods
    private CompoundBarcodeView mBarcodeView;
    private TextView mPrompt;
    private LinearLayout mAnimationLayout;
    private LottieAnimationView mAnimationView;
    /**
     * Last accepted scan in MMyy form. An empty value means nothing valid is stored yet, and
     * canProceed checks for that.
     */
    private String mBatteryExpiryDate = "";
    private Button mRescanButton;
    private Tooltip mTooltip;
    private TextView mBatteryExpiry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_scan_battery, container, false);

        mBarcodeView = v.findViewById(R.id.barcode_scanner);
        mPrompt = v.findViewById(R.id.prompt);
        mAnimationLayout = v.findViewById(R.id.loadingAnimationLayout);
        mAnimationView = v.findViewById(R.id.animationView);
        mBatteryExpiry = v.findViewById(R.id.batteryExpiry);
        mRescanButton = v.findViewById(R.id.rescanButton);
        mRescanButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first scan as soon as the views bound in onCreateView exist.
        startScanning();
    }

    public void startScanning() {
        mBarcodeView.getStatusView().setText("");
        // decodeSingle delivers one result and then stops. Every new scan must call startScanning
        // again, as onClick does, and the error dialog reaches onClick through the rescan button.
        mBarcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Held aside until it parses, so canProceed stays false for text that is not a date.
                final String scannedText = result.getText(); // mmyy
                // Swaps the scanner and prompt for the loading animation while the result is
                // handled.
                mBarcodeView.setVisibility(View.GONE);
                mPrompt.setVisibility(View.GONE);
                mAnimationLayout.setVisibility(View.VISIBLE);
                mAnimationView.setAnimation(R.raw.loading_complete);
                // Plays once so that onAnimationEnd fires and the result gets shown.
                mAnimationView.loop(false);
                mAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimationLayout.setVisibility(View.GONE);
                        mAnimationView.cancelAnimation();
                        // Removed so that a later scan, which adds its own end listener, does not
                        // also run this one.
                        mAnimationView.removeAllAnimatorListeners();
                        mBatteryExpiry.setVisibility(View.VISIBLE);
                        final SimpleDateFormat dateFormatIn = new SimpleDateFormat("MMyy",  (Locale.getDefault()));
                        Calendar calendar = Calendar.getInstance();
                        // With the two-digit year window starting in 2000, a scanned year falls in
                        // 2000 to 2099; for example 0325 parses as March 2025.
                        calendar.set(2000, 0, 1);
                        dateFormatIn.set2DigitYearStart(calendar.getTime());
                        // Strict parsing rejects out-of-range values such as month 13, which
                        // lenient parsing would roll over into the next year.
                        dateFormatIn.setLenient(false);

                        // Formats the month as a short name and the year in full, in the device
                        // locale; in English, March 2025 shows as Mar 2025.
                        final SimpleDateFormat dateFormatOut = new SimpleDateFormat("MMM yyyy", (Locale.getDefault()));
                        try {
                            Date convertedDate = dateFormatIn.parse(scannedText);
                            // Stores and sends the raw MMyy text, not the parsed Date.
                            mBatteryExpiryDate = scannedText;
                            mListener.onBatteryExpiryDateScanned(mBatteryExpiryDate);
                            mBatteryExpiry.setText(String.format(
                                    getResources().getString(R.string.new_battery_expiry),
                                    dateFormatOut.format(convertedDate)));
                        } catch (ParseException e) {
                            // The dialog's button rescans. Until then mBatteryExpiryDate stays
                            // empty, so canProceed stays false.
                            DialogHelpers.showDialogWithPositiveListener(
                                    getContext(),
                                    R.string.error,
                                    getResources().getString(R.string.cant_decode_qr_code_data),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mRescanButton.callOnClick();
                                        }
                                    });
                        }
                        // Shown after either outcome, so a new scan can always be started from
                        // here.
                        mRescanButton.setVisibility(View.VISIBLE);

                    }
                });
                mAnimationView.playAnimation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview runs only while the page is resumed, and onPause pauses it again.
        mBarcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // pauseAndWait pauses scanning and waits for the camera to close before the view goes
        // away.
        mBarcodeView.pauseAndWait();
    }

    @Override
    public boolean canProceed() {
        // Only text that parsed as a month and year is stored, so any non-empty value is accepted.
        if (mBatteryExpiryDate.length() != 0){
            return true;
        }
        return false;
    }

    @Override
    public void showReasonAndResolve(StepProceederResolver stepProceederResolver) {
        // Called when the user tries to move on without a valid scan. It only shows a message and
        // does not use the resolver.
        DialogHelpers.showMessageDialog(getContext(), R.string.error, R.string.must_scan_qr);
    }

    @Override
    public void onClick(View view) {
        // Clearing the date first blocks proceeding until the next scan parses.
        mBatteryExpiryDate = "";
        mAnimationLayout.setVisibility(View.GONE);
        mBatteryExpiry.setVisibility(View.GONE);
        mRescanButton.setVisibility(View.GONE);
        mBarcodeView.setVisibility(View.VISIBLE);
        mPrompt.setVisibility(View.VISIBLE);
        startScanning();
    }
}
