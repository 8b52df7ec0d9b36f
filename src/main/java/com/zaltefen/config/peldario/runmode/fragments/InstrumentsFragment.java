/*
 * Shows a map of instrument sentences, keyed by string, in a RecyclerView laid out as a single
 * list or a grid. The map and the general settings can be handed in through the setters before the
 * view exists, and onCreateView builds the adapter from whatever was stored. After that,
 * onInstrumentsUpdated and onGeneralSettingsChanged keep a local copy and push the change straight
 * into the adapter, so they must only be called once onCreateView has run.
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
import com.zaltefen.config.peldario.customviews.VerticalSpaceItemDecoration;
import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.adapters.InstrumentsRecyclerViewAdapter;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewInstrumentSentence;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;

import java.util.concurrent.ConcurrentHashMap;

import net.sf.marineapi.nmea.sentence.Sentence;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * A fragment representing a list of Instruments.
 */
public class InstrumentsFragment extends Fragment implements OnNewInstrumentSentence, SettingsChanged {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Used when no arguments are set; newInstance overrides it through ARG_COLUMN_COUNT.
     */
    private int mColumnCount = 2;

    private ConcurrentHashMap<String, Sentence> mInstrumentSentences;

    private InstrumentsRecyclerViewAdapter mAdaptor;

    private GeneralSettings mGeneralsettings;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InstrumentsFragment() {
    }

    @SuppressWarnings("unused")
    public static InstrumentsFragment newInstance(int columnCount) {
        InstrumentsFragment fragment = new InstrumentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A bundle without the key yields 0 from getInt, which onCreateView treats as a
            // single-column list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruments_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();
        // One column or fewer gives a vertical list; for example a count of 3 gives a grid three
        // spans wide.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        // The adapter starts from the map and settings last stored by the setters or the update
        // callbacks, so data delivered before the view existed is shown at once.
        mAdaptor = new InstrumentsRecyclerViewAdapter(mInstrumentSentences, getContext());
        mAdaptor.onGeneralSettingsChanged(mGeneralsettings);
        recyclerView.setAdapter(mAdaptor);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNewInstrumentSentence(Sentence s) {

    }

    @Override
    public void onInstrumentsUpdated(ConcurrentHashMap<String, Sentence> sentences) {
        // Kept so that a view recreated later builds its adapter from the newest map.
        this.mInstrumentSentences = sentences;
        mAdaptor.updateDataSet(sentences);
        // A full refresh, since the whole map may have changed.
        mAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onGeneralSettingsChanged(GeneralSettings settings) {
        // Stored first so that a recreated view applies the same settings in onCreateView.
        mGeneralsettings = settings;

        mAdaptor.onGeneralSettingsChanged(settings);
        mAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings settings) {

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AisTarget item);
    }

    /**
     * Only stores the map and does not refresh the adapter, so it is meant for use before the view
     * is created.
     */
    public void setInstrumentSentences(ConcurrentHashMap<String, Sentence> sentences) {
        this.mInstrumentSentences = sentences;
    }

    public void setGeneralSettings(GeneralSettings settings) {
        this.mGeneralsettings = settings;
    }
}
