// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.utils;

/** Turns an axis value into its label. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
