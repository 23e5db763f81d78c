/*
 * Draws a single stroked arc whose sweep is progress/max of a full circle. setMax and setProgress
 * store their value and request a redraw. max starts at 100 and progress at 0.
 */
package com.normelor.android.iohawk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed ring over the dashboard dial: an arc of progress/max of a full turn, starting at the
 * needle's zero (-144 degrees from 12 o'clock).
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 12 pixels, not dp.
        paint.setStrokeWidth(12);
        paint.setColor(0xFF1E88E5);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the whole stroke stays inside the view bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // -234 degrees, measured clockwise from 3 o'clock, is 144 degrees anticlockwise of 12
        // o'clock. For example, progress 50 of max 100 sweeps 180 degrees, and progress above max
        // sweeps past a full turn.
        canvas.drawArc(oval, -90 - 144, 360f * progress / max, false, paint);
    }
}
