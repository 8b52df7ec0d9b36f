/*
 * Lists a beacon's test results, leaving out factory tests, and forwards a press of a row's view
 * button to a listener. The fragment reads the database and the result list from an
 * activity-scoped SharedBeaconInfoViewModel, observing both for the view's lifetime. Each new
 * result list is filtered in place, then either shown through an adapter or replaced by the
 * no-results view. The listener comes from newInstance or, failing that, from the parent fragment
 * at attach time.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.testResults;

import EvmeMex.beacon.info.testresults.gnss.GnssTestResultsProcessorFactory;
import EvmeMex.beacon.info.testresults.selftest.SelfTestResultsProcessorFactory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;
import com.zaltefen.config.peldario.beacon.info.fragments.TestResultFragmentButtonPressedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.FragmentDataWrapper;

public class BeaconTestResultsFragment extends Fragment {
    private TestResultFragmentButtonPressedListener mListener;
    private ListView mListView;

    private BeaconDatabaseInterface mBeaconDatabase;

    public BeaconTestResultsFragment() {
        // Required empty public constructor
    }

    /**
     * An instance made through the empty constructor takes the parent fragment as its listener
     * when attached.
     */
    public static BeaconTestResultsFragment newInstance(TestResultFragmentButtonPressedListener listener) {
        BeaconTestResultsFragment fragment = new BeaconTestResultsFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a listener given by newInstance. Only when none was set is the parent fragment
        // used, and only if it implements the interface.
        if (mListener == null && getParentFragment() instanceof TestResultFragmentButtonPressedListener) {
            mListener = (TestResultFragmentButtonPressedListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beacon_test_results, container, false);

        mListView = view.findViewById(R.id.list);
        // The provider is keyed on the activity, so this fragment shares the same view model
        // instance with other fragments of that activity.
        SharedBeaconInfoViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedBeaconInfoViewModel.class);
        viewModel.getBeaconDatabase().observe(getViewLifecycleOwner(), beaconDatabase -> mBeaconDatabase = beaconDatabase);
        // Observing with the view's lifecycle owner means results are delivered only while the
        // view exists.
        viewModel.getBeaconTestResults().observe(getViewLifecycleOwner(), results -> updateTestResults(results) );
        return view;
    }

    /**
     * A null list is ignored and leaves the current display as it is.
     */
    private void updateTestResults(ArrayList<BeaconTestResult> results) {
        if(results != null) {
            // Removes through the iterator so the list can shrink while it is walked; this edits
            // the very list the view model delivered. Each result is checked by the processor for
            // its status and product name, and factory tests are dropped. A result with neither a
            // self-test nor a GNSS result is kept.
            Iterator<BeaconTestResult> iterator = results.iterator();
            while (iterator.hasNext()) {
                final BeaconTestResult res = iterator.next();
                if (res.getBeaconSelfTestResult() != null) {
                    if (SelfTestResultsProcessorFactory.getProcessor(res.getBeaconSelfTestResult().getTestStatus(), res.ProductName).isFactoryTest())
                        iterator.remove();
                } else if (res.getBeaconGnssTestResult() != null) {
                    if (GnssTestResultsProcessorFactory.getProcessor(res.getBeaconGnssTestResult().getTestStatus(), res.ProductName).isFactoryTest())
                        iterator.remove();
                }
            }
            // An empty list shows the "no results" view and clears any earlier adapter.
            if (results.size() > 0) {
                getView().findViewById(R.id.noresults).setVisibility(View.GONE);

                // A fresh adapter is set on each update rather than refreshing the old one.
                SimpleArrayAdapter adapter = new SimpleArrayAdapter(getContext(), R.layout.list_item_beacon_test_result, results);
                mListView.setAdapter(adapter);
            } else {
                getView().findViewById(R.id.noresults).setVisibility(View.VISIBLE);
                mListView.setAdapter(null);
            }
        }
    }

    private class SimpleArrayAdapter extends ArrayAdapter<BeaconTestResult> {

        /**
         * Fixed at construction to the list size, so getCount reports that size even if the list
         * changes later.
         */
        int mCount;

        public SimpleArrayAdapter(Context context, int textViewResourceId, List<BeaconTestResult> objects) {
            super(context, textViewResourceId, objects);
            mCount = objects.size();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Reuses the recycled view when one is available
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) BeaconTestResultsFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_beacon_test_result, parent, false);
            }

            String text;
            boolean selfTest = true;
            // An item with no GNSS result is treated as a self test, and its pass state then comes
            // from the self-test processor.
            if (getItem(position).getBeaconGnssTestResult() == null) {
                selfTest = true;
                text = String.format("%s", getResources().getString(R.string.test_type_self));
            } else {
                selfTest = false;
                text = String.format("%s", getResources().getString(R.string.test_type_gnss));
            }

            final TextView msg = v.findViewById(R.id.description1);
            msg.setText(text);

            // The text defaults to pass; the processor for the item's type switches it to fail
            // when the test did not pass.
            text = getResources().getString(R.string.test_pass);

            if (selfTest && !SelfTestResultsProcessorFactory.getProcessor(getItem(position).getBeaconSelfTestResult().getTestStatus(), getItem(position).ProductName).hasTestPassed()) {
                text = getResources().getString(R.string.test_fail);
            } else if (selfTest == false && !GnssTestResultsProcessorFactory.getProcessor(getItem(position).getBeaconGnssTestResult().getTestStatus(), getItem(position).ProductName).hasTestPassed()) {
                text = getResources().getString(R.string.test_fail);
            }

            final TextView msg1 = v.findViewById(R.id.list_content);
            msg1.setText(String.format("%s", text));

            Button viewButton = v.findViewById(R.id.buttonView);
            viewButton.setText(getResources().getText(R.string.test_view));
            // The listener is set on every bind because rows are recycled, so a click always uses
            // this row's current position.
            viewButton.findViewById(R.id.buttonView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mListener.onViewTestResultButtonPressed(new FragmentDataWrapper(getItem(position), getItem(position).ProductName));
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            return v;
        }
    }
}
