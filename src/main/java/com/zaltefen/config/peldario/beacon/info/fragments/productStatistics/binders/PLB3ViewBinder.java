/*
 * Renders PLB3-style statistics from a statistics snapshot: run time, self-test count, a battery
 * image, and pie charts for usage and GNSS test progress. The battery image comes from the
 * snapshot's own battery-life value, not from a database calculation. No state is kept between
 * calls, so test results have no effect and each bindData call fully redraws from its argument.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders;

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

public class PLB3ViewBinder extends BaseViewBinder {

    private TextView mAbsolutePowerOnTimeContent;
    private TextView mSelfTestContent;
    private PieChart mUsageChart;
    private PieChart mGnssTestChart;
    private ImageView mEstimatedBattery;

    public PLB3ViewBinder(@NonNull View view,
                          @NonNull BeaconBasicInformation beaconBasicInformation,
                          BeaconDatabaseInterface beaconDatabase) {
        super(view, beaconBasicInformation, beaconDatabase);
        mAbsolutePowerOnTimeContent = view.findViewById(R.id.HoursRunContent);
        mSelfTestContent = view.findViewById(R.id.SelfTestContent);
        mUsageChart = view.findViewById(R.id.UsageChart);
        mGnssTestChart = view.findViewById(R.id.TestVsRunTime);
        mEstimatedBattery = view.findViewById(R.id.batteryLifeImage);
        // Both charts are styled once here, and bindData only replaces their data.
        mUsageChart = PieChartSetupUtils.setupChart(mUsageChart, view.getContext());
        mGnssTestChart = PieChartSetupUtils.setupChart(mGnssTestChart, view.getContext());
    }

    @Override
    public void bindData(@NonNull BeaconGeneralStatistics data) {
        mAbsolutePowerOnTimeContent.setText(new DurationFormatter().getFormattedValue(data.getAbsolutePowerOnTime()));
        mSelfTestContent.setText(String.format("%d %s", data.getNumberOfSelfTestsCompleted(), mRootview.getResources().getString(R.string.tests_completed)));
        // The battery value comes straight from the statistics, with no database lookup and no
        // fallback text.
        showBatteryLife(data.getEstimatedBatteryLife());
        setupUsageChart(data);
        setupGnssTestChart(data);
    }

    @Override
    public void bindBeaconTestResults(@NonNull ArrayList<BeaconTestResult> beaconTestResults) {
        //no specific handling of beacon test results needed here for PLB3 Beacons
    }

    private void showBatteryLife(int batteryLife) {
        Drawable setImage = null;
        // Integer bands: 0 to 1 shows high, 2 to 3 shows medium, and above 3 shows low; for
        // example, 2 gives medium. A negative value matches no band and keeps the current image.
        if (batteryLife >= 0 && batteryLife <= 1) {
            setImage = mContext.getDrawable(R.drawable.battery_high);
        } else if (batteryLife >= 2 && batteryLife <= 3) {
            setImage = mContext.getDrawable(R.drawable.battery_med);
        } else if (batteryLife > 3) {
            setImage = mContext.getDrawable(R.drawable.battery_low);
        }
        if (setImage != null) {
            mEstimatedBattery.setImageDrawable(setImage);
        }
    }

    private void setupUsageChart(@NonNull BeaconGeneralStatistics data) {
        //If no GPS data has been sent the usage chart will be blank
        if(data.getGNSSTestTime() == 0){
            // Returning here leaves the chart's earlier data in place, because setData is not
            // called.
            return;
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Active time is what remains after both test times. For example, power-on 100 with GNSS
        // 20 and self-test 10 gives 70.
        entries.add(new PieEntry(data.getPowerOnTime() - data.getGNSSTestTime() - data.getSelfTestTime() , mRootview.getResources().getText(R.string.active).toString()));
        entries.add(new PieEntry(data.getGNSSTestTime(), mRootview.getResources().getText(R.string.gnss_self_test).toString()));
        entries.add(new PieEntry(data.getSelfTestTime(), mRootview.getResources().getText(R.string.self_test).toString()));
        PieDataSet pieDataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.usage), mRootview.getContext());
        PieData pieData = new PieData(pieDataSet);
        // DurationFormatter is used because these slice values are durations.
        pieData.setValueFormatter(new DurationFormatter());
        pieData.setValueTextSize(20f);
        pieData.setValueTextColor(Color.WHITE);
        mUsageChart.setData(pieData);
        mUsageChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.usage)));
        mUsageChart.setCenterTextSize(28f);
        mUsageChart.highlightValues(null);
        mUsageChart.invalidate();
    }

    private void setupGnssTestChart(@NonNull BeaconGeneralStatistics data) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        short maxNumberOfTests = 0;
        // If there is no database or reading the maximum throws, the maximum stays 0 and the chart
        // is skipped below, which also avoids dividing by zero.
        if(mBeaconDatabase != null) {
            try {
                 maxNumberOfTests = mBeaconDatabase.getGnssTestMax();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (maxNumberOfTests == 0) {
            return;
        }
        // Completed and remaining are percentages of the maximum, with the raw counts attached as
        // entry data. For example, 3 of 12 gives 25 and 75, carrying 3 and 9.
        float completedPercentage = ((float) data.getNumberOfGnssTestsCompleted() / (float) maxNumberOfTests) * 100f;
        entries.add(new PieEntry(completedPercentage, mRootview.getResources().getText(R.string.completed).toString(), new Integer(data.getNumberOfGnssTestsCompleted())));
        entries.add(new PieEntry(100f - completedPercentage, mRootview.getResources().getText(R.string.remaining).toString(), new Integer(maxNumberOfTests - data.getNumberOfGnssTestsCompleted())));
        PieDataSet pieDataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.gnss_tests), mRootview.getContext());
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(20f);
        pieData.setValueTextColor(Color.WHITE);
        // The values here are percentages, not durations, so a different formatter is used than on
        // the usage chart.
        pieData.setValueFormatter(new RawValueFormatter());
        mGnssTestChart.setData(pieData);
        mGnssTestChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.gnss_tests)));
        mGnssTestChart.setCenterTextSize(20f);
        mGnssTestChart.highlightValues(null);
        mGnssTestChart.invalidate();
    }

    private SpannableString generateCenterSpannableText(String text) {

        SpannableString s = new SpannableString(text);
        // The span runs over the full length, so the whole center label is white.
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }
}
