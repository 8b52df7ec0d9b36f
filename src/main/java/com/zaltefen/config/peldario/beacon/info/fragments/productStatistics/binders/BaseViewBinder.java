/*
 * Holds the state shared by the statistics binders, fixed at construction: the root view, its
 * context, the basic information and the database. Subclasses decide how statistics and test
 * results are drawn through the two abstract entry points.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public abstract class BaseViewBinder {
    protected final Context mContext;
    protected final BeaconDatabaseInterface mBeaconDatabase;
    protected final BeaconBasicInformation mBeaconBasicInformation;
    protected final View mRootview;

    public BaseViewBinder (@NonNull View view,
                           @NonNull BeaconBasicInformation beaconBasicInformation,
                           BeaconDatabaseInterface beaconDatabase) {

        this.mRootview = view;
        // The context is taken once from the view and later used for drawable lookups.
        this.mContext = view.getContext();
        this.mBeaconDatabase = beaconDatabase;
        this.mBeaconBasicInformation = beaconBasicInformation;
    }

    public abstract void bindData(@NonNull BeaconGeneralStatistics data);

    public abstract void bindBeaconTestResults (@NonNull ArrayList<BeaconTestResult> beaconTestResults);
}
