/*
 * Shows beacon statistics by observing the activity-scoped shared view model and handing all view
 * work to a binder chosen by product. The database observer only stores the latest database. Each
 * basic-information update builds a new binder from the product name. Test results and statistics
 * go to whichever binder is current and are dropped while there is none. A binder keeps the
 * database that was stored when it was built, so it gets null if basic information arrives before
 * the database.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;
import com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders.BaseViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders.Mob2ViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders.PLB3ViewBinder;
import com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders.S200ViewBinder;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

/**
 * Fragment to display general beacon information and statistics.
 */
public class BeaconStatisticsFragment extends Fragment {

    /**
     * Latest database from the view model, which may still be null when a binder is built.
     */
    private BeaconDatabaseInterface mBeaconDatabase;
    /**
     * Replaced on every basic-information update and null until the first one.
     */
    private BaseViewBinder mViewBinder;

    public static BeaconStatisticsFragment newInstance() {
        return new BeaconStatisticsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beacon_statistics, container, false);

        // The view model is scoped to the activity, so its data outlives this fragment's view and
        // is shared with other fragments of the same activity.
        SharedBeaconInfoViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(SharedBeaconInfoViewModel.class);

        // The observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are registered again on the next onCreateView.
        viewModel.getBeaconDatabase().observe(getViewLifecycleOwner(), beaconDatabase ->
                mBeaconDatabase = beaconDatabase);

        viewModel.getBeaconBasicInformation().observe(getViewLifecycleOwner(), beaconBasicInformation ->
                setupViewBinder(root, beaconBasicInformation, mBeaconDatabase)
        );

        viewModel.getBeaconTestResults().observe(getViewLifecycleOwner(), beaconTestResults -> {
            // Results that arrive before any binder exists are dropped, not queued.
            if (mViewBinder != null) {
                mViewBinder.bindBeaconTestResults(beaconTestResults);
            }
        });

        viewModel.getBeaconStatistics().observe(getViewLifecycleOwner(), beaconGeneralStatistics -> {
            if (mViewBinder != null) {
                mViewBinder.bindData(beaconGeneralStatistics);
            }
        });

        return root;
    }

    private void setupViewBinder(@NonNull View root,
                                 @NonNull BeaconBasicInformation beaconBasicInformation,
                                 BeaconDatabaseInterface beaconDatabase) {
        String productName = beaconBasicInformation.getProductName();
        // The match is exact and case-sensitive. For example, "MOB2" picks Mob2ViewBinder, while
        // any unlisted name, including a lower-case variant, falls through to PLB3ViewBinder.
        if (productName.equals("S200") || productName.equals("Pathfinder AIS SART")) {
            mViewBinder = new S200ViewBinder(root, beaconBasicInformation, beaconDatabase);
        } else if (productName.equals("MOB2") || productName.equals("M200")) {
            mViewBinder = new Mob2ViewBinder(root, beaconBasicInformation, beaconDatabase);
        } else {
            mViewBinder = new PLB3ViewBinder(root, beaconBasicInformation, beaconDatabase);
        }
    }
}
