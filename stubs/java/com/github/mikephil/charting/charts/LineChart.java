// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A plain line chart view: keeps the data, axes, legend and marker it is given and draws the lines
 * over the grid background, the left axis range labels and the marker of a highlighted value.
 */
public class LineChart extends View {
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private MarkerView mMarkerView;
    private Highlight mHighlight;
    private String mDescription = "", mNoDataTextDescription;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawGridBackground = true, mHighlightEnabled = true, mTouchEnabled = true;
    private boolean mDragEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true, mPinchZoom;
    private float mScaleX = 1f, mScaleY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { mGridBackgroundColor = color; }
    public void setDescription(String description) { mDescription = description; }
    public String getDescription() { return mDescription; }
    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleXEnabled = enabled; mScaleYEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setMarkerView(MarkerView markerView) { mMarkerView = markerView; }
    public MarkerView getMarkerView() { return mMarkerView; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** Multiplies the zoom by the factors (around x, y); it never goes below the whole chart. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mScaleY = Math.max(1f, mScaleY * scaleY);
        invalidate();
    }

    /** Highlights the value at the x index of a data set and fills the marker for it. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        Entry e = mData == null || !mHighlightEnabled ? null : mData.getEntry(xIndex, dataSetIndex);
        mHighlight = e == null ? null : new Highlight(xIndex, dataSetIndex);
        if (e != null && mMarkerView != null) {
            mMarkerView.refreshContent(e, mHighlight);
            mMarkerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight(), h = getHeight() - top - getPaddingBottom();
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, left + w, top + h, mPaint);
        }
        if (mData == null) {
            if (mNoDataTextDescription != null) {
                mPaint.setColor(Color.BLACK);
                canvas.drawText(mNoDataTextDescription, left, top + h / 2, mPaint);
            }
            return;
        }
        float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        float min = mAxisLeft.getAxisMinimum(dataMin), max = mAxisLeft.getAxisMaximum(dataMax);
        float xStep = w * mScaleX / Math.max(1, mData.getXVals().size() - 1);
        float yStep = h * mScaleY / (max > min ? max - min : 1f);
        for (LineDataSet set : mData.getDataSets()) {
            Entry prev = null;
            for (Entry e : set.getYVals()) {
                float x = left + e.getXIndex() * xStep, y = top + (max - e.getVal()) * yStep;
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(set.getLineWidth());
                if (prev != null) {
                    canvas.drawLine(left + prev.getXIndex() * xStep, top + (max - prev.getVal()) * yStep, x, y, mPaint);
                }
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize(), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, set.getCircleSize() / 2, mPaint);
                }
                prev = e;
            }
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(mAxisLeft.getFormattedLabel(max), left, top + mPaint.getTextSize(), mPaint);
            canvas.drawText(mAxisLeft.getFormattedLabel(min), left, top + h, mPaint);
        }
        if (mHighlight != null && mMarkerView != null) {
            Entry e = mData.getEntry(mHighlight.getXIndex(), mHighlight.getDataSetIndex());
            canvas.save();
            canvas.translate(left + e.getXIndex() * xStep + mMarkerView.getXOffset(),
                    top + (max - e.getVal()) * yStep + mMarkerView.getYOffset());
            mMarkerView.draw(canvas);
            canvas.restore();
        }
    }
}
