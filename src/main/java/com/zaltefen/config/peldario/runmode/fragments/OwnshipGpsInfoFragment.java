/*
 * Shows own-ship speed, latitude, longitude and course in four InfoBox views, updated from
 * marine-api position events delivered to providerUpdate. Speed is formatted in the unit chosen by
 * the stored GeneralSettings, so setGeneralSettings or onGeneralSettingsChanged has to run before
 * the first event, and onCreateView before that so the boxes exist. Until an event arrives, each
 * box shows a dashed placeholder.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.customviews.InfoBox;
import com.zaltefen.config.peldario.runmode.Conversions;
import com.zaltefen.config.peldario.runmode.formatters.UnitFormatter;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;

import java.text.DecimalFormat;

import net.sf.marineapi.provider.event.PositionEvent;
import net.sf.marineapi.provider.event.PositionListener;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OwnshipGpsInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OwnshipGpsInfoFragment extends Fragment implements PositionListener, SettingsChanged {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate and used only to format speed values.
     */
    private Conversions mConversions;

    private InfoBox mSpeedInfo, mLatInfo, mLongInfo, mCourse;

    // Local copy of general settings as they dictate units for speed etc.
    private GeneralSettings mGeneralsettings;

    public OwnshipGpsInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OwnshipGpsInfoFragment.
     */
    public static OwnshipGpsInfoFragment newInstance(String param1, String param2) {

        OwnshipGpsInfoFragment fragment = new OwnshipGpsInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mConversions = new Conversions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup)inflater.inflate
                (R.layout.fragment_gps_info, container, false);

        mSpeedInfo = view.findViewById(R.id.speedInfoBox);
        mLatInfo = view.findViewById(R.id.latInfoBox);
        mLongInfo = view.findViewById(R.id.longInfoBox);
        mCourse = view.findViewById(R.id.courseInfoBox);

        mSpeedInfo.setTitleText(getResources().getString(R.string.speed));
        mLatInfo.setTitleText(getResources().getString(R.string.latitude));
        mLongInfo.setTitleText(getResources().getString(R.string.longitude));
        mCourse.setTitleText(getResources().getString(R.string.course));

        // Placeholder text until providerUpdate supplies real values.
        mSpeedInfo.setContentText("---");
        mLatInfo.setContentText("---");
        mLongInfo.setContentText("---");
        mCourse.setContentText("---");

        return view;
    }

    @Override
    public void providerUpdate(PositionEvent evt) {
        // The event speed is handed unconverted to the Conversions method matching the selected
        // unit. Any unit other than KPH, MPS and KNOTS falls to the last branch,
        // formatKilometersPerHourAsMilesPerHour.
        if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH) {
            mSpeedInfo.setContentText(mConversions.formatKilometersPerHourAsKilometersPerHour(evt.getSpeed().doubleValue()));
        } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS) {
            mSpeedInfo.setContentText(mConversions.formatKilometersPerHourAsAsMetresPerSecond(evt.getSpeed().doubleValue()));
        } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS) {
            mSpeedInfo.setContentText(mConversions.formatKilometersPerHourAsKnots(evt.getSpeed().doubleValue()));
        } else  {
            mSpeedInfo.setContentText(mConversions.formatKilometersPerHourAsMilesPerHour(evt.getSpeed().doubleValue()));
        }

        // The empty-string concatenation turns the formatter's result into text. The hemisphere is
        // passed in its single-character form alongside the raw latitude.
        mLatInfo.setContentText("" +
                UnitFormatter.formatLatitude(
                        evt.getPosition().getLatitude(),
                        evt.getPosition().getLatitudeHemisphere().toChar()));

        mLongInfo.setContentText("" +
                UnitFormatter.formatLongitude(
                        evt.getPosition().getLongitude(),
                        evt.getPosition().getLongitudeHemisphere().toChar()));

        // A position event may carry no course; the dashes string resource is shown then instead
        // of a number.
        if (null == evt.getCourse()) {
            mCourse.setContentText(R.string.dashes);
        } else {
            // Pads to three integer digits with no decimals, then appends a space and a degree
            // sign: a course of 7.4 shows as "007 °" and 245.0 as "245 °".
            DecimalFormat df = new DecimalFormat("000 \u00B0");
            mCourse.setContentText(df.format(evt.getCourse()));
        }
    }

    @Override
    public void onGeneralSettingsChanged(GeneralSettings settings) {
        // Only stored; the next providerUpdate uses the new speed unit, and the current text stays
        // until then.
        mGeneralsettings = settings;
    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings settings){}

    public void setGeneralSettings(GeneralSettings settings) {
        // Same effect as onGeneralSettingsChanged, used to set the units before events arrive.
        mGeneralsettings = settings;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
