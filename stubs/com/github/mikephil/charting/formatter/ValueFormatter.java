// Stand-in replacement for the MPAndroidChart class ValueFormatter, written for this app.
package com.github.mikephil.charting.formatter;

/** Turns a value into the text shown on the chart. */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
