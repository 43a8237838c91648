// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/** A y axis: its range and how its labels read. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private float mCustomMin = Float.NaN, mCustomMax = Float.NaN;
    private boolean mStartAtZero = true;
    private ValueFormatter mValueFormatter;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public void setAxisMinValue(float min) { mCustomMin = min; }
    public void setAxisMaxValue(float max) { mCustomMax = max; }
    public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    /** The lowest value shown: the one set, else 0 when starting at zero, else the data's. */
    public float getAxisMinimum(float dataMin) {
        return !Float.isNaN(mCustomMin) ? mCustomMin : mStartAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** The highest value shown: the one set, else the data's. */
    public float getAxisMaximum(float dataMax) {
        return !Float.isNaN(mCustomMax) ? mCustomMax : dataMax;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
