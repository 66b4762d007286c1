// Stand-in replacement for the MPAndroidChart class PieEntry, written for this app.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label == null ? "" : label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
