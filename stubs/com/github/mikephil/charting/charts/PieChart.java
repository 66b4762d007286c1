// Stand-in replacement for the MPAndroidChart class PieChart, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Extends plain View, whereas the library's PieChart descends from a ViewGroup. All drawing is
 * done by drawChart below instead of the library's renderers.
 */
public class PieChart extends View {

    /** Bitmap size used when the view has not been laid out yet. */
    private static final int DEFAULT_SIZE = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat plainFormat = new DecimalFormat("###,###,##0.##");
    private final Legend legend = new Legend();
    private PieData data;
    private Description description = new Description();
    private boolean usePercentValues = false;
    private boolean drawEntryLabels = true;
    // Only kept: this stand-in draws no hole and handles no touches.
    private boolean drawHoleEnabled = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float extraBottomOffset = 0f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * Only redraws. The library also recomputes the data's minimum, maximum and offsets here,
     * which this stub skips because drawChart sums the entries on every draw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Extra space in dp below the pie. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    /** A new bitmap of the chart on white, at each call; the caller owns it. */
    public Bitmap getChartBitmap() {
        int width = getWidth() > 0 && getHeight() > 0 ? getWidth() : DEFAULT_SIZE;
        int height = getWidth() > 0 && getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Always fills white, whereas the library draws the view's background drawable when one is
        // set and falls back to white only otherwise.
        canvas.drawColor(Color.WHITE);
        drawChart(canvas, width, height);
        return bitmap;
    }

    /** Writes the chart as PNG to Pictures/<app label>/fileName; false on any failure. */
    public boolean saveToGallery(String fileName, int quality) {
        Bitmap bitmap = null;
        try {
            Context context = getContext();
            String appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appLabel);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            bitmap = getChartBitmap();
            try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private void drawChart(Canvas canvas, int width, int height) {
        float dp = getResources().getDisplayMetrics().density;
        float pad = 8 * dp;
        RectF area = new RectF(pad, pad, width - pad, height - pad - extraBottomOffset * dp);
        paint.setStyle(Paint.Style.FILL);

        String text = description == null ? null : description.getText();
        if (text != null && text.length() > 0) {
            Paint.Align align = description.getTextAlign();
            paint.setColor(Color.BLACK);
            paint.setTextSize(description.getTextSize() * dp);
            paint.setTextAlign(align);
            float x = align == Paint.Align.LEFT ? pad : align == Paint.Align.CENTER ? width / 2f : width - pad;
            canvas.drawText(text, x, height - pad, paint);
            area.bottom -= paint.getTextSize() + pad;
        }

        // With null or empty data, this stub draws nothing but the description. The library
        // instead draws its no-data text when the data is null.
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        if (legend.isEnabled()) {
            drawLegend(canvas, set, area, dp);
        }
        float sum = 0f;
        for (PieEntry entry : entries) {
            sum += entry.getValue();
        }
        float radius = Math.min(area.width(), area.height()) / 2f;
        if (sum <= 0f || radius <= 0f) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / sum;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        // Texts go in a second pass so that later slices do not cover them.
        ValueFormatter formatter = data.getValueFormatter();
        paint.setTextAlign(Paint.Align.CENTER);
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = 360f * entry.getValue() / sum;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (sweep == 0f) {
                continue;
            }
            float x = cx + (float) Math.cos(middle) * radius * 0.65f;
            float y = cy + (float) Math.sin(middle) * radius * 0.65f;
            boolean showLabel = drawEntryLabels && entry.getLabel().length() > 0;
            boolean showValue = set.isDrawValuesEnabled();
            if (showLabel) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(13 * dp);
                canvas.drawText(entry.getLabel(), x, showValue ? y - 2 * dp : centered(y), paint);
            }
            if (showValue) {
                float value = usePercentValues ? entry.getValue() * 100f / sum : entry.getValue();
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * dp);
                String valueText = formatter != null ? formatter.getFormattedValue(value) : plainFormat.format(value);
                canvas.drawText(valueText, x, showLabel ? y + paint.getTextSize() : centered(y), paint);
            }
        }
    }

    /** Baseline that centres the paint's current text on y. */
    private float centered(float y) {
        return y - (paint.ascent() + paint.descent()) / 2f;
    }

    /** A vertical list of colour squares and labels at the right; the pie's area loses that room. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF area, float dp) {
        List<PieEntry> entries = set.getEntries();
        float form = 8 * dp;
        float gap = 5 * dp;
        float rowHeight = 12 * dp;
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float listWidth = 0f;
        for (PieEntry entry : entries) {
            listWidth = Math.max(listWidth, paint.measureText(entry.getLabel()));
        }
        listWidth = Math.min(listWidth + form + gap, area.width() / 2f);
        float x = area.right - listWidth;
        float y = area.centerY() - entries.size() * rowHeight / 2f;
        for (int i = 0; i < entries.size(); i++, y += rowHeight) {
            float top = y + (rowHeight - form) / 2f;
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, top, x + form, top + form, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(entries.get(i).getLabel(), x + form + gap, centered(y + rowHeight / 2f), paint);
        }
        area.right -= listWidth + gap;
    }
}
