/*
 * Wraps a Dialog holding two NumberPickers so a caller can pick a month and a year. The
 * constructor builds everything, including the OK and Cancel handlers, and show must then be
 * called to display it. OK passes the chosen month (1 to 12) and year to the listener and then
 * dismisses the dialog. Cancel only dismisses it.
 */
package com.zaltefen.config.peldario.customviews;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;

import com.zaltefen.config.peldario.R;

public class MonthYearPickerDialog {
    private final Dialog dialog;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public interface OnDateSelectedListener {
        void onDateSelected(int month, int year);
    }

    public MonthYearPickerDialog(Context context, int month, int year, int minYear, int maxYear , OnDateSelectedListener listener) {
        // Initialize the dialog
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_month_year_picker);
        monthPicker = dialog.findViewById(R.id.monthPicker);
        yearPicker = dialog.findViewById(R.id.yearPicker);
        Button okButton = dialog.findViewById(R.id.okButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);

        // Populate month picker
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Months run from 1 to 12, so January is 1, and the displayed names map one-for-one onto
        // that range.
        monthPicker.setValue(month);
        monthPicker.setDisplayedValues(new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"});

        // Populate year picker
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // The year range is inclusive, so minYear 1 and maxYear 5 offer five choices.
        yearPicker.setValue(year);

        okButton.setOnClickListener(view -> {
            listener.onDateSelected(monthPicker.getValue(), yearPicker.getValue());
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(view -> dialog.dismiss());
    }

    public void show()
    {
        dialog.show();
    }
}
