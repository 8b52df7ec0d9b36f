/*
 * Builds the app's dialogs on the LovelyDialog library, giving each the same look: a
 * menuViewBackground top colour, a warning or account icon and a horizontal button row. Every show
 * method and createTextEntryDialog display the dialog at once. The other create methods return the
 * configured LovelyStandardDialog unshown, so the caller can adjust it and must call show()
 * itself. Button callbacks are plain View.OnClickListener values passed straight through, and a
 * null leaves that button with no callback of its own. The two custom-layout methods inflate their
 * own views and wire their own buttons, and they pass the user's result to okListener as the
 * clicked view's tag.
 */
package com.zaltefen.config.peldario.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.userconfig.MmsiValidator;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

public class DialogHelpers {
    /**
     * Shows the dialog immediately with the AppTheme style and the account icon. inputType and
     * filter are handed to setInputFilter exactly as given, and listener is attached to the OK
     * button only.
     */
    public static void createTextEntryDialog(Context context,
                                             int title, String message,
                                             int inputType, LovelyTextInputDialog.TextFilter filter,
                                             LovelyTextInputDialog.OnTextInputConfirmListener listener) {
        new LovelyTextInputDialog(context, R.style.AppTheme)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(title)
                .setMessage(message)
                .setInputFilter(inputType, filter)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setConfirmButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Both buttons get null listeners, so the caller gets no callback from either one; use the
     * overload that takes negativeListener to react to No.
     */
    public static void showMessageDialog(Context ctx,
                                         int titleId,
                                         String message) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Same look as showMessageDialog but with a single Yes button and no callback, for messages
     * that only need to be acknowledged.
     */
    public static void showConfirmationDialog(Context ctx,
                                              int titleId,
                                              String message) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Takes the message as a string resource id rather than a String. Like showConfirmationDialog,
     * it has only a Yes button.
     */
    public static void showMessageDialog(Context ctx,
                                         int titleId,
                                         int messageId) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(messageId)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Only the No button reports back to the caller; Yes is given a null listener.
     */
    public static void showMessageDialog(Context ctx,
                                         int titleId,
                                         String message, View.OnClickListener negativeListener) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(android.R.string.no, negativeListener)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Built like the four-argument showMessageDialog, but returned unshown so the caller can
     * change it and then call show().
     */
    public static LovelyStandardDialog createMessageDialog(Context ctx,
                                                           int titleId,
                                                           String message, View.OnClickListener negativeListener) {
        return new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(android.R.string.no, negativeListener)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24);
    }

