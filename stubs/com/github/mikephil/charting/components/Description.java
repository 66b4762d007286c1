// Stand-in replacement for the MPAndroidChart class Description, written for this app.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

public class Description {

    private String text = "";
    private float textSize = 8f;
    private Paint.Align textAlign = Paint.Align.RIGHT;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextAlign(Paint.Align align) {
        textAlign = align;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
