/*
 * Holds beacon data shared between fragments as LiveData: statistics, test results, the database
 * handle, basic information and user roles. Each put method uses setValue, so it must be called on
 * the main thread, and it notifies observers of the matching getter. Values read as null until the
 * first put.
 */
package com.zaltefen.config.peldario.beacon.info.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public class SharedBeaconInfoViewModel extends ViewModel {

    private final MutableLiveData<BeaconGeneralStatistics> mBeaconGeneralStatistics = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<BeaconTestResult>> mbeaconTestResults = new MutableLiveData<>();
    private final MutableLiveData<BeaconDatabaseInterface> mBeaconDatabase = new MutableLiveData<>();
    private final MutableLiveData<BeaconBasicInformation> mBeaconBasicInformation = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<UserLevel>> mUserRoles = new MutableLiveData<>();

    public void putBeaconStatistics(BeaconGeneralStatistics stats) {
        mBeaconGeneralStatistics.setValue(stats);
    }

    /**
     * The getters return the MutableLiveData typed as LiveData, so outside code can observe the
     * value but can only change it through the put methods.
     */
    public LiveData<BeaconGeneralStatistics> getBeaconStatistics() {
        return mBeaconGeneralStatistics;
    }

    public void putBeaconTestResults(ArrayList<BeaconTestResult> results) {
        mbeaconTestResults.setValue(results);
    }

    public LiveData<ArrayList<BeaconTestResult>> getBeaconTestResults() {
        return mbeaconTestResults;
    }

    public void putBeaconDatabase(BeaconDatabaseInterface database) {
        mBeaconDatabase.setValue(database);
    }

    public LiveData<BeaconDatabaseInterface> getBeaconDatabase() {
        return mBeaconDatabase;
    }

    public void putBeaconBasicInformation(BeaconBasicInformation basicBeaconInfo) {
        mBeaconBasicInformation.setValue(basicBeaconInfo);
    }

    public LiveData<BeaconBasicInformation> getBeaconBasicInformation() {
        return mBeaconBasicInformation;
    }

    public void putUserRoles(ArrayList<UserLevel> userLevels) {
        mUserRoles.setValue(userLevels);
    }

    public LiveData<ArrayList<UserLevel>> getUserRoles() {
        return mUserRoles;
    }

}
