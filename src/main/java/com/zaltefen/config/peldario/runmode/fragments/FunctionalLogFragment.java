/*
 * Shows a functional log of TRLSentence records as a table. A header row of date, time, duration
 * and code comes first, then one row per record with its switch-off date and UTC time, the
 * off-to-on duration and the reason code. The owner pushes a whole log through
 * onFunctionalLogUpdated, which builds a new adapter each time, or calls noFunctionalLogMessages
 * to swap the list for a no-messages text. Single sentences passed to onNewFunctionalLogSentence
 * are not shown. Both update methods use the views found in onCreateView, so they need that method
 * to have run first.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;
import com.zaltefen.config.peldario.runmode.formatters.UnitFormatter;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewFunctionalLogSentence;

import java.util.ArrayList;

public class FunctionalLogFragment extends Fragment implements OnNewFunctionalLogSentence
{
    /**
     * onFunctionalLogUpdated and noFunctionalLogMessages toggle this list against mNoMessages, so
     * that one of the two is visible at a time.
     */
    private ListView mListView;
    private TextView mNoMessages;
    public FunctionalLogFragment() {
    }

    public static FunctionalLogFragment newInstance()
    {
        FunctionalLogFragment fragment = new FunctionalLogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_functional_log, container, false);
        mListView = view.findViewById(R.id.list);
        // Rows have no divider, and only the header row shows its own line view.
        mListView.setDivider(null);
        mNoMessages = view.findViewById(R.id.no_messages);
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onFunctionalLogUpdated(ArrayList mFunctionalLog)
    {
        // the adapter adds a header row to the list
        mListView.setVisibility(View.VISIBLE);
        mNoMessages.setVisibility(View.GONE);
        // A fresh adapter is made on each update. The log list is wrapped, not copied, and its
        // size at this moment fixes the row count.
        SimpleArrayAdapter adapter = new SimpleArrayAdapter(getContext(), R.layout.list_item_functional_log, mFunctionalLog);
        mListView.setAdapter(adapter);
    }

    @Override
    public void noFunctionalLogMessages()
    {
        mListView.setVisibility(View.GONE);
        mNoMessages.setVisibility(View.VISIBLE);
    }

    /**
     * Single new sentences are ignored here; the table changes only when a whole log arrives
     * through onFunctionalLogUpdated.
     */
    @Override
    public void onNewFunctionalLogSentence(TRLSentence trlSentence)
    {
        // do nothing
    }

    /**
     * Adapter in which row 0 is the header and row n shows log entry n-1.
     */
    private class SimpleArrayAdapter extends ArrayAdapter<TRLSentence>
    {
        /**
         * Set once at construction as the entry count plus the header, so 3 entries give 4 rows.
         * It does not follow later changes in the list's size.
         */
        int mCount;
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;

        public SimpleArrayAdapter(Context context, int resource, ArrayList<TRLSentence> objects)
        {
            super(context, resource, objects);
            // one extra row for the header
            mCount = objects.size() + 1;
        }

        @Override
        public int getCount()
        {
            return(mCount);
        }

        @Override
        public int getViewTypeCount()
        {
            // Header and entry rows share one layout, so a single view type lets any row be
            // recycled for either kind.
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            TextView textView;
            View row = convertView;

            if (row == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(R.layout.list_item_functional_log, parent, false);
            }

            // A recycled row may have been either kind, so each branch sets every text, every
            // colour and the line visibility, not only what differs from the layout.
            if (position == 0)
            {
                row.findViewById(R.id.line).setVisibility(View.VISIBLE);
                textView = row.findViewById(R.id.description1);
                textView.setText(R.string.functional_log_date);
                textView = row.findViewById(R.id.description2);
                textView.setText(R.string.functional_log_time);
                textView = row.findViewById(R.id.description3);
                textView.setText(R.string.functional_log_duration);
                textView = row.findViewById(R.id.description4);
                textView.setText(R.string.functional_log_code);
                textView = row.findViewById(R.id.description1);
                // Header texts are white, while entry rows use the secondary text colour.
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPeldaRioWhite));
                textView = row.findViewById(R.id.description2);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPeldaRioWhite));
                textView = row.findViewById(R.id.description3);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPeldaRioWhite));
                textView = row.findViewById(R.id.description4);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPeldaRioWhite));
            }
            else
            {
                String offDate, offUTC, onDate, onUTC;
                // Skip past the header, so position 1 shows entry 0.
                int index = position -1;

                // The raw off and on values are read once to feed the duration calculation; the
                // date and time columns show the switch-off values only.
                offDate = getItem(index).getSwitchOffDate();
                offUTC = getItem(index).getSwitchOffUTCTime();
                onDate = getItem(index).getSwitchOnDate();
                onUTC = getItem(index).getSwitchOnUTCTime();

                textView = row.findViewById(R.id.description1);
                textView.setText(String.format("%s", UnitFormatter.formatDateFromString(getItem(index).getSwitchOffDate())));
                textView = row.findViewById(R.id.description2);
                textView.setText(String.format("%s", UnitFormatter.formatTimeFromString(getItem(index).getSwitchOffUTCTime())));
                textView = row.findViewById(R.id.description3);
                textView.setText(String.format("%s", UnitFormatter.CalculateAndFormatDuration(offDate, offUTC, onDate, onUTC)));
                textView = row.findViewById(R.id.description4);
                textView.setText(String.format("%s", getItem(index).getReasonCodeAsString()));

                textView = row.findViewById(R.id.description1);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColourSecondary));
                textView = row.findViewById(R.id.description2);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColourSecondary));
                textView = row.findViewById(R.id.description3);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColourSecondary));
                textView = row.findViewById(R.id.description4);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColourSecondary));
                // Hidden on entry rows, so that the line view shows only on the header row.
                row.findViewById(R.id.line).setVisibility(View.GONE);
            }
            return(row);
        }
    }
}
