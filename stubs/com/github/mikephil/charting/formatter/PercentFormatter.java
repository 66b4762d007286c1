// Stand-in replacement for the MPAndroidChart class PercentFormatter, written for this app.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats a value that already is a percentage: 25 gives "25.0 %". */
public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
