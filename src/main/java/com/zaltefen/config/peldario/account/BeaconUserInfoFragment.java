/*
 * Edits four contact fields (first name, last name, email and phone), which are prefilled from the
 * arguments. The save button checks the fields, strips punctuation from the phone number and
 * builds a URL from the values with UrlCreator. A valid save removes this fragment and posts the
 * four values plus the URL to the parent FragmentManager under BEACON_INFO. A failed check or
 * exception shows a dialog and leaves the fragment in place.
 */
package com.zaltefen.config.peldario.account;

import EvmeMex.helpers.UrlCreator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.DialogHelpers;

public class BeaconUserInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys used for both the incoming arguments and the outgoing result; ARG_URL appears only in
     * the result.
     */
    public static final String ARG_FIRST_NAME  = "ARG_FIRST_NAME";
    public static final String ARG_LAST_NAME  = "ARG_LAST_NAME";
    public static final String ARG_EMAIL_ADDRESS  = "ARG_EMAIL_ADDRESS";
    public static final String ARG_PHONE  = "ARG_PHONE";
    public static final String ARG_URL = "ARG_URL";
    /**
     * Request key under which the parent listens for the saved details.
     */
    public static final String BEACON_INFO = "112";

    private EditText mFirstNameContent;
    private EditText mLastNameContent;
    private EditText mEmailContent;
    private EditText mPhoneContent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.activity_beacon_user_info, container, false);


        mFirstNameContent = v.findViewById(R.id.firstNameContent);
        mLastNameContent = v.findViewById(R.id.lastNameContent);
        mEmailContent = v.findViewById(R.id.emailAddressContent);
        mPhoneContent = v.findViewById(R.id.phoneNumberContent);
        Button buttonNextScreen = v.findViewById(R.id.button_save);
        buttonNextScreen.setOnClickListener(this);
        // Arguments are required: if getArguments() returned null, the first getString call would
        // throw.
        Bundle b = getArguments();
        mFirstNameContent.setText(b.getString(ARG_FIRST_NAME));
        mLastNameContent.setText(b.getString(ARG_LAST_NAME));
        mEmailContent.setText(b.getString(ARG_EMAIL_ADDRESS));
        mPhoneContent.setText(b.getString(ARG_PHONE));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The checks below run on the raw text; stripping happens only once they pass.
        String phone = mPhoneContent.getText().toString();
        // All four fields must be non-empty before the phone format is checked.
        if (mFirstNameContent.getText().length() == 0 || mLastNameContent.getText().length() == 0 || mEmailContent.getText().length()== 0 || mPhoneContent.getText().length() == 0) {
            DialogHelpers.showConfirmationDialog(this.getContext(),R.string.error,this.getResources().getString(R.string.contact_info_save_error));
        } else if(! ((phone.indexOf("+") == 0) && (phone.indexOf("+") == phone.lastIndexOf("+")))) {
            DialogHelpers.showConfirmationDialog(this.getContext(),R.string.error,this.getResources().getString(R.string.contact_info_save_error_phone));
        } else {
            Bundle bundle = new Bundle();
            try {
                bundle.putString(ARG_FIRST_NAME, mFirstNameContent.getText().toString());
                bundle.putString(ARG_LAST_NAME, mLastNameContent.getText().toString());
                bundle.putString(ARG_EMAIL_ADDRESS, mEmailContent.getText().toString());
                // Removes dashes, hashes, semicolons, parentheses, commas, N, asterisks, dots,
                // spaces and slashes, so '+44 (0)20-1234' becomes '+440201234'.
                String strippedPhone = phone.replaceAll("[-#;(),N*. /]","");
                bundle.putString(ARG_PHONE, strippedPhone);
                // The URL is built from the default and template URL strings, using the names,
                // email and stripped phone.
                UrlCreator urlCreator = new UrlCreator(this.getResources().getString(R.string.beacon_info_default_url),this.getResources().getString(R.string.beacon_info_template_url));
                bundle.putString(ARG_URL, urlCreator.create(mFirstNameContent.getText().toString(), mLastNameContent.getText().toString(), mEmailContent.getText().toString(), strippedPhone));
            } catch(Exception e) {
                // Any exception from building the bundle or URL is shown as text in a dialog, and
                // nothing is posted.
                DialogHelpers.showConfirmationDialog(this.getContext(),R.string.updating_information,e.toString());
                return;
            }
            // The fragment removes itself before posting, so the parent's listener gets the bundle
            // after this screen has been scheduled for removal.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            getParentFragmentManager().setFragmentResult(BEACON_INFO, bundle);
        }
    }
}
