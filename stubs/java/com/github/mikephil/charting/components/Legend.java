// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

/** The chart's legend of data set labels. */
public class Legend extends ComponentBase {
}
