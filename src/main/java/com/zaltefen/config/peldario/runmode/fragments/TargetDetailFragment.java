/*
 * Shows every detail of one AIS target as label/value rows and rewrites the values once a second
 * while the fragment is started. The caller hands over the target with setTarget and the unit
 * preferences with setGeneralSettings before onStart, because onStart fills the views at once and
 * updateFields reads both objects directly. onCreateView finds each label/value TextView pair and
 * sets the fixed label strings. updateFields then fills only the value views, passing range,
 * altitude, speed and draught through Conversions in the chosen units. onStart and onStop start
 * and stop a self-reposting Handler task.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.Conversions;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;

import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;

public class TargetDetailFragment extends Fragment implements SettingsChanged {


    /**
     * Delay in milliseconds between one refresh and the next, used by postDelayed in the refresh
     * task.
     */
    private final int interval = 1000; // 1 Second
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the refresh task runs on that thread and must be the one that owns the views.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the current refresh task so onStop can remove it; startUpdatingFields replaces it each
     * time the fragment starts.
     */
    private Runnable runnable;


    /**
     * Target whose data updateFields shows; swapping it through setTarget changes what appears on
     * the next tick.
     */
    private AisTarget mAisTarget;

    /**
     * Formats raw target values in the units chosen in mGeneralsettings; created in onCreate,
     * before the first refresh in onStart.
     */
    private Conversions mConversions;


    /**
     * Each row is a Label/Content pair: labels are set once in onCreateView, and only the Content
     * views are rewritten on each refresh.
     */
    private TextView mMmsiLabel;
    private TextView mMmsiContent;
    private TextView mImoLabel;
    private TextView mImoContent;
    private TextView mCallsignLabel;
    private TextView mCallsignContent;
    private TextView mNameLabel;
    private TextView mNameContent;
    private TextView mNavStatusLabel;
    private TextView mNavStatusContent;
    private TextView mLatLabel;
    private TextView mLatContent;
    private TextView mLongLabel;
    private TextView mLongContent;
    private TextView mRangeLabel;
    private TextView mRangeContent;
    private TextView mBearingLabel;
    private TextView mBearingContent;
    private TextView mAltitudeLabel;
    private TextView mAltitudeContent;
    private TextView mSpeedLabel;
    private TextView mSpeedContent;
    private TextView mCourseLabel;
    private TextView mCourseContent;
    private TextView mVesselTypeAndCargoLabel;
    private TextView mVesselTypeAndCargoContent;
    private TextView mLengthOfVesselLabel;
    private TextView mLengthOfVesselContent;
    private TextView mBeamOfVesselLabel;
    private TextView mBeamOfVesselContent;
    private TextView mCpaLabel;
    private TextView mCpaContent;
    private TextView mTcpaLabel;
    private TextView mTcpaContent;
    private TextView mRotLabel;
    private TextView mRotContent;
    private TextView mDraughtLabel;
    private TextView mDraughtContent;
    private TextView mPositionQualityLabel;
    private TextView mPositionQualityContent;
    private TextView mAgeLabel;
    private TextView mAgeContent;
    private TextView mPaLabel;
    private TextView mPaContent;
    private TextView mOffPositionLabel;
    private TextView mOffPositionContent;
    private TextView mRaimLabel;
    private TextView mRaimContent;
    private TextView mVirtualAtonLabel;
    private TextView mVirtualAtonContent;
    private TextView mDTELabel;
    private TextView mDTEContent;
    private TextView mTimeStampLabel;
    private TextView mTimeStampContent;


    /**
     * Unit preferences that pick the conversion branch for range, altitude, speed and draught;
     * updateFields reads it on every tick.
     */
    private GeneralSettings mGeneralsettings;

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TargetDetailFragment() {
    }

    /**
     * The Bundle carries no target or settings, so a fragment made here, or recreated by the
     * fragment manager through the empty constructor, has both unset until the setters are called.
     */
    public static TargetDetailFragment newInstance() {
        TargetDetailFragment fragment = new TargetDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConversions = new Conversions();
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_target_detail_list, container, false);

        // Each id must exist in fragment_target_detail_list; findViewById returns null for a
        // missing id, and the setText calls below would then throw.
        mMmsiLabel = view.findViewById(R.id.mmsiLabel);
        mMmsiContent = view.findViewById(R.id.mmsiContent);
        mImoLabel = view.findViewById(R.id.imoLabel);
        mImoContent = view.findViewById(R.id.imoContent);
        mCallsignLabel = view.findViewById(R.id.callsignLabel);
        mCallsignContent = view.findViewById(R.id.callsignContent);
        mNameLabel = view.findViewById(R.id.nameLabel);
        mNameContent = view.findViewById(R.id.nameContent);
        mNavStatusLabel = view.findViewById(R.id.navStatusLabel);
        mNavStatusContent = view.findViewById(R.id.navStatusContent);
        mLatLabel = view.findViewById(R.id.latLabel);
        mLatContent = view.findViewById(R.id.latContent);
        mLongLabel = view.findViewById(R.id.longLabel);

        mLongContent = view.findViewById(R.id.longContent);
        mRangeLabel = view.findViewById(R.id.rangeLabel);
        mRangeContent = view.findViewById(R.id.rangeContent);
        mBearingLabel = view.findViewById(R.id.bearingLabel);
        mBearingContent = view.findViewById(R.id.bearingContent);
        mAltitudeLabel = view.findViewById(R.id.altitudeLabel);
        mAltitudeContent = view.findViewById(R.id.altitudeContent);
        mVesselTypeAndCargoLabel = view.findViewById(R.id.vesselTypeAndCargoLabel);
        mVesselTypeAndCargoContent = view.findViewById(R.id.vesselTypeAndCargoContent);
        mSpeedLabel = view.findViewById(R.id.speedLabel);
        mSpeedContent = view.findViewById(R.id.speedContent);
        mCourseLabel = view.findViewById(R.id.courseLabel);
        mCourseContent = view.findViewById(R.id.courseContent);
        mLengthOfVesselLabel = view.findViewById(R.id.lengthOfVesselLabel);
        mLengthOfVesselContent = view.findViewById(R.id.lengthOfVesselContent);
        mBeamOfVesselLabel = view.findViewById(R.id.beamOfVesselLabel);
        mBeamOfVesselContent = view.findViewById(R.id.beamOfVesselContent);
        mCpaLabel = view.findViewById(R.id.cpaLabel);
        mCpaContent = view.findViewById(R.id.cpaContent);
        mTcpaLabel = view.findViewById(R.id.tcpaLabel);
        mTcpaContent = view.findViewById(R.id.tcpaContent);
        mRotLabel = view.findViewById(R.id.rotLabel);
        mRotContent = view.findViewById(R.id.rotContent);
        mDraughtLabel = view.findViewById(R.id.draughtLabel);
        mDraughtContent = view.findViewById(R.id.draughtContent);
        mPositionQualityLabel = view.findViewById(R.id.positionQualityLabel);
        mPositionQualityContent = view.findViewById(R.id.positionQualityContent);
        mAgeLabel = view.findViewById(R.id.ageLabel);
        mAgeContent = view.findViewById(R.id.ageContent);
        mPaLabel = view.findViewById(R.id.paLabel);
        mPaContent = view.findViewById(R.id.paContent);
        mOffPositionLabel = view.findViewById(R.id.OffPositionLabel);
        mOffPositionContent = view.findViewById(R.id.OffPositionContent);
        mRaimLabel = view.findViewById(R.id.RaimLabel);
        mRaimContent = view.findViewById(R.id.RaimContent);
        mVirtualAtonLabel = view.findViewById(R.id.VirtualAtonLabel);
        mVirtualAtonContent = view.findViewById(R.id.VirtualAtonContent);
        mDTELabel = view.findViewById(R.id.DTELabel);
        mDTEContent = view.findViewById(R.id.DTEContent);
        mTimeStampLabel = view.findViewById(R.id.TimeStampLabel);
        mTimeStampContent = view.findViewById(R.id.TimeStampContent);


        // Labels come from string resources and are written only here, so a refresh never touches
        // them.
        mMmsiLabel.setText(R.string.labelMmsi);
        mImoLabel.setText(R.string.labelImo);
        mCallsignLabel.setText(R.string.labelCallsign);
        mNameLabel.setText(R.string.labelName);
        mNavStatusLabel.setText(R.string.labelNavStatus);
        mLatLabel.setText(R.string.labelLat);
        mLongLabel.setText(R.string.labelLong);
        mRangeLabel.setText(R.string.labelRange);
        mBearingLabel.setText(R.string.labelBearing);
        mAltitudeLabel.setText(R.string.labelAltitude);
        mVesselTypeAndCargoLabel.setText(R.string.labelVesselType);
        mSpeedLabel.setText(R.string.labelSpeed);
        mCourseLabel.setText(R.string.labelCourse);
        mLengthOfVesselLabel.setText(R.string.labelLengthOfVessel);
        mBeamOfVesselLabel.setText(R.string.labelBeam);
        mCpaLabel.setText(R.string.labelCPA);
        mTcpaLabel.setText(R.string.labelTCPA);
        mRotLabel.setText(R.string.labelRot);
        mDraughtLabel.setText(R.string.labelDraught);
        mPositionQualityLabel.setText(R.string.labelPositionQualityDesc);
        mAgeLabel.setText(R.string.labelAge);
        mPaLabel.setText(R.string.labelPA);
        mOffPositionLabel.setText(R.string.labelOffPosition);
        mRaimLabel.setText(R.string.labelRaim);
        mVirtualAtonLabel.setText(R.string.labelVirtualAton);
        mDTELabel.setText(R.string.labelDte);
        mTimeStampLabel.setText(R.string.labelTimestamp);


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onStart() {
        super.onStart();

        // Starting here and removing the task in onStop limits the refresh loop to the time the
        // fragment is started.
        startUpdatingFields();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending post; without this the task keeps reposting itself and writing into
        // the views of a stopped fragment.
        handler.removeCallbacks(runnable);
    }


    private void startUpdatingFields() {

        // First fill runs at once, so the rows show data before the Handler gets to the task.
        updateFields();

        // The task refreshes and then reposts itself, so each tick schedules the next one.
        runnable = new Runnable() {

            @Override

            public void run() {
                // Refresh the fields, then schedule the next refresh
                updateFields();

                // The next run is posted only after this update ends, so runs never overlap and
                // start at least interval apart.
                handler.postDelayed(this, interval);


            }

        };

        // post with no delay queues one more immediate refresh, so updateFields runs twice at
        // start: once from the direct call above and once when the Looper runs this task.
        handler.post(runnable);
    }

    /**
     * Writes every value view from mAisTarget, using mGeneralsettings to choose units; both must
     * be set and the views must exist, or the first dereference throws.
     */
    private void updateFields() {
        mMmsiContent.setText(mAisTarget.getmmsi());
        mImoContent.setText(mAisTarget.getImoNumber());
        mCallsignContent.setText(mAisTarget.getCallsign());
        mNameContent.setText(mAisTarget.getName());
        mNavStatusContent.setText(mAisTarget.getNavStatus());
        mLatContent.setText(mAisTarget.getFormattedLatitude());
        mLongContent.setText(mAisTarget.getFormattedLongitude());

        // Range goes to the formatNauticalMilesAs family in all three branches; any distance unit
        // other than kilometres or nautical miles falls to the miles formatter.
        if (mGeneralsettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.KILOMETRES) {
            mRangeContent.setText(mConversions.formatNauticalMilesAsKilometers(mAisTarget.getRange().doubleValue()));
        } else if (mGeneralsettings.getDistanceUnits() == GeneralSettings.DISTANCE_UNITS.NAUTICAL_MILES) {
            mRangeContent.setText(mConversions.formatNauticalMilesAsNauticalMiles(mAisTarget.getRange().doubleValue()));
        } else {
            mRangeContent.setText(mConversions.formatNauticalMilesAsMiles(mAisTarget.getRange().doubleValue()));
        }

        mBearingContent.setText(mAisTarget.getFormattedBearing());

        // Only metres and feet are handled here; with any other altitude unit the view keeps
        // whatever text it already had.
        if (mGeneralsettings.getAltitudeUnits() == GeneralSettings.ALTITUDE_UNITS.METRES) {
            mAltitudeContent.setText(mConversions.formatMetersAsMeters(mAisTarget.getAltitude().doubleValue()));
        } else if (mGeneralsettings.getAltitudeUnits() == GeneralSettings.ALTITUDE_UNITS.FEET) {
            mAltitudeContent.setText(mConversions.formatMetersAsFeet(mAisTarget.getAltitude().doubleValue()));
        }

        mVesselTypeAndCargoContent.setText(mAisTarget.getTypeAndCargo());


        // getSpeed is compared by exact equality with 102.3 and 102.2; the first shows the unknown
        // string, and the second shows getActualSpeed with a ">" prefix, e.g. ">" followed by the
        // formatted value in the chosen unit.
        if (mAisTarget.getSpeed() == 102.3) {
            mSpeedContent.setText(R.string.unknown);
        } else if (mAisTarget.getSpeed() == 102.2) {

            // Same unit choice as the plain branch below; any unit other than KPH, MPS or KNOTS is
            // formatted as miles per hour.
            if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH) {
                mSpeedContent.setText(">" + mConversions.formatKnotsAsKiloMetersPerHour(mAisTarget.getActualSpeed()));
            } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS) {
                mSpeedContent.setText(">" + mConversions.formatKnotsAsMetresPerSecond(mAisTarget.getActualSpeed()));
            } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS) {
                mSpeedContent.setText(">" + mConversions.formatKnotsAsKnots(mAisTarget.getActualSpeed()));
            } else {
                mSpeedContent.setText(">" + mConversions.formatKnotsAsMilesPerHour(mAisTarget.getActualSpeed()));
            }


        } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KPH) {
            // Every other getSpeed value shows getActualSpeed converted to the chosen unit with no
            // prefix.
            mSpeedContent.setText(mConversions.formatKnotsAsKiloMetersPerHour(mAisTarget.getActualSpeed()));
        } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.MPS) {
            mSpeedContent.setText(mConversions.formatKnotsAsMetresPerSecond(mAisTarget.getActualSpeed()));
        } else if (mGeneralsettings.getSpeedUnits() == GeneralSettings.SPEED_UNITS.KNOTS) {
            mSpeedContent.setText(mConversions.formatKnotsAsKnots(mAisTarget.getActualSpeed()));
        } else {
            mSpeedContent.setText(mConversions.formatKnotsAsMilesPerHour(mAisTarget.getActualSpeed()));
        }

        mCourseContent.setText(mAisTarget.getFormattedCourse());
        mCpaContent.setText(mAisTarget.getCpa());
        mTcpaContent.setText(mAisTarget.getTcpa());
        mRotContent.setText(mAisTarget.getRateOfTurn());


        // Draught is given in feet or metres, and any depth unit other than those two is formatted
        // as fathoms.
        if (mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.FEET) {
            mDraughtContent.setText(mConversions.formatMetersAsFeet(mAisTarget.getActualDraught().doubleValue()));
        } else if (mGeneralsettings.getDepthUnits() == GeneralSettings.DEPTH_UNITS.METRES) {
            mDraughtContent.setText(mConversions.formatMetersAsMeters(mAisTarget.getActualDraught().doubleValue()));
        } else {
            mDraughtContent.setText(mConversions.formatMetersAsFathoms(mAisTarget.getActualDraught().doubleValue()));
        }

        // The remaining rows show the target's own values unchanged, with no unit conversion.
        mPositionQualityContent.setText(mAisTarget.getPositionQuality());
        mAgeContent.setText(mAisTarget.getFormattedAge());
        mPaContent.setText(mAisTarget.getPositionAccuracy());
        mOffPositionContent.setText(mAisTarget.getIsOffPosition());
        mRaimContent.setText(mAisTarget.getisRaim());
        mVirtualAtonContent.setText(mAisTarget.getIsVirtualAtoN());
        mDTEContent.setText(mAisTarget.getHasDte());
        mTimeStampContent.setText(mAisTarget.getTimestamp());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference once the fragment leaves its host.
        mListener = null;
    }


    /**
     * Stores the target only; the views change on the next tick of the refresh task, or on the
     * next onGeneralSettingsChanged call.
     */
    public void setTarget(AisTarget mAisTarget) {
        this.mAisTarget = mAisTarget;
    }

    @Override
    public void onOwnshipSettingsChanged(OwnshipSettings settings) {
        //Not Used
    }

    /**
     * Stores the new units and redraws at once rather than waiting for the next tick; the view and
     * the target must already exist, since updateFields writes straight into them.
     */
    @Override
    public void onGeneralSettingsChanged(GeneralSettings mGeneralsettings) {
        this.mGeneralsettings = mGeneralsettings;
        updateFields();
    }

    /**
     * Stores the units without redrawing, so it can be called before the view exists, unlike
     * onGeneralSettingsChanged.
     */
    public void setGeneralSettings(GeneralSettings mGeneralsettings) {
        this.mGeneralsettings = mGeneralsettings;
    }

    /**
     * Callback type taking one AisTarget; this fragment only keeps and clears a reference to it in
     * mListener.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AisTarget item);
    }
}
