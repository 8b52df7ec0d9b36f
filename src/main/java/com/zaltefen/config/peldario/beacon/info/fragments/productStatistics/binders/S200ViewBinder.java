/*
 * Fills the S200 statistics screen from one BeaconGeneralStatistics snapshot. The constructor
 * finds the views and styles both pie charts once. bindData then hides the self-test section,
 * writes the formatted power-on time and picks a battery icon. It also fills a usage chart (active
 * time against GNSS self-test time) and a GNSS test chart (completed tests against remaining).
 * Each chart goes through the same steps: build entries, wrap them with the shared data-set
 * helper, set value formatting, set data, trim the legend, set centre text, clear highlights and
 * redraw. Test results are ignored for this product.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.DurationFormatter;
import com.zaltefen.config.peldario.beacon.info.RawValueFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;

public class S200ViewBinder extends BaseViewBinder {

    private TextView mAbsolutePowerOnTimeContent;
    private PieChart mUsageChart;
    private PieChart mGnssTestChart;
    private ImageView mEstimatedBattery;
    private LinearLayout mSelfTestLayout;

    public S200ViewBinder(View viewRoot, BeaconBasicInformation beacon, BeaconDatabaseInterface beaconDatabase) {
        super(viewRoot, beacon, beaconDatabase);

        mAbsolutePowerOnTimeContent = viewRoot.findViewById(R.id.HoursRunContent);
        mUsageChart = viewRoot.findViewById(R.id.UsageChart);
        mGnssTestChart = viewRoot.findViewById(R.id.TestVsRunTime);
        mEstimatedBattery = viewRoot.findViewById(R.id.batteryLifeImage);
        mSelfTestLayout = viewRoot.findViewById(R.id.SelfTestLayout);

        // Charts are styled here once, so each bindData call only swaps their data.
        mUsageChart = PieChartSetupUtils.setupChart(mUsageChart, viewRoot.getContext());
        mGnssTestChart = PieChartSetupUtils.setupChart(mGnssTestChart, viewRoot.getContext());
    }

    @Override
    public void bindData(BeaconGeneralStatistics stats) {
        //S200 doesnt show any self tests
        mSelfTestLayout.setVisibility(View.GONE);

        DurationFormatter formatter = new DurationFormatter();
        mAbsolutePowerOnTimeContent.setText(formatter.getFormattedValue(stats.getAbsolutePowerOnTime()));

        showBatteryLife(stats.getEstimatedBatteryLife());
        setupUsageChart(stats);
        setupGnssTestChart(stats);
    }

    @Override
    public void bindBeaconTestResults(ArrayList<BeaconTestResult> testResults) {
    }

    /**
     * Maps the estimated battery level to an icon: 0–1 gives high, 2–3 medium, above 3 low, so
     * level 2 shows battery_med. A negative level matches no branch and leaves the current image
     * unchanged.
     */
    private void showBatteryLife(int level) {
        Drawable battery = null;
        if (level >= 0 && level <= 1) {
            battery = mContext.getResources().getDrawable(R.drawable.battery_high);
        } else if (level >= 2 && level <= 3) {
            battery = mContext.getResources().getDrawable(R.drawable.battery_med);
        } else if (level > 3) {
            battery = mContext.getResources().getDrawable(R.drawable.battery_low);
        }
        if (battery != null) mEstimatedBattery.setImageDrawable(battery);
    }

    private void setupUsageChart(BeaconGeneralStatistics stats) {
        // When test time is zero the chart is left as it was, with no new data set.
        if(stats.getGNSSTestTime() != 0) { // If no test time recorded, no point in showing the chart
            ArrayList<PieEntry> entries = new ArrayList<>();

            // The active slice is power-on time minus test time: power-on 100 with test 20 gives
            // slices 80 and 20, both shown through DurationFormatter.
            entries.add(new PieEntry(stats.getPowerOnTime() - stats.getGNSSTestTime(), mRootview.getResources().getText(R.string.active).toString()));
            entries.add(new PieEntry(stats.getGNSSTestTime(), mRootview.getResources().getText(R.string.gnss_self_test).toString()));

            PieDataSet dataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.usage), mRootview.getContext());

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new DurationFormatter());
            data.setValueTextSize(20f);
            data.setValueTextColor(Color.WHITE);

            mUsageChart.setData(data);
            // Runs after setData, since it edits the legend entries the chart holds for the new
            // data.
            adjustLegend(mUsageChart);
            mUsageChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.usage)));
            mUsageChart.setCenterTextSize(28f);
            // undo all highlights
            mUsageChart.highlightValues(null);
            // Forces a redraw so the new data and centre text appear.
            mUsageChart.invalidate();
        }
    }

    private void setupGnssTestChart(BeaconGeneralStatistics stats) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        // Stays 0 when there is no database or when reading the maximum throws; the exception is
        // only printed.
        short maxGnssTests = 0;
        if(mBeaconDatabase != null) {
            try {
                maxGnssTests = mBeaconDatabase.getGnssTestMax();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each entry also carries its count as an Integer data object. With a maximum of 10 and 3
        // completed, the slices are 3 and 7.
        entries.add(new PieEntry(stats.getNumberOfGnssTestsCompleted(), mRootview.getResources().getText(R.string.completed).toString(), new Integer(stats.getNumberOfGnssTestsCompleted())));
        entries.add(new PieEntry(maxGnssTests - stats.getNumberOfGnssTestsCompleted(), mRootview.getResources().getText(R.string.remaining).toString(), new Integer(maxGnssTests - stats.getNumberOfGnssTestsCompleted())));

        PieDataSet dataSet = PieChartSetupUtils.createPieDataSet(entries, mRootview.getResources().getString(R.string.gnss_tests), mRootview.getContext());

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new RawValueFormatter());
        data.setValueTextSize(20f);
        data.setValueTextColor(Color.WHITE);

        mGnssTestChart.setData(data);

        adjustLegend(mGnssTestChart);

        mGnssTestChart.setCenterText(generateCenterSpannableText(mRootview.getResources().getString(R.string.gnss_tests)));
        mGnssTestChart.setCenterTextSize(20f);
      // undo all highlights
        mGnssTestChart.highlightValues(null);
        mGnssTestChart.invalidate();
    }

    private void adjustLegend(PieChart chart) {
        // Blank the label of the 3rd legend entry as it's just a colour place holder
        LegendEntry[] tempEntries = chart.getLegend().getEntries();

        // Only a non-empty legend is edited; the altered array goes back to the legend through
        // setEntries as a list.
        if(tempEntries.length != 0) {
            tempEntries[2].label = null;
            List<LegendEntry> entries = Arrays.asList(tempEntries);
            chart.getLegend().setEntries(entries);
        }
    }

    private SpannableString generateCenterSpannableText(String text) {
        SpannableString s = new SpannableString(text);
        // The white span covers the whole string, from 0 to its length.
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
