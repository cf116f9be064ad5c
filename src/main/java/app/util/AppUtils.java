/*
 * Static helpers for the generator and meter screens: one finds the class name of the top
 * activity, one fills a line chart with meter readings and axis labels, and two add or subtract
 * doubles through BigDecimal so decimal inputs give decimal results.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;

import app.usb.filter.AxisLabelFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.BigDecimal;
import java.util.List;

/**
 * Small helpers of the DDS and DMM screens.
 */
public class AppUtils {

    /**
     * Class name of the activity on top of the current task, or "" when there is none.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for the top task only; newer Android versions limit the answer
        // to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // Every missing piece yields empty text, never null, so callers can compare strings
        // without a null check.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * Shows the entries on the chart from x = xRange on, the x axis labelled by labels[x].
     */
    public static void setChartData(LineChart chart, List<Entry> entries, String[] labels, int xRange) {
        LineDataSet dataSet = new LineDataSet(entries, "DMM");
        dataSet.setColor(Color.CYAN);
        // Each call replaces the chart's whole data with one new cyan set; nothing is appended.
        chart.setData(new LineData(dataSet));
        chart.getXAxis().setValueFormatter(new AxisLabelFormatter(labels));
        // Entries with x below xRange fall left of the axis minimum and are not shown.
        chart.getXAxis().setAxisMinimum(xRange);
        chart.invalidate();
    }

    /**
     * a + b in decimal, so 0.1 + 0.2 gives 0.3.
     */
    public static double add(double a, double b) {
        // Double.toString gives the shortest decimal that reads back as the same double, so 0.1
        // enters as exactly 0.1 rather than its binary value; the exact sum is then rounded back
        // to a double.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /**
     * a - b in decimal, so 1.0 - 0.9 gives 0.1.
     */
    public static double sub(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
