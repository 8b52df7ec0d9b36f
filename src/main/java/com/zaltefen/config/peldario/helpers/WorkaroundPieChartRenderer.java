/*
 * Pie chart renderer that draws exactly like PieChartRenderer, except that drawExtras is skipped
 * on any frame where mDrawBitmap is still null.
 */
package com.zaltefen.config.peldario.helpers;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class WorkaroundPieChartRenderer extends PieChartRenderer {

    public WorkaroundPieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawExtras(Canvas c) {
        // Only draw the extras once the bitmap exists
        if (this.mDrawBitmap != null) {
            super.drawExtras(c);
        }
    }

}
