/*
 * Lists all known AIS targets in a RecyclerView, nearest first. Each time targetsUpdated(target,
 * map) delivers the target map, the fragment stores it, copies its values into a new ArrayList
 * sorted by SortByRange and gives that list to the adapter in place of the old one. onCreateView
 * builds the same sorted copy from whatever map is already stored. Unit preferences reach the
 * adapter through setGeneralSettings before the view exists or onGeneralSettingsChanged after it.
 * The column count passed to newInstance picks a linear or grid layout.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.adapters.TargetListInfoRecyclerViewAdapter;
import com.zaltefen.config.peldario.runmode.interfaces.ServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;
import com.zaltefen.config.peldario.runmode.interfaces.TargetsUpdated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.NMEAPOS;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;

public class TargetListFragment extends Fragment implements TargetsUpdated,ServerInterface, SettingsChanged {

    private static final String ARG_COLUMN_COUNT = "column-count";
    public OnListFragmentInteractionListener mListener;
    private final String mOwnshipMMSI = "";
    /**
     * Stays 1, a single-column list, when the fragment has no arguments.
     */
    private int mColumnCount = 1;
    /**
     * Latest map from targetsUpdated; it stays null until the first update arrives.
     */
    private ConcurrentHashMap<Integer, AisTarget> mTargets;
    private TargetListInfoRecyclerViewAdapter mAdaptor;
    private GeneralSettings mGeneralsettings;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TargetListFragment() {
    }

    public static TargetListFragment newInstance(int columnCount) {
        TargetListFragment fragment = new TargetListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targetinfo_list, container, false);
        ArrayList<AisTarget> list = null;
        RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();
        // Any count of 1 or less, including 0 or a negative value, gives a single-column linear
        // list.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // Before the first update the list stays null and is handed to the adapter that way.
        if (mTargets != null) {
            list = new ArrayList<>(mTargets.values());
            Collections.sort(list, new SortByRange());
        }

        mAdaptor = new TargetListInfoRecyclerViewAdapter(list, mListener, getContext());
        // The stored settings are passed on even if they are still null.
        mAdaptor.onGeneralSettingsChanged(mGeneralsettings);
        recyclerView.setAdapter(mAdaptor);
        return view;
    }


    @Override
    public void targetsUpdated(AisTarget updatedTarget) {
//NOT USED
    }

    @Override
    public void targetDeleted(AisTarget deletedTarget) {
    }

    @Override
    public void processBroadcast(NMEAPOSBROADCAST broadcast) {
    }


    @Override
    public void onNewFreeRunSettingsResponse(FreeRunSettingsResponse response) {
    }

    @Override
    public void onNewFirmwareFeaturesResponse(FirmwareFeatures response) {
        //Not Used
    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings settings) {
        //Not Used
    }

    @Override
    public void onGeneralSettingsChanged(GeneralSettings mGeneralsettings) {
        this.mGeneralsettings = mGeneralsettings;
        // mAdaptor exists only after onCreateView, so this method must not be called earlier; use
        // setGeneralSettings before then.
        mAdaptor.onGeneralSettingsChanged(mGeneralsettings);
        mAdaptor.notifyDataSetChanged();
    }

    public void setGeneralSettings(GeneralSettings mGeneralsettings) {
        this.mGeneralsettings = mGeneralsettings;
    }


    @Override
    public void processPOSG(NMEAPOS bin) {
//Not Used
    }

    @Override
    public void setFirmwareFeatures(FirmwareFeatures firmwareFeatures) {
//Not Used
    }




    @Override
    public void targetsUpdated(AisTarget updateTarget, ConcurrentHashMap<Integer, AisTarget> mTargets) {
        this.mTargets = mTargets;
        // Without a view only the map is kept, and onCreateView sorts it later.
        if (mAdaptor != null) {
            ArrayList<AisTarget> list = new ArrayList<>(this.mTargets.values());
            Collections.sort(list, new SortByRange());
            // Replaces the adapter's list with a sorted snapshot and redraws every row, rather
            // than the live map, which can keep changing.
            mAdaptor.mValues = list;
            mAdaptor.notifyDataSetChanged();
        }
    }

    // Orders targets by ascending range
    class SortByRange implements Comparator<AisTarget> {
        @Override
        public int compare(AisTarget a, AisTarget b) {
            // Ascending by range as a double; e.g. ranges 2.5 and 0.8 give 1, so the 0.8 target
            // comes first, and equal ranges give 0.
            return a.getRange().doubleValue() < b.getRange().doubleValue() ? -1
                    : a.getRange().doubleValue() == b.getRange().doubleValue() ? 0 : 1;
        }
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AisTarget item);
    }
}
