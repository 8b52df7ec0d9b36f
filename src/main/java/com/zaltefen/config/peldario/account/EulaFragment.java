/*
 * Displays licence text passed in the EULA argument, with accept and decline buttons that each
 * post a result to the parent FragmentManager under request key "2". Accept echoes the EULAINDEX
 * argument back with ISEULACCEPTED true. Decline sends only ISEULACCEPTED false, so the listener
 * gets no index after a decline.
 */
package com.zaltefen.config.peldario.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.customviews.ToastUtils;

public class EulaFragment extends Fragment {

    public static final String  EULA = "eula";
    public static final String  EULAINDEX = "eulaIndex";
    public static final String  ISEULACCEPTED = "isEulaAccepted";
    private Button buttonAccept;
    private Button buttonDecline;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eula_fragment, container, false);

        TextView eula = v.findViewById(R.id.eulaText);
        // Arguments are required: a null bundle would throw on the next line.
        Bundle b = getArguments();
        eula.setText(b.getString(EULA));

        buttonAccept = v.findViewById(R.id.buttonAccept);
        buttonDecline = v.findViewById(R.id.buttonDecline);

        buttonAccept.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt(EULAINDEX, getArguments().getInt(EULAINDEX));
            bundle.putBoolean(ISEULACCEPTED, true);
            getParentFragmentManager().setFragmentResult("2", bundle);
        });

        buttonDecline.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ISEULACCEPTED, false);
            getParentFragmentManager().setFragmentResult("2", bundle);
        });

        // A centered toast is shown every time the view is created, including after recreation.
        ToastUtils.showCenteredCustomToast(getContext(), getContext().getResources().getString(R.string.eulaText));

        return v;
    }
}
