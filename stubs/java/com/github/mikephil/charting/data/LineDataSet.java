// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** A line's entries and how it is drawn. */
public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private int mColor = Color.CYAN, mCircleColor = Color.CYAN, mCircleColorHole = Color.WHITE;
    private int mFillColor = Color.CYAN, mFillAlpha = 85, mValueTextColor = Color.BLACK, mHighLightColor = Color.BLACK;
    private float mLineWidth = 1f, mCircleSize = 4f, mValueTextSize = 9f;
    private boolean mDrawCircleHole = true, mDrawValues = true, mDrawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public int getCircleColor() { return mCircleColor; }
    public void setCircleColorHole(int color) { mCircleColorHole = color; }
    public int getCircleHoleColor() { return mCircleColorHole; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setCircleSize(float size) { mCircleSize = size; }
    public float getCircleSize() { return mCircleSize; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public void setFillColor(int color) { mFillColor = color; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
}
