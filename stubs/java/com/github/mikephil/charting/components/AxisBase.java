// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** What both axes have: grid and axis lines, limit lines. */
public abstract class AxisBase extends ComponentBase {
    private int mGridColor = Color.GRAY;
    private boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLimitLinesBehindData;
    /** Values at which limit lines are drawn. */
    protected final List<Float> mLimitLines = new ArrayList<Float>();

    public void setGridColor(int color) { mGridColor = color; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawLimitLinesBehindData(boolean enabled) { mDrawLimitLinesBehindData = enabled; }
    public void removeAllLimitLines() { mLimitLines.clear(); }
}
