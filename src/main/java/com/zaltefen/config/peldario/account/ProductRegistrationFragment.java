/*
 * Collects the retailer and purchase date for a product whose name and serial arrive as arguments,
 * then hands them to the parent fragment manager as a fragment result. The date field opens a
 * picker bounded by a fixed earliest date and today, and onDateSet writes the chosen day into the
 * field. Saving with either field empty shows an error dialog instead of posting. The posted
 * bundle carries only ARG_RETAILER and ARG_DATE, under the PRODUCT_REGISTRATION key.
 */
package com.zaltefen.config.peldario.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

import java.util.Calendar;

public class ProductRegistrationFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public static final String ARG_PRODUCT_NAME = "PRODUCT_NAME";
    public static final String ARG_PRODUCT_SERIAL = "PRODUCT_SERIAL";
    public static final String ARG_RETAILER = "RETAILER";
    public static final String ARG_DATE = "DATE";
    /**
     * Result key the parent listens on. ARG_PRODUCT_NAME and ARG_PRODUCT_SERIAL are read from the
     * arguments, while ARG_RETAILER and ARG_DATE are written to the result.
     */
    public static final String PRODUCT_REGISTRATION = "PRODUCT_REGISTRATION";

    private EditText mProductName;
    private EditText mProductSerial;
    private EditText mPurchasedFromContent;
    private EditText mPurchasedDateContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_product_reg, container, false);

        mProductName = v.findViewById(R.id.productName);
        mProductSerial = v.findViewById(R.id.productSerial);
        mPurchasedFromContent = v.findViewById(R.id.purchasedFromContent);
        mPurchasedDateContent = v.findViewById(R.id.purchasedDateContent);
        mPurchasedDateContent.setOnClickListener(this);
        Button mSaveButton = v.findViewById(R.id.button_save);
        mSaveButton.setOnClickListener(this);

        // Arguments are required, since a null bundle fails on the next line. A missing key gives
        // null, which leaves the field empty.
        Bundle bundle = getArguments();
        mProductName.setText(bundle.getString(ARG_PRODUCT_NAME));
        mProductSerial.setText(bundle.getString(ARG_PRODUCT_SERIAL));

        return v;
    }

    @Override
    public void onClick(View view) {
        if (view == mPurchasedDateContent) {
            // The picker opens on today's date.
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getContext(), this,
                    Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

            // The latest selectable day is the current moment and the earliest is a fixed date set
            // below, so a future purchase date cannot be picked.
            mDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
            Calendar c = Calendar.getInstance();
            c.set(2008, 6, 23);
            mDatePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());

            mDatePickerDialog.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_RETAILER, mPurchasedFromContent.getText().toString());
            bundle.putString(ARG_DATE, mPurchasedDateContent.getText().toString());

            // The bundle is built first but posted only when both fields have text; otherwise the
            // user only sees the error dialog.
            if (mPurchasedFromContent.getText().length() == 0 || mPurchasedDateContent.getText().length() == 0) {
                DialogHelpers.showConfirmationDialog(getContext(), R.string.error,
                        getResources().getString(R.string.error_product_reg));
            } else {
                getParentFragmentManager().setFragmentResult(PRODUCT_REGISTRATION, bundle);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1, and no field is zero-padded. For example, day 5
        // with monthOfYear 2 gives "5/3/" followed by the year.
        mPurchasedDateContent.setText(String.format("%s/%s/%s", dayOfMonth, monthOfYear + 1, year));
    }
}
