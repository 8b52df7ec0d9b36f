/*
 * Shows an options dialog for one list entry, offering back, rename, delete and, when a previous
 * configuration was supplied, a reprint-labels button. The host passes the entry's position,
 * beacon information, optional previous configuration and a listener through the constructor. The
 * buttons report back through that listener and then close the dialog. The layout and click
 * handlers are built in onCreateDialog, while the title and subtitle text are filled in later in
 * onStart.
 */
package com.zaltefen.config.peldario.home;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaltefen.config.peldario.R;

import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

public class CustomDialog extends DialogFragment {
    /**
     * May be null; null hides the reprint button, otherwise this map is handed to reprintLabels
     * when that button is clicked.
     */
    private final Map<String, Object> mBeaconPreviousConfig;
    /**
     * Position of the entry in the host's list, echoed back to onRenameClicked and
     * onDeleteClicked; -1 when the dialog is re-created through the no-argument constructor.
     */
    private final int mPosition;
    private BeaconBasicInformation mBeaconInfo;
    private BeaconOptionsClickListener mListener;

    public CustomDialog(int position,
                        BeaconBasicInformation data,
                        Map<String, Object> mBeaconPreviousConfig,
                        BeaconOptionsClickListener listener) {
        this.mPosition = position;
        this.mBeaconInfo = data;
        this.mBeaconPreviousConfig = mBeaconPreviousConfig;
        this.mListener = listener;
    }

    public CustomDialog() {
        // Used when the dialog is re-created; it then has no entry to act on (see onCreate).
        this(-1, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created dialog has no entry or listener, so it closes instead of showing.
        if (mListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Construct dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.product_options);
        final Button backButton = dialog.findViewById(R.id.backButton);
        // Back only closes the dialog; the reprint handler below reuses this button to close
        // before it reports.
        backButton.setOnClickListener(v -> dismiss());

        Button renameButton = dialog.findViewById(R.id.renameButton);
        // The listener receives the position before the dialog is dismissed; delete below follows
        // the same order.
        renameButton.setOnClickListener(v -> {
            mListener.onRenameClicked(mPosition);
            dismiss();
        });

        Button deleteButton = dialog.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(v -> {
            mListener.onDeleteClicked(mPosition);
            dismiss();
        });

        // Without a previous configuration the reprint button is set to GONE, so it takes no space
        // in the layout.
        if (mBeaconPreviousConfig == null) {
            dialog.findViewById(R.id.reprintLabels).setVisibility(View.GONE);
        } else {
            Button reprintLabels = dialog.findViewById(R.id.reprintLabels);
            reprintLabels.setOnClickListener(v -> {
                // Clicking back first closes the dialog the same way the back button does, and
                // only then does the host receive the stored configuration.
                backButton.callOnClick();
                mListener.reprintLabels(mBeaconPreviousConfig);
            });
        }

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            // Full screen width with height fitted to the content; applied in onStart, after
            // onCreateDialog has built the dialog.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }

        TextView title = dialog.findViewById(R.id.title);
        // Falls back to the product name only when the friendly name is null; an empty friendly
        // name is still shown as the title.
        title.setText(mBeaconInfo.mFriendlyName == null ? mBeaconInfo.mProductName : mBeaconInfo.mFriendlyName);

        TextView subtitle = dialog.findViewById(R.id.subtitle);
        String productDetails1 = mBeaconInfo.getProductName();
        // A product code, if present, is placed directly before the serial number with no
        // separator; a null code adds nothing.
        String productDetails2 = String.format("%s: %s%s", getResources().getString(R.string.serialNumber),
                mBeaconInfo.getProductCode() == null ? "" : mBeaconInfo.getProductCode(),
                mBeaconInfo.getSerialNumber());
        String fullString = productDetails1 + ": " + productDetails2;
        SpannableString spannableString = new SpannableString(fullString);
        // Only the product name prefix, from index 0 to its length, is bold. Example: name "X",
        // code "AB", serial "123" gives "X: <serial label>: AB123" with just "X" in bold.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, productDetails1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setText(spannableString);
    }

    /**
     * Implemented by the host; each callback is triggered by a button click, and the position it
     * receives is the one given to the constructor.
     */
    public interface BeaconOptionsClickListener {
        void onRenameClicked(int position);

        void onDeleteClicked(int position);

        void reprintLabels(Map<String, Object> previousConfig);
    }
}
