/*
 * Shows one beacon test result, either a self test or a GNSS test, in a single shared layout.
 * newInstance stores the result in the fragment's arguments, and onCreateView binds every view
 * before passing that result to setupView. setupView picks a branch by whether a GNSS result is
 * present, fills the relevant rows and hides the rest. The GNSS branch also places a marker on an
 * embedded MapView, whose lifecycle calls the fragment forwards. getHue turns the marker colour
 * into the hue value the map's default marker needs.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.testResults.binders;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.beacon.info.testresults.gnss.GnssTestResultsProcessorFactory;
import EvmeMex.beacon.info.testresults.selftest.SelfTestResultsProcessorFactory;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.Conversions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Plb3testResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Plb3testResultFragment extends Fragment {

    /**
     * Argument key written by newInstance and read back in onCreateView, so both sides must use
     * this same constant.
     */
    private static final String BEACON_TEST_RESULT = "beaconTestResult";

    //all test results
    private LinearLayout mTestStatusLayout;
    private TextView mTestStatusTitle;
    private TextView mTestStatusContent;

    //all test results
    private LinearLayout mTestFailureLayout;
    private TextView mTestFailureTitle;
    private TextView mTestFailureContent;


    //For Self test
    private LinearLayout mTemperatureLayout;
    private TextView mTemperatureTitle;
    private TextView mTemperatureContent;

    /**
     * Hidden only when a GNSS test fails; the self-test branch leaves it as inflated.
     */
    private LinearLayout mSimpleTestResultsLayout;

    //for gnss test
    private LinearLayout mGnssLayout;
    private LinearLayout mTimeToFirstFixLayout;
    private TextView mTimeToFirstFixContent;
    private LinearLayout mSatsLayout;
    private TextView mSatsContent;
    private LinearLayout mAccuracyLayout;
    private TextView mAccuracyContent;
    private LinearLayout mDateTimeLayout;
    private TextView mDateTimeTitle;
    private TextView mDateTimeContent;
    private LinearLayout mFixLayout;
    private TextView mFixContent;
    private LinearLayout mMapLayout;
    private TextView mMapTitle;
    private MapView mMapView;

    private ImageView mTimeGoodContent;
    private ImageView mDopGoodContent;
    private ImageView mFixGoodContent;

    /**
     * Assigned only inside the map-ready callback, so it stays null until the map has loaded.
     */
    private GoogleMap mGoogleMap;
    /**
     * Created in onCreateView before setupView runs, because the self-test branch formats the
     * temperature through it.
     */
    private Conversions mConversions;

    //beacon first epoch is 1st Jan 2008
    private final long BEACON_EPOCH = 1199145600000L;

    /**
     * The framework recreates fragments through this constructor, so state has to travel in the
     * arguments bundle rather than in constructor parameters.
     */
    public Plb3testResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment Plb3testResultFragment.
     */
    public static Plb3testResultFragment newInstance(BeaconTestResult beaconTestResult) {
        // The result goes in as a Parcelable so the system can restore it when it rebuilds the
        // fragment; a fragment created without this method has no arguments for onCreateView to
        // read.
        Plb3testResultFragment fragment = new Plb3testResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(BEACON_TEST_RESULT, beaconTestResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_beacon_test_result, container, false);
        Bundle args = getArguments();
        //init all views
        mTestStatusLayout = view.findViewById(R.id.TestStatusLayout);
        mTestStatusTitle = view.findViewById(R.id.TestStatusTitle);
        mTestStatusContent = view.findViewById(R.id.TestStatusContent);

        //all test results
        mTestFailureLayout = view.findViewById(R.id.TestFailureLayout);
        mTestFailureTitle = view.findViewById(R.id.TestFailureTitle);
        mTestFailureContent = view.findViewById(R.id.TestFailureContent);

        //for gnss test
        mGnssLayout = view.findViewById(R.id.GnssLayout);
        mDateTimeLayout = view.findViewById(R.id.DateTimeLayout);
        mDateTimeTitle = view.findViewById(R.id.DateTimeTitle);
        mDateTimeContent = view.findViewById(R.id.DateTimeContent);

        mMapLayout = view.findViewById(R.id.MapLayout);
        mMapTitle = view.findViewById(R.id.MapTitle);

        //For Self test
        mTemperatureTitle = view.findViewById(R.id.TemperatureTitle);
        mTemperatureContent = view.findViewById(R.id.TemperatureContent);
        mSatsContent = view.findViewById(R.id.SatsContent);
        mAccuracyContent = view.findViewById(R.id.AccuracyContent);
        mTimeToFirstFixLayout = view.findViewById(R.id.TimeToFirstFixLayout);
        mTimeToFirstFixContent = view.findViewById(R.id.TimeToFirstFixContent);

        mMapView = view.findViewById(R.id.MapView);
        // MapView needs its own onCreate with the saved state before the other forwarded lifecycle
        // calls have any effect.
        mMapView.onCreate(savedInstanceState);
        mMapView.setClickable(false);

        mFixContent = view.findViewById(R.id.FixContent);

        mTimeGoodContent = view.findViewById(R.id.TimeGoodContent);
        mDopGoodContent = view.findViewById(R.id.DopGoodContent);
        mFixGoodContent = view.findViewById(R.id.FixGoodContent);

        mTemperatureLayout = view.findViewById(R.id.TemperatureLayout);
        mSimpleTestResultsLayout = view.findViewById(R.id.SimpleTestResultsLayout);
        mSatsLayout = view.findViewById(R.id.SatsLayout);
        mAccuracyLayout = view.findViewById(R.id.AccuracyLayout);
        mFixLayout = view.findViewById(R.id.FixLayout);

        mConversions = new Conversions();
        // Runs only after every view field above is bound, since setupView writes into them
        // directly.
        setupView((BeaconTestResult) args.getParcelable(BEACON_TEST_RESULT));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView only updates and draws when the host forwards each lifecycle event to it, as in
        // the overrides below.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Tied to the view rather than the fragment, because the fragment instance can outlive its
        // view while the map cannot.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    public void setupView(BeaconTestResult beaconTestResult) {
        // A null GNSS result means a self test; this branch then expects getBeaconSelfTestResult
        // to be non-null.
        if (beaconTestResult.getBeaconGnssTestResult() == null) {
            //it is self test.
            mGnssLayout.setVisibility(View.GONE);
            //update temperature value
            mTemperatureContent.setText(mConversions.formatCentigradeAsCentigrade(beaconTestResult.getBeaconSelfTestResult().getTemp()));

            // The processor is chosen from the raw status together with the product name, so the
            // same status can read differently per product.
            ITestResultsProcessor selfTestResultsProcessor = SelfTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconSelfTestResult().getTestStatus(), beaconTestResult.ProductName);
            if (selfTestResultsProcessor.hasTestPassed()) {
                mTestStatusContent.setText(R.string.test_pass);
                mTestFailureLayout.setVisibility(View.GONE);
            } else {
                // On failure the error text replaces the status text itself, while the failure row
                // stays visible.
                mTestStatusContent.setText(selfTestResultsProcessor.getErrorMessage());
            }
        } else {
            // GNSS results carry no temperature, so that row is hidden for the whole branch.
            mTemperatureLayout.setVisibility(View.GONE);
            //it is GNSS test.
            //Update Test Status
            ITestResultsProcessor gnssTestResultsProcessor = GnssTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconGnssTestResult().getTestStatus(), beaconTestResult.ProductName);
            if (gnssTestResultsProcessor.hasTestPassed()) {
                mTestStatusContent.setText(R.string.test_pass);
                mTestFailureLayout.setVisibility(View.GONE);
            } else {
                // A failed GNSS test hides every detail row; the values below are still written to
                // those hidden views.
                mTestStatusContent.setText(R.string.test_fail);
                mTimeToFirstFixLayout.setVisibility(View.GONE);
                mSatsLayout.setVisibility(View.GONE);
                mAccuracyLayout.setVisibility(View.GONE);
                mMapLayout.setVisibility(View.GONE);
                mDateTimeLayout.setVisibility(View.GONE);
                mFixLayout.setVisibility(View.GONE);
                mSimpleTestResultsLayout.setVisibility(View.GONE);
                // The message comes from a processor built again from the same status and product
                // name as the one above.
                String errorMessage = GnssTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconGnssTestResult().getTestStatus(), beaconTestResult.ProductName).getErrorMessage();
                mTestFailureContent.setText(String.format("%s", errorMessage));
            }

            //Update Time to fix
            mTimeToFirstFixContent.setText(String.format("%d Seconds", beaconTestResult.getBeaconGnssTestResult().getTimeToFirstFix()));
            //Update Satellite count
            mSatsContent.setText(String.format("%s", beaconTestResult.getBeaconGnssTestResult().getSatCount()));
            //Update position accuracy
            if (beaconTestResult.getBeaconGnssTestResult().getAcc() > 50000) {
                // Raw accuracy above 50000 is shown as inaccurate; exactly 50000 still takes the
                // numeric branch and shows 50.00 metres.
                mAccuracyContent.setText(String.format("%s", getResources().getString(R.string.inaccurate)));
            } else {
                DecimalFormat twoDForm = new DecimalFormat(String.format("#0.00 %s", getResources().getString(R.string.unitsMetres)));
                // The raw value is divided by 1000 and printed with two decimals and the units
                // suffix, for example 2500 becomes 2.50 metres.
                mAccuracyContent.setText(twoDForm.format((float) beaconTestResult.getBeaconGnssTestResult().getAcc() / 1000));
            }
            // The callback fires asynchronously, after setupView has already returned and the rest
            // of this method has run.
            mMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Fragment.getResources throws once the fragment is detached, so a late
                    // callback must stop here.
                    if (!isAdded()) {
                        return;
                    }
                    mGoogleMap = googleMap;
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

                    // The marker colour is derived from the secondary text colour, split into
                    // channels because defaultMarker takes a hue in degrees rather than a colour.
                    int testLocationMarkerDesignColourRed = Color.red(getResources().getColor(R.color.textColourSecondary));
                    int testLocationMarkerDesignColourGreen = Color.green(getResources().getColor(R.color.textColourSecondary));
                    int testLocationMarkerDesignColourBlue = Color.blue(getResources().getColor(R.color.textColourSecondary));
                    int testLocationMarkerDesignColourAlpha = Color.alpha(getResources().getColor(R.color.textColourSecondary));

                    //get lat and long
                    LatLng gpsPosition = new LatLng((float) beaconTestResult.getBeaconGnssTestResult().getLatitude() / 3600000,
                            (float) beaconTestResult.getBeaconGnssTestResult().getLongitude() / 3600000);

                    // Coordinates above are raw values divided by 3600000, for example 180000000
                    // becomes 50.0 degrees.
                    mGoogleMap.addMarker(new MarkerOptions().position(gpsPosition)
                            .title("Test Location").snippet("Test Location").icon(BitmapDescriptorFactory.defaultMarker(getHue(testLocationMarkerDesignColourRed, testLocationMarkerDesignColourGreen, testLocationMarkerDesignColourBlue))));
                    // Centres the camera on the test position at zoom 12 and animates there rather
                    // than jumping.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(gpsPosition)
                            .zoom(12)
                            .build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }
            });

            //Update date time
            if (beaconTestResult.getBeaconGnssTestResult().getFlags().isTimeGood()) {
                // The timestamp counts seconds from BEACON_EPOCH, so it is scaled to milliseconds
                // first, for example 60 gives one minute after that epoch; the L suffix keeps the
                // multiplication in long arithmetic.
                Date mDate = new Date((beaconTestResult.getBeaconGnssTestResult().getTimeStamp() * 1000L) + BEACON_EPOCH);
                // SimpleDateFormat uses the device's default time zone, so the same result can
                // show different clock times on different devices.
                SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mDateTimeContent.setText(mSdf.format(mDate));
            } else {
                // The date is only trusted when the time flag is set; the same flag also drives
                // the time indicator below.
                mDateTimeContent.setText(getResources().getString(R.string.not_available));
            }

            /*Everything is updated inside flag content*/
            //Update Fix
            switch (beaconTestResult.getBeaconGnssTestResult().getFlags().getFixType()) {
                // Each fix type maps to its own string, except the two reserved values, which
                // share one; a type not listed leaves the layout's default text.
                case NO_FIX:
                    mFixContent.setText(getResources().getText(R.string.no_fix));
                    break;
                case DEAD_RECKONING_ONLY:
                    mFixContent.setText(getResources().getText(R.string.dead_reck));
                    break;
                case FIX_2D:
                    mFixContent.setText(getResources().getText(R.string.fix2d));
                    break;
                case FIX_3D:
                    mFixContent.setText(getResources().getText(R.string.fix3d));
                    break;
                case GNSS_AND_DEAD_RECKONING_COMBINED:
                    mFixContent.setText(getResources().getText(R.string.gnss_dead_reck));
                    break;
                case TIME_ONLY_FIX:
                    mFixContent.setText(getResources().getText(R.string.time_only));
                    break;
                case RESERVED_6:
                    mFixContent.setText(getResources().getText(R.string.reserved));
                    break;
                case RESERVED_7:
                    mFixContent.setText(getResources().getText(R.string.reserved));
                    break;
            }
            // Indicators are only switched to the red icon when a flag is false; otherwise the
            // layout's default background stays.
            if (!beaconTestResult.getBeaconGnssTestResult().getFlags().isDopGood()) {
                mDopGoodContent.setBackground(getResources().getDrawable(R.drawable.redlighticon));
            }
            if (!beaconTestResult.getBeaconGnssTestResult().getFlags().isTimeGood()) {
                mTimeGoodContent.setBackground(getResources().getDrawable(R.drawable.redlighticon));
            }
            if (!beaconTestResult.getBeaconGnssTestResult().getFlags().isUsable()) {
                mFixGoodContent.setBackground(getResources().getDrawable(R.drawable.redlighticon));
            }
        }
    }

    //generate hue value from rgb value
    public int getHue(int red, int green, int blue) {

        // Standard RGB-to-hue conversion: the spread between the largest and smallest channel
        // decides which colour sector the hue lies in.
        float min = Math.min(Math.min(red, green), blue);
        float max = Math.max(Math.max(red, green), blue);

        // Equal channels mean grey, which has no hue; returning 0 here also avoids dividing by
        // zero below.
        if (min == max) {
            return 0;
        }

        float hue;
        // Ties go to red first, then green, so (255, 255, 0) takes this branch and gives (255 - 0)
        // / 255 = 1, which becomes 60 degrees.
        if (max == red) {
            hue = (green - blue) / (max - min);

        } else if (max == green) {
            // Green-dominant colours land in the sector centred on 2, which is 120 degrees once
            // scaled.
            hue = 2f + (blue - red) / (max - min);

        } else {
            // Blue-dominant colours land around 4, for example (0, 128, 255) gives 4 + (0 - 128) /
            // 255 ≈ 3.498, which becomes 209.9 and rounds to 210.
            hue = 4f + (red - green) / (max - min);
        }

        // Sector units become degrees by multiplying by 60.
        hue = hue * 60;
        // Red-dominant colours with more blue than green come out negative, for example (255, 0,
        // 128) gives about -30.1, and adding 360 moves that to 329.9.
        if (hue < 0) {
            hue = hue + 360;
        }

        // Math.round on a float returns an int, so 329.9 is returned as 330.
        return Math.round(hue);
    }
}
