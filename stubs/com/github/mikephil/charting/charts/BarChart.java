/*
 * Stand-in for MPAndroidChart 1.x (com.github.PhilJay:MPAndroidChart), which no Maven registry
 * serves: a View, inflated from XML, that draws the bars of the BarData it is given with a value
 * axis, the x labels, the limit lines, a legend and a description; animateY grows the bars from
 * the axis, and saveToGallery stores what the chart shows as a JPEG in the device's pictures.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LimitLine;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {

    private static final int GRID_LINES = 4;

    private BarData data;
    /**
     * Empty by default here, so nothing is written at the bottom right; the library shows the word
     * "Description" until setDescription is called.
     */
    private String description = "";
    // share of each bar's height drawn, moved from 0 to 1 by animateY
    private float phaseY = 1f;

    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density / 2);
        limitPaint.setColor(Color.rgb(211, 47, 47));
        limitPaint.setStyle(Paint.Style.STROKE);
        limitPaint.setStrokeWidth(1.5f * density);
        limitPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Grows the bars from the axis to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Draws the chart as it looks now on a white bitmap and stores it as a JPEG in the device's
     * pictures. Returns whether it was stored.
     */
    public boolean saveToGallery(String fileName, int quality) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        ContentResolver resolver = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        try {
            // Here the JPEG goes straight into the media store, while the library's saveToGallery
            // writes a file under the DCIM folder of external storage and then registers its path
            // there.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    return true;
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            // no storage permission or no media store: nothing is saved
        }
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a chart given no height of its own (wrap_content, or inside a scroll view) takes 250dp
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (250 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getFontSpacing();
        float gap = 4 * density;

        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The library shows "No chart data available." in this case and lets the app change
            // that text; here the fixed text "No data" is drawn.
            canvas.drawText("No data", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getYVals();
        List<String> xVals = data.getXVals();

        // value range, always holding zero and every limit line
        float yMin = 0f;
        float yMax = 0f;
        int slots = xVals == null ? 0 : xVals.size();
        for (BarEntry entry : entries) {
            yMin = Math.min(yMin, entry.getVal());
            yMax = Math.max(yMax, entry.getVal());
            slots = Math.max(slots, entry.getXIndex() + 1);
        }
        for (LimitLine line : data.getLimitLines()) {
            yMin = Math.min(yMin, line.getLimit());
            yMax = Math.max(yMax, line.getLimit());
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        // round the range out to grid steps of 1, 2, 2.5 or 5 times a power of ten, about GRID_LINES of them
        float rawStep = (yMax - yMin) / GRID_LINES;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(rawStep)));
        float step = magnitude * 10;
        for (float factor : new float[]{1f, 2f, 2.5f, 5f}) {
            if (magnitude * factor >= rawStep) {
                step = magnitude * factor;
                break;
            }
        }
        yMin = (float) Math.floor(yMin / step) * step;
        yMax = (float) Math.ceil(yMax / step) * step;
        int gridLines = Math.round((yMax - yMin) / step);

        // plot area: axis labels on the left; x labels, legend and description below
        float labelWidth = Math.max(textPaint.measureText(valueFormat.format(yMax)),
                textPaint.measureText(valueFormat.format(yMin)));
        float left = getPaddingLeft() + labelWidth + 2 * gap;
        float right = getWidth() - getPaddingRight() - gap;
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - 2 * textHeight - 3 * gap;
        if (right <= left || bottom <= top) {
            return;
        }

        // grid and value axis
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= gridLines; i++) {
            float value = yMin + step * i;
            float y = yToPixel(value, yMin, yMax, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(valueFormat.format(value), left - gap, y + textHeight / 3, textPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        float zero = yToPixel(0f, yMin, yMax, top, bottom);
        canvas.drawLine(left, zero, right, zero, axisPaint);

        // bars with their values
        float slotWidth = (right - left) / slots;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float center = left + slotWidth * (entry.getXIndex() + 0.5f);
            float barTop = yToPixel(entry.getVal() * phaseY, yMin, yMax, top, bottom);
            barPaint.setColor(dataSet.getColor(i));
            canvas.drawRect(center - slotWidth * 0.35f, Math.min(barTop, zero),
                    center + slotWidth * 0.35f, Math.max(barTop, zero), barPaint);
            canvas.drawText(valueFormat.format(entry.getVal()), center,
                    entry.getVal() >= 0 ? barTop - gap : barTop + textHeight, textPaint);
        }

        // x labels
        if (xVals != null) {
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), left + slotWidth * (i + 0.5f), bottom + gap + textHeight, textPaint);
            }
        }

        // limit lines
        for (LimitLine line : data.getLimitLines()) {
            float y = yToPixel(line.getLimit(), yMin, yMax, top, bottom);
            canvas.drawLine(left, y, right, y, limitPaint);
        }

        // legend (bottom left) and description (bottom right)
        float baseline = getHeight() - getPaddingBottom() - gap;
        float box = textHeight * 0.7f;
        barPaint.setColor(dataSet.getColor(0));
        canvas.drawRect(getPaddingLeft() + gap, baseline - box, getPaddingLeft() + gap + box, baseline, barPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (dataSet.getLabel() != null) {
            canvas.drawText(dataSet.getLabel(), getPaddingLeft() + 2 * gap + box, baseline, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        if (description != null) {
            canvas.drawText(description, right, baseline, textPaint);
        }
    }

    private static float yToPixel(float value, float yMin, float yMax, float top, float bottom) {
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
    }
}
