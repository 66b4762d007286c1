// Stand-in replacement for the MPAndroidChart class ColorTemplate, written for this app.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Colour palettes of five opaque colours each. */
public final class ColorTemplate {

    /**
     * These RGB values differ from MPAndroidChart's palettes of the same names; only the count of
     * five per palette matches.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(200, 240, 150), Color.rgb(250, 235, 130), Color.rgb(245, 190, 120),
            Color.rgb(150, 220, 245), Color.rgb(240, 150, 170)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 60, 110), Color.rgb(250, 150, 40), Color.rgb(245, 210, 50),
            Color.rgb(90, 190, 110), Color.rgb(50, 140, 210)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 50, 50), Color.rgb(40, 120, 200), Color.rgb(250, 180, 30),
            Color.rgb(60, 170, 80), Color.rgb(150, 70, 180)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 240), Color.rgb(150, 200, 220), Color.rgb(110, 170, 200),
            Color.rgb(70, 130, 170), Color.rgb(40, 90, 130)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(170, 140, 200), Color.rgb(240, 170, 180), Color.rgb(180, 220, 190),
            Color.rgb(250, 220, 160), Color.rgb(160, 200, 230)
    };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