    /**
     * Uses the app's own buttonNo and buttonYes strings instead of the platform's android.R yes/no
     * texts, and lets the caller hook both buttons. The dialog is returned unshown.
     */
    public static LovelyStandardDialog createMessageDialog(Context ctx,
                                                           int titleId,
                                                           String message,
                                                           View.OnClickListener negativeListener,
                                                           View.OnClickListener positiveListener) {
        return new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(R.string.buttonNo, negativeListener)
                .setPositiveButton(R.string.buttonYes, positiveListener)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24);
    }

    /**
     * Three-button form where the caller supplies every label and listener, adding a neutral
     * button to the row. The dialog is returned unshown.
     */
    public static LovelyStandardDialog createMessageDialog(Context ctx,
                                                           int titleId,
                                                           String message,
                                                           String buttonNegativeText,
                                                           View.OnClickListener negativeListener,
                                                           String buttonPositiveText,
                                                           View.OnClickListener positiveListener,
                                                           String buttonNeutralText,
                                                           View.OnClickListener neutralListener) {
        return new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(buttonNegativeText, negativeListener)
                .setPositiveButton(buttonPositiveText, positiveListener)
                .setNeutralButton(buttonNeutralText, neutralListener)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24);
    }

    /**
     * Single-button dialog with the account icon instead of the warning icon. It is returned
     * unshown, and unlike showDialogWithPositiveListener it never calls setCancelable.
     */
    public static LovelyStandardDialog createDialogWithPositiveListener(Context ctx,
                                                                        int titleId,
                                                                        String message,
                                                                        View.OnClickListener positiveListener) {
        return new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, positiveListener);
    }

    /**
     * Shows the same single-button dialog as createDialogWithPositiveListener, but displays it at
     * once.
     */
    public static void showDialogWithPositiveListener(Context ctx,
                                                      int titleId,
                                                      String message,
                                                      View.OnClickListener positiveListener) {
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // Yes and its positiveListener are how the dialog is left.
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setCancelable(false)
                .setTopColorRes(R.color.menuViewBackground)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, positiveListener)
                .show();
    }

    /**
     * Both No and Yes report to the caller, using the platform's yes/no labels.
     */
    public static void showMessageDialog(Context ctx, int titleId, String message,
                                         View.OnClickListener negativeListener,
                                         View.OnClickListener positiveListener) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(android.R.string.no, negativeListener)
                .setPositiveButton(android.R.string.yes, positiveListener)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Like the five-argument form, except the caller also supplies both button labels.
     */
    public static void showMessageDialog(Context ctx, int titleId, String message,
                                         View.OnClickListener negativeListener,
                                         String negativeText,
                                         final View.OnClickListener positiveListener,
                                         String positiveText) {
        new LovelyStandardDialog(ctx, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(titleId)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .show();
    }

    /**
     * Adds one RadioButton per entry of texts to the group in the dialog_operating_mode layout,
     * and shows the matching descriptions entry below it. The choice is reported through the tag
     * of the Yes button. descriptions must have at least as many entries as texts, because it is
     * indexed by the same position.
     */
    public static void showCustomRadioButtonDialog(final Context context, String title, final String[] texts, final String[] descriptions, int selectedIndex,
                                                   final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        // Inflate custom layout
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_operating_mode, null);

        // Initialize views inside the custom layout
        final RadioGroup radioButtonsContainer = customView.findViewById(R.id.radioGroupOperatingMode);
        final TextView descriptionTextView = customView.findViewById(R.id.descriptionTextView);

        for (int i = 0; i < texts.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Each button's id is its array index, so with three texts the ids are 0, 1 and 2, and
            // the checked id maps straight back to both arrays.
            radioButton.setId(i); // Set here the id
            radioButton.setText(texts[i]);
            radioButtonsContainer.addView(radioButton); // Add to group

            // Set the default selected option and its description
            if (i == selectedIndex) {
                // If selectedIndex matches no position (for example -1), no button starts checked
                // and the description view keeps what the layout gives it.
                radioButton.setChecked(true);
                // Set directly because the change listener is attached only after setChecked, so
                // the initial check does not trigger it.
                descriptionTextView.setText(descriptions[i]);
            }

            // Update the description when a new option is selected
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // getId() is the index assigned above; picking the third button, for example,
                    // shows descriptions[2].
                    descriptionTextView.setText(descriptions[radioButton.getId()]);
                }
            });
        }
        //After inflating your custom view, find the buttons
        Button btnYes = customView.findViewById(R.id.btn_yes);
        Button btnNo = customView.findViewById(R.id.btn_no);
        //Now create your LovelyCustomDialog
        LovelyCustomDialog build = new LovelyCustomDialog(context)
                .setView(customView)
                .setTopColorRes(R.color.menuViewBackground)
                .setTitle(title)
                .setIcon(R.drawable.ic_baseline_warning_24);

        btnYes.setOnClickListener(v -> {
            // Returns -1 when no button is checked, for example when selectedIndex was out of
            // range and the user has not picked one yet.
            int operatingModeId = radioButtonsContainer.getCheckedRadioButtonId();
            if (okListener != null) {
                // The index reaches okListener as an Integer tag on the clicked button, and the
                // listener reads it with getTag().
                v.setTag(operatingModeId);
                okListener.onClick(v);
                // The dismiss sits inside the null check, so without an okListener this button
                // leaves the dialog open.
                build.dismiss();
            }
        });
        // Same pattern as Yes: the dialog closes here only when cancelListener is non-null.
        btnNo.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
                build.dismiss();
            }
        });
        build.show();
    }

    /**
     * Edits a value in the dialog_edit_text_mode layout and checks it with validator both while
     * the user types and again on OK. Only text that passes reaches okListener, as a trimmed
     * String tag on the OK button.
     */
    public static void showTextEntryDialog(final Context parent, final String title, final String explain, final String initialMmsi, final MmsiValidator validator,
                                           final View.OnClickListener okListener, final View.OnClickListener cancelListener, final View.OnClickListener thirdListener) {
        final Context context = parent;
        // Inflate custom layout
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text_mode, null);

        // Initialize views inside the custom layout
        final EditText editText = customView.findViewById(R.id.editTextInput);
        editText.setText(initialMmsi);
        // explain is optional; when it is null, the dialogExplain view keeps whatever the layout
        // gives it.
        if (explain != null) {
            TextView explainDialogTextView = customView.findViewById(R.id.dialogExplain);
            explainDialogTextView.setText(explain);
        }
        final TextView validationMessageTextView = customView.findViewById(R.id.dialogError);

        // Live check on every edit: the error view shows the message for a failing result, or is
        // cleared once the text is OK. This text is not trimmed, unlike the value checked on OK.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mmsi = s.toString();
                MmsiValidator validatorInstance = validator.withMmsi(mmsi, mmsi);
                if (validatorInstance.Validate() != MmsiValidator.eMMSIValidator.OK) {
                    // The result's id() is used as a string resource and is resolved through the
                    // parent context's resources.
                    validationMessageTextView.setText(parent.getResources().getString(validatorInstance.Validate().id()));
                } else {
                    validationMessageTextView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set dialog title
        TextView dialogTitle = customView.findViewById(R.id.dialogTitle);
        // The title goes into the layout's own dialogTitle view; setTitle is never called on the
        // dialog.
        dialogTitle.setText(title);

        //After inflating your custom view, find the buttons
        Button btnOk = customView.findViewById(R.id.btn_ok);
        Button btnCancel = customView.findViewById(R.id.btn_cancel);
        Button btnThird = customView.findViewById(R.id.btn_third);
        //Now create your LovelyCustomDialog
        LovelyCustomDialog customDialog = new LovelyCustomDialog(context)
                .setView(customView)
                .setTopColorRes(R.color.menuViewBackground)
                .setIcon(R.drawable.ic_baseline_warning_24)
                .setCancelable(true);
        btnOk.setOnClickListener(v -> {
            // Trimmed before validating, so " 123 " is checked and passed on as "123".
            String mmsi = editText.getText().toString().trim();
            MmsiValidator validatorInstance = validator.withMmsi(mmsi, mmsi);
            // On failure the dialog stays open with the error shown, and okListener is not called.
            if (validatorInstance.Validate() != MmsiValidator.eMMSIValidator.OK) {
                validationMessageTextView.setText(parent.getResources().getString(validatorInstance.Validate().id()));
            } else {
                if (okListener != null) {
                    v.setTag(mmsi);
                    okListener.onClick(v);
                }
                // Dismisses even when okListener is null, unlike the radio-button dialog.
                customDialog.dismiss();
            }
        });
        // Cancel closes the dialog whether or not a listener was given, calling cancelListener
        // first if it is present.
        btnCancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            customDialog.dismiss();
        });
        // Behaves like Cancel: thirdListener runs if present, then the dialog closes.
        btnThird.setOnClickListener(v -> {
            if (thirdListener != null) {
                thirdListener.onClick(v);
            }

            customDialog.dismiss();
        });
        customDialog.show();
    }
}
