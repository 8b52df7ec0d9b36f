/*
 * Shows one beacon test result, either a self-test or a GNSS test, in a single inflated layout.
 * newInstance puts the result into the fragment arguments, and onCreateView binds every view and
 * then passes that result to setupView. setupView picks a branch by whether a GNSS result is
 * present. Each branch fills or hides rows, and the GNSS branch also places a map marker once the
 * map loads. The fragment forwards its lifecycle callbacks to the MapView, so mMapView must be
 * bound in onCreateView before any of those callbacks run.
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
import java.util.TimeZone;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public class Mob2TestResultFragment extends Fragment {
    /**
     * Bundle key for the test result; newInstance and onCreateView must use the same key.
     */
    private static final String BEACON_TEST_RESULT = "beaconTestResult";
    /**
     * Millisecond offset added to the beacon's second-based timestamp so that the result can be
     * passed to java.util.Date as Unix epoch milliseconds.
     */
    private final long BEACON_EPOCH = 1577836800000L;

    // Views
    private TextView mDateTimeTitle;
    private TextView mDateTimeContent;
    private TextView mTemperatureTitle;
    private TextView mTemperatureContent;
    private TextView mSatsContent;
    private TextView mAccuracyContent;
    private TextView mFixContent;
    private TextView mTimeToFirstFixContent;
    private TextView mTestFailureTitle;
    private TextView mTestFailureContent;
    private TextView mTestStatusTitle;
    private TextView mTestStatusContent;
    private TextView mTestIdContent;
    private TextView mWarningTitle;
    private TextView mWarningContent;
    private ImageView mTimeGoodContent;
    private ImageView mDopGoodContent;
    private ImageView mFixGoodContent;
    private LinearLayout mMapLayout;
    private TextView mMapTitle;
    private LinearLayout mSimpleTestResultsLayout;
    private LinearLayout mGnssLayout;
    private LinearLayout mTestFailureLayout;
    private LinearLayout mTestStatusLayout;
    private LinearLayout mTestIdLayout;
    private LinearLayout mTestWarningsLayout;
    private LinearLayout mDateTimeLayout;
    private LinearLayout mTemperatureLayout;
    private LinearLayout mSatsLayout;
    private LinearLayout mAccuracyLayout;
    private LinearLayout mFixLayout;
    private LinearLayout mTimeToFirstFixLayout;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private Conversions mConversions;

    /**
     * Use this factory rather than the bare constructor: onCreateView reads the result back from
     * the arguments, and without them getArguments() returns null and the later getParcelable call
     * throws.
     */
    public static Mob2TestResultFragment newInstance(BeaconTestResult beaconTestResult) {
        Mob2TestResultFragment fragment = new Mob2TestResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(BEACON_TEST_RESULT, beaconTestResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_beacon_test_result, container, false);

        Bundle b = getArguments();
        mTestStatusLayout = v.findViewById(R.id.TestStatusLayout);
        mTestStatusTitle = v.findViewById(R.id.TestStatusTitle);
        mTestStatusContent = v.findViewById(R.id.TestStatusContent);

        mTestFailureLayout = v.findViewById(R.id.TestFailureLayout);
        mTestFailureTitle = v.findViewById(R.id.TestFailureTitle);
        mTestFailureContent = v.findViewById(R.id.TestFailureContent);
        mGnssLayout = v.findViewById(R.id.GnssLayout);
        mDateTimeLayout = v.findViewById(R.id.DateTimeLayout);
        mDateTimeTitle = v.findViewById(R.id.DateTimeTitle);
        mDateTimeContent = v.findViewById(R.id.DateTimeContent);
        mMapLayout = v.findViewById(R.id.MapLayout);
        mMapTitle = v.findViewById(R.id.MapTitle);
        mTemperatureTitle = v.findViewById(R.id.TemperatureTitle);
        mTemperatureContent = v.findViewById(R.id.TemperatureContent);
        mSatsContent = v.findViewById(R.id.SatsContent);
        mAccuracyContent = v.findViewById(R.id.AccuracyContent);
        mTimeToFirstFixLayout = v.findViewById(R.id.TimeToFirstFixLayout);
        mTimeToFirstFixContent = v.findViewById(R.id.TimeToFirstFixContent);
        mMapView = v.findViewById(R.id.MapView);
        // The MapView has to receive onCreate before the resume, pause and destroy calls forwarded
        // below; it gets the fragment's saved state so the map can restore itself.
        mMapView.onCreate(savedInstanceState);
        // The map is only a location preview, so the view itself is made non-clickable.
        mMapView.setClickable(false);
        mFixContent = v.findViewById(R.id.FixContent);
        mTimeGoodContent = v.findViewById(R.id.TimeGoodContent);
        mDopGoodContent = v.findViewById(R.id.DopGoodContent);
        mFixGoodContent = v.findViewById(R.id.FixGoodContent);
        mTemperatureLayout = v.findViewById(R.id.TemperatureLayout);
        mSimpleTestResultsLayout = v.findViewById(R.id.SimpleTestResultsLayout);
        mSatsLayout = v.findViewById(R.id.SatsLayout);
        mAccuracyLayout = v.findViewById(R.id.AccuracyLayout);
        mFixLayout = v.findViewById(R.id.FixLayout);
        // Used only to format the self-test temperature.
        mConversions = new Conversions();

        mTestIdLayout = v.findViewById(R.id.TestIdLayout);
        mTestIdContent = v.findViewById(R.id.TestIdContent);
        mTestWarningsLayout = v.findViewById(R.id.WarningsLayout);
        mWarningContent = v.findViewById(R.id.WarningsContent);

        // Must stay after all findViewById calls, because setupView writes to every bound view
        // field.
        setupView((BeaconTestResult) b.getParcelable(BEACON_TEST_RESULT));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after super, mirroring the order in onPause, where the map is paused before
        // super.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view rather than the fragment: onCreateView builds a new MapView and
        // calls onCreate on it each time the view is recreated.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map can release cached tiles and memory when the system is low on memory.
        mMapView.onLowMemory();
    }

    /**
     * A missing GNSS result means a self-test, so the self-test result is then read without a null
     * check. In that branch the raw temperature has 1000 subtracted and is divided by 10, so raw
     * 1235 gives 23.5 °C. The GNSS branch fills status, accuracy, fix, time and indicator lights,
     * and places the map marker asynchronously.
     */
    public void setupView(BeaconTestResult beaconTestResult) {
        mTestIdContent.setText(beaconTestResult.TestId);
        // Handle the cases of self test and GNSS
        if (beaconTestResult.getBeaconGnssTestResult() == null) {
            // Handle the self-test case:
            // The GNSS layouts shouldn't show for self tests:
            mGnssLayout.setVisibility(View.GONE);
            // Temperature is:
            mTemperatureContent.setText(mConversions.formatCentigradeAsCentigrade(((double)beaconTestResult.getBeaconSelfTestResult().getTemp()-1000)/10));
            // Interpret the actual result:
            ITestResultsProcessor testResultsProcessor= SelfTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconSelfTestResult().getTestStatus()
                    , beaconTestResult.ProductName);
            // Set the pass/fail and warnings:
            if (testResultsProcessor.hasTestPassed()) {
                mTestStatusContent.setText(R.string.test_pass);
                // The localized pass text is followed directly, with no space, by the raw status
                // code in brackets, so the user can see the exact code the processor read.
                mTestStatusContent.setText(mTestStatusContent.getText()
                        + "(" + beaconTestResult.getBeaconSelfTestResult().getTestStatus() + ")");
                // The failure row is hidden only on a pass; on a fail it stays visible and gets
                // the processor's error message.
                mTestFailureLayout.setVisibility(View.GONE);
                // Set up warnings if necessary
                if (testResultsProcessor.getWarningMessage().length()!=0) {
                    // The warnings row is only ever made visible here, so when the message is
                    // empty it keeps whatever visibility the layout gives it.
                    mTestWarningsLayout.setVisibility(View.VISIBLE);
                    mWarningContent.setText(testResultsProcessor.getWarningMessage());
                }
            } else {
                mTestStatusContent.setText(R.string.test_fail);
                mTestStatusContent.setText(mTestStatusContent.getText()
                        + "(" + beaconTestResult.getBeaconSelfTestResult().getTestStatus() + ")");
                String errorMsg = testResultsProcessor.getErrorMessage();
                // The error text comes from the same processor that decided the test failed.
                mTestFailureContent.setText(errorMsg);
            }
        } else {
            // Handle the GNSS case:
            // The following test data is not expected for GNSS test results:
            mTemperatureLayout.setVisibility(View.GONE);
            // Time to first fix is hidden for every GNSS result, even though its text is still set
            // further down.
            mTimeToFirstFixLayout.setVisibility(View.GONE);
            // Interpret the actual result:
            ITestResultsProcessor testResultsProcessor= GnssTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconGnssTestResult().getTestStatus()
                    , beaconTestResult.ProductName);
            // Set the pass/fail and warnings:
            if (testResultsProcessor.hasTestPassed()) {
                mTestStatusContent.setText(R.string.test_pass);
                mTestStatusContent.setText(mTestStatusContent.getText()
                        + "(" + beaconTestResult.getBeaconGnssTestResult().getTestStatus() + ")");
                // The same pass handling as the self-test branch, but driven by the GNSS status
                // code and processor.
                mTestFailureLayout.setVisibility(View.GONE);
                // Set up warnings if necessary
                if (testResultsProcessor.getWarningMessage().length()!=0) {
                    mTestWarningsLayout.setVisibility(View.VISIBLE);
                    mWarningContent.setText(testResultsProcessor.getWarningMessage());
                }
            } else {
                mTestStatusContent.setText(R.string.test_fail);
                mTestStatusContent.setText(mTestStatusContent.getText()
                        + "(" + beaconTestResult.getBeaconGnssTestResult().getTestStatus() + ")");
                // On a failed GNSS test, leave off the fields that are irrelevant to the report
                mTimeToFirstFixLayout.setVisibility(View.GONE);
                // A failed GNSS test hides the position, time, fix and light rows, but their text
                // is still filled in below.
                mSatsLayout.setVisibility(View.GONE);
                mAccuracyLayout.setVisibility(View.GONE);
                mMapLayout.setVisibility(View.GONE);
                mDateTimeLayout.setVisibility(View.GONE);
                mFixLayout.setVisibility(View.GONE);
                mSimpleTestResultsLayout.setVisibility(View.GONE);
                // The message is taken from a new processor that the factory builds for the same
                // status and product name.
                String errorMsg = GnssTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconGnssTestResult().getTestStatus()
                        , beaconTestResult.ProductName).getErrorMessage();
                // The %s format turns a null message into the text "null" instead of passing null
                // to setText.
                mTestFailureContent.setText(String.format("%s",errorMsg));
            }
            // Now set up the other data in the report
            // Time to first fix
            mTimeToFirstFixContent.setText(String.format("%d Seconds", beaconTestResult.getBeaconGnssTestResult().getTimeToFirstFix()));
            // Sats, accuracy for GPS:
            mSatsContent.setText(String.format("%s", beaconTestResult.getBeaconGnssTestResult().getSatCount()));
            // The raw HDOP is in tenths and is treated as metres of accuracy. Raw 25 gives 2.5,
            // shown as "2.50" plus the metres unit. Any value above 50 (raw above 500) is shown as
            // the inaccurate text instead of a number.
            double accuracyInMetres = ((double)beaconTestResult.getBeaconGnssTestResult().getHdop())/10;
            if (accuracyInMetres > 50) {
                mAccuracyContent.setText(String.format("%s",getResources().getString(R.string.inaccurate)));
            } else {
                // The units string becomes a suffix of the DecimalFormat pattern, and "#0.00"
                // keeps at least one integer digit and exactly two decimals.
                DecimalFormat df = new DecimalFormat(String.format("#0.00 %s",getResources().getString(R.string.unitsMetres)));
                String accuracy = df.format(accuracyInMetres);
                mAccuracyContent.setText(accuracy);
            }

            // The map loads asynchronously, so the marker is placed later. The callback uses
            // getResources(), so it does nothing once the fragment is no longer attached.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The callback can fire after the fragment is detached, and getResources()
                    // would then fail, so it returns early.
                    if (!isAdded()) {
                        return;
                    }
                    mGoogleMap = googleMap;
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    // The secondary text colour is split into RGB so that getHue can turn it into
                    // a marker hue that matches the theme.
                    int red = Color.red(getResources().getColor(R.color.textColourSecondary));
                    int green = Color.green(getResources().getColor(R.color.textColourSecondary));
                    int blue = Color.blue(getResources().getColor(R.color.textColourSecondary));
                    Color.alpha(getResources().getColor(R.color.textColourSecondary));

                    // Add a marker at the test location and move the camera
                    LatLng location = new LatLng(beaconTestResult.getBeaconGnssTestResult().getLatitude()/3600000.0f,
                            beaconTestResult.getBeaconGnssTestResult().getLongitude()/3600000.0f);
                    // The raw coordinates are divided by 3,600,000 to get degrees, so a raw
                    // latitude of 183600000 gives 51.0.
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title("Test Location")
                            .snippet("Test Location")
                            .icon(BitmapDescriptorFactory.defaultMarker(getHue(red, green, blue))));

                    // The camera is centred on the marker at zoom 12 and animated rather than
                    // moved in one jump.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(location)
                            .zoom(12.0f)
                            .build();
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });

            // The below won't be shown if the GNSS test failed
            if (beaconTestResult.getBeaconGnssTestResult().getFlags().isTimeGood()) {
                // The timestamp is cast to long before being multiplied by 1000, so large second
                // counts cannot overflow int. A raw value of 86400 gives 86,400,000 ms, one day
                // after BEACON_EPOCH.
                long timeStampMillis = (1000L * (long) beaconTestResult.getBeaconGnssTestResult().getTimeStamp()) + BEACON_EPOCH;
                Date date = new Date(timeStampMillis);
                // MMM gives an abbreviated month name in the device's default locale. The UTC time
                // zone is set so that the text matches the literal UTC suffix whatever zone the
                // device is in.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss 'UTC'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateTime = sdf.format(date);
                mDateTimeContent.setText(dateTime);
            } else {
                // Without a good-time flag the raw timestamp is not converted, and "not available"
                // is shown instead.
                mDateTimeContent.setText(getResources().getString(R.string.not_available));
            }
            // Each fix type maps to its own string, except the two reserved values, which share
            // one. The default case leaves the fix text as the layout defines it.
            switch (beaconTestResult.getBeaconGnssTestResult().getFlags().getFixType()) {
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
                default: break;
            }

            // Colour the lights appropriately
            if (!beaconTestResult.getBeaconGnssTestResult().getFlags().isDopGood()) {
                // The lights are only switched to red here; a good flag leaves the drawable the
                // layout gives it.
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

    /**
     * Converts (r,g,b) to a single Hue quantity
     * @return Hue value from 0 to 360
     */
    public int getHue(int r, int g, int b) {

        // This is the hue step of the usual RGB-to-HSV conversion. min and max are floats, so the
        // divisions below are not integer divisions.
        float min = Math.min(Math.min(r, g), b);
        float max = Math.max(Math.max(r, g), b);

        // Grey, white and black have no hue, so they return 0 and the division by zero below is
        // avoided.
        if (min == max) return 0;

        float hue = 0;
        if (max == r) {
            // With red highest the hue lies near 0. For (255,128,0) this gives 128/255 ≈ 0.502,
            // then ×60 ≈ 30.1, returned as 30.
            hue = (g - b) / (max - min);

        } else if (max == g) {
            // With green highest the hue is offset by 2 sixths, around 120 degrees.
            hue = 2f + (b - r) / (max - min);

        } else {
            // With blue highest the hue is offset by 4 sixths, around 240 degrees.
            hue = 4f + (r - g) / (max - min);
        }

        hue = hue * 60;
        // Only the red branch can go negative. For (255,0,128): −128/255 × 60 ≈ −30.1, plus 360
        // gives 329.9, returned as 330.
        if (hue < 0) hue = hue + 360;

        // Rounded to the nearest whole degree.
        return Math.round(hue);
    }

}
