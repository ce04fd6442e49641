/*
 * Draws a horizontal ruler of minute ticks around a centre time in ms. Ticks that fall on a
 * five-minute mark of local time are labelled, and a highlighted line marks the middle. Touch
 * events move that centre and report the start, each new centre and the end through the optional
 * callback, while setCenterTime lets the owner move it directly. centerTime changes only through
 * setCenterTime, so every change redraws.
 */
package com.example.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A horizontal time ruler centred on a time in ms. The width shows ten minutes, with a tick every
 * minute and a labelled one every five. Dragging moves the centre opposite to the finger.
 */
public class TimelineView extends View {

    public interface OnBasicGestureCallback {
        void onStartMovingTimeline();

        void onDraggingTimeline(long newCenterMs);

        void onEndMovingTimeline();
    }

    private static final long VISIBLE_SPAN_MS = 10 * 60 * 1000L;
    private static final long MINUTE_MS = 60 * 1000L;
    /** Used while the view has no width yet. */
    private static final double FALLBACK_MS_PER_PIXEL = 1000;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private long centerTime = System.currentTimeMillis();
    private float lastX;
    private OnBasicGestureCallback listener;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xCCFFFFFF);
        linePaint.setStrokeWidth(density);
        centerPaint.setColor(0xFFFFD54F);
        centerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setCenterTime(long ms) {
        centerTime = ms;
        invalidate();
    }

    public long getCenter() {
        return centerTime;
    }

    public void setOnBasicGestureListener(OnBasicGestureCallback cb) {
        listener = cb;
    }

    /**
     * Fits VISIBLE_SPAN_MS across the width: 1200 px gives 500 ms per pixel.
     */
    private double msPerPixel() {
        return getWidth() > 0 ? (double) VISIBLE_SPAN_MS / getWidth() : FALLBACK_MS_PER_PIXEL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastX lets each MOVE apply only the distance since the previous event, not since
                // the touch began.
                lastX = event.getX();
                if (listener != null) listener.onStartMovingTimeline();
                // Returning true on DOWN is what lets the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // At 500 ms per pixel, a 10 px drag to the right moves the centre 5000 ms earlier.
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right shows earlier times.
                setCenterTime(centerTime - (long) (dx * msPerPixel()));
                if (listener != null) listener.onDraggingTimeline(centerTime);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onEndMovingTimeline();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives the view a size, so the fallback scale is never
        // used for drawing.
        if (w == 0 || h == 0) {
            return;
        }
        double msPerPx = msPerPixel();
        // Half the width on each side of the centre: at 1200 px, start and end lie 5 minutes
        // before and after it.
        long start = centerTime - (long) (w / 2.0 * msPerPx);
        long end = centerTime + (long) (w / 2.0 * msPerPx);
        // The baseline is raised by one stroke width so it is not clipped at the bottom edge.
        float base = h - linePaint.getStrokeWidth();

        canvas.drawLine(0, base, w, base, linePaint);
        // Starts at the first whole minute after start: start 125000 gives 180000. When start
        // falls exactly on a minute, that tick at x 0 is skipped.
        for (long t = (start / MINUTE_MS + 1) * MINUTE_MS; t <= end; t += MINUTE_MS) {
            // Maps the tick time back to pixels from the left edge.
            float x = (float) ((t - start) / msPerPx);
            // Five-minute marks follow local time, like the labels.
            long localMinute = (t + TimeZone.getDefault().getOffset(t)) / MINUTE_MS;
            // getOffset(t) includes daylight saving at that instant, so the five-minute check uses
            // local minutes.
            boolean major = localMinute % 5 == 0;
            float top = base - (major ? h * 0.4f : h * 0.2f);
            canvas.drawLine(x, base, x, top, linePaint);
            if (major) {
                // Subtracting the descent and 2 px keeps the text's lowest point above the tick
                // top. The label format uses the default time zone, matching the choice of major
                // ticks.
                canvas.drawText(labelFormat.format(new Date(t)), x, top - textPaint.descent() - 2, textPaint);
            }
        }
        // Drawn last so it lies over the ticks and labels; it marks the time that getCenter
        // returns.
        canvas.drawLine(w / 2f, 0, w / 2f, h, centerPaint);
    }
}
