/*
 * Renders MOB2-style statistics: run time, self-test count, a battery image, and two pie charts
 * for usage and GNSS test progress. The constructor looks up the views and styles both charts
 * once, and each bindData call then refreshes everything from a statistics snapshot. The battery
 * image relies on state shared between the two entry points. bindBeaconTestResults stores a
 * processor for the newest test result, and a later bindData checks its battery-low flag before
 * using the hours estimate. Test results therefore have to be bound first for the flag to count.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders;

import EvmeMex.beacon.info.Mob2BeaconBatteryTimeCalculator;
import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.beacon.info.testresults.gnss.GnssTestResultsProcessorFactory;
import EvmeMex.beacon.info.testresults.selftest.SelfTestResultsProcessorFactory;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.DurationFormatter;
import com.zaltefen.config.peldario.beacon.info.RawValueFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public class Mob2ViewBinder extends BaseViewBinder {

    private TextView mAbsolutePowerOnTimeContent;
    private TextView mSelfTestContent;
    private PieChart mUsageChart;
    private PieChart mGnssTestChart;
    private ImageView mEstimatedBattery;
    private TextView mNoBatteryInformationAvailableContent;
    /**
     * Set from the newest test result. While it is null, showBatteryLife skips the battery-low
     * override and uses the hours estimate alone.
     */
    private ITestResultsProcessor mMob2TestResultsProcessor;

    public Mob2ViewBinder(@NonNull View view,
                          @NonNull BeaconBasicInformation beaconBasicInformation,
                          BeaconDatabaseInterface beaconDatabase) {
        super(view, beaconBasicInformation, beaconDatabase);
        // Starts empty, so the battery image follows the hours estimate until a test result is
        // bound.
        mMob2TestResultsProcessor = null;
        mAbsolutePowerOnTimeContent = view.findViewById(R.id.HoursRunContent);
        mSelfTestContent = view.findViewById(R.id.SelfTestContent);
        mUsageChart = view.findViewById(R.id.UsageChart);
        mGnssTestChart = view.findViewById(R.id.TestVsRunTime);
        mEstimatedBattery = view.findViewById(R.id.batteryLifeImage);
        mNoBatteryInformationAvailableContent = view.findViewById(R.id.NoBatteryInformationAvailableContent);
        // The chart returned by setupChart replaces the looked-up one and is the instance used
        // from then on.
        mUsageChart = PieChartSetupUtils.setupChart(mUsageChart, view.getContext());
        mGnssTestChart = PieChartSetupUtils.setupChart(mGnssTestChart, view.getContext());
    }

    @Override
    public void bindData(@NonNull BeaconGeneralStatistics data) {
        mAbsolutePowerOnTimeContent.setText(new DurationFormatter().getFormattedValue(data.getAbsolutePowerOnTime()));
        // The count is followed by the localized suffix, so a count of 5 with suffix text S shows
        // as "5 S".
        mSelfTestContent.setText(String.format("%d %s", data.getNumberOfSelfTestsCompleted(), mRootview.getResources().getString(R.string.tests_completed)));
        try {
            // A fixed 60-minute test cycle is passed to the calculator, together with the run,
            // GNSS and self-test times and the stored self-test count.
            int totalTestCycleTimeMinutes = 60;
            float estimatedBatteryLifemm = Mob2BeaconBatteryTimeCalculator.getActiveOnHours(totalTestCycleTimeMinutes, data.getPowerOnTime(), data.getGNSSTestTime(), data.getSelfTestTime(),mBeaconDatabase.getSelfTestCount());
            showBatteryLife(estimatedBatteryLifemm);
            mEstimatedBattery.setVisibility(View.VISIBLE);
            mNoBatteryInformationAvailableContent.setVisibility(View.GONE);
        } catch (Exception e) {
            mEstimatedBattery.setVisibility(View.GONE);
            mNoBatteryInformationAvailableContent.setVisibility(View.VISIBLE);
        }
        // Both charts are redrawn whether or not the battery estimate succeeded.
        setupUsageChart(data);
        setupGnssTestChart(data);
    }

    private void showBatteryLife(float hours) {
        Drawable setImage = null;
        // The battery-low flag from the latest test result, when there is one, overrides the
        // hours estimate.
        if(mMob2TestResultsProcessor != null && mMob2TestResultsProcessor.isBatteryLow()) {
            setImage = mContext.getDrawable(R.drawable.battery_low);
        } else if (hours > 0 && hours <= 1) {
            setImage = mContext.getDrawable(R.drawable.battery_high);
        } else if ((hours > 1) && (hours <= 2)) {
            setImage = mContext.getDrawable(R.drawable.battery_med);
        } else if (hours > 2) {
            setImage = mContext.getDrawable(R.drawable.battery_low);
        }
        if (setImage != null) {
            mEstimatedBattery.setImageDrawable(setImage);
        }
    }

    private void setupUsageChart(@NonNull BeaconGeneralStatistics data) {
        //If no GPS data has been sent the usage chart will be blank
        if(data.getGNSSTestTime() == 0){
            // Returning here leaves any data drawn earlier on the chart, because setData is not
            // called.
            return;
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The active slice is whatever remains of power-on time after both test times. For
        // example, power-on 100 with GNSS 20 and self-test 10 gives 70.
        entries.add(new PieEntry(data.getPowerOnTime() - data.getGNSSTestTime() - data.getSelfTestTime() , mRootview.getResources().getText(R.string.active).toString()));
        entries.add(new PieEntry(data.getGNSSTestTime(), mRootview.getResources().getText(R.string.gnss_self_test).toString()));
        entries.add(new PieEntry(data.getSelfTestTime(), mRootview.getResources().getText(R.string.self_test).toString()));
        PieDataSet pieDataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.usage), mRootview.getContext());
        PieData pieData = new PieData(pieDataSet);
        // The slice values are durations, so they are formatted the same way as the run-time text.
        pieData.setValueFormatter(new DurationFormatter());
        pieData.setValueTextSize(20f);
        pieData.setValueTextColor(Color.WHITE);
        mUsageChart.setData(pieData);
        mUsageChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.usage)));
        mUsageChart.setCenterTextSize(28f);
        // Clearing highlights drops any selection left from the previous data, and invalidate then
        // triggers the redraw.
        mUsageChart.highlightValues(null);
        mUsageChart.invalidate();
    }

    private void setupGnssTestChart(@NonNull BeaconGeneralStatistics data) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        short maxNumberOfTests = 0;
        // If there is no database or reading the maximum throws, the maximum stays 0 and the chart
        // is skipped.
        if (mBeaconDatabase != null) {
            try {
                maxNumberOfTests = mBeaconDatabase.getGnssTestMax();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (maxNumberOfTests == 0) {
            // The zero check also guards the division below.
            return;
        }
        // Slices are percentages of the maximum, while each entry carries the raw count as its
        // data object. For example, 3 of 12 gives slices of 25 and 75 with counts 3 and 9
        // attached.
        float completedPercentage = ((float) data.getNumberOfGnssTestsCompleted() / (float) maxNumberOfTests) * 100f;
        entries.add(new PieEntry(completedPercentage, mRootview.getResources().getText(R.string.completed).toString(), new Integer(data.getNumberOfGnssTestsCompleted())));
        entries.add(new PieEntry(100f - completedPercentage, mRootview.getResources().getText(R.string.remaining).toString(), new Integer(maxNumberOfTests - data.getNumberOfGnssTestsCompleted())));
        PieDataSet pieDataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.gnss_tests), mRootview.getContext());
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(20f);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueFormatter(new RawValueFormatter());
        mGnssTestChart.setData(pieData);
        mGnssTestChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.gnss_tests)));
        mGnssTestChart.setCenterTextSize(20f);
        mGnssTestChart.highlightValues(null);
        mGnssTestChart.invalidate();
    }

    private SpannableString generateCenterSpannableText(String text) {

        SpannableString s = new SpannableString(text);
        // The span covers the full text, so the whole center label is white.
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    @Override
    public void bindBeaconTestResults(@NonNull ArrayList<BeaconTestResult> beaconTestResults) {
        // An empty list leaves the stored processor unchanged. So does a result that has neither a
        // GNSS part nor a self-test part.
        if (!beaconTestResults.isEmpty()) {
            // Only the newest result, first in the list, is used. A GNSS result on it takes
            // precedence over a self-test result.
            BeaconTestResult beaconTestResult = beaconTestResults.get(0);
            if (beaconTestResult.getBeaconGnssTestResult() != null) {
                // The processor is picked from the test status together with the product name.
                mMob2TestResultsProcessor = GnssTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconGnssTestResult().getTestStatus(), mBeaconBasicInformation.getProductName());
            } else if (beaconTestResult.getBeaconSelfTestResult() != null) {
                mMob2TestResultsProcessor = SelfTestResultsProcessorFactory.getProcessor(beaconTestResult.getBeaconSelfTestResult().getTestStatus(), mBeaconBasicInformation.getProductName());
            }
        }
    }
}
