// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** The x axis: its labels and where it sits. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private List<String> mValues = new ArrayList<String>();
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setValues(List<String> values) { mValues = values; }
    public void setPosition(XAxisPosition position) { mPosition = position; }
}
