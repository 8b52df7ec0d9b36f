/*
 * Configures MPAndroidChart pie charts with one shared look and builds their data sets. setupChart
 * sets the renderer, hole, rotation, labels and a bottom-centred vertical legend on a chart before
 * any data arrives. createPieDataSet then wraps the caller's entries in a data set coloured from
 * three app colour resources, with values drawn outside the slices. Callers pass that set to
 * PieData and then to chart.setData.
 */
package com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.binders;

import android.content.Context;
import android.graphics.Color;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.WorkaroundPieChartRenderer;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class PieChartSetupUtils {

    public static PieChart setupChart(PieChart chart, Context context) {
        // Swaps in the app's own renderer first, built from this chart's animator and viewport, so
        // every later draw goes through it.
        chart.setRenderer(new WorkaroundPieChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);

        // Alpha 0 hides the translucent ring between the hole (58%) and the circle (61%), so only
        // the transparent hole shows.
        chart.setTransparentCircleAlpha(0);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        //Draw entry labels
        chart.setDrawEntryLabels(true);

        // Bottom center
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);

        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(10f);
        legend.setTextSize(20f);
        legend.setTextColor(Color.WHITE);

        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(15f);

        // Returns the same instance it was given, so callers can assign the result back.
        return chart;
    }
    public static PieDataSet createPieDataSet(ArrayList<PieEntry> entries, String label, Context context) {

        final ArrayList<Integer> colors = new ArrayList<>();


        int color = context.getResources().getColor(R.color.textColourSecondary);
        // Rebuilding from red, green and blue drops the resource colour's alpha, so each slice
        // colour is fully opaque. Colours follow the entries in order: the first entry takes the
        // first colour, the second the second.
        colors.add(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));

        color = context.getResources().getColor(R.color.menuViewBackground);
        colors.add(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));

        color = context.getResources().getColor(R.color.darkGreyColour);
        colors.add(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));

        PieDataSet dataSet = new PieDataSet(entries, label);
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(10f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        // Values sit outside their slices, joined to them by white lines.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(Color.WHITE);

        return dataSet;
    }
}
