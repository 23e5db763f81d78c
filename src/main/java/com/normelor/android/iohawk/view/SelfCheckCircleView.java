package com.normelor.android.iohawk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress of the self-check screens: a grey ring with an arc from 12 o'clock,
 * clockwise, for progress/100 of the circle.
 */
public class SelfCheckCircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int progress;

    public SelfCheckCircleView(Context context) {
        this(context, null);
    }

    public SelfCheckCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** Sets the progress, 0..100 (more is drawn as a full ring), and redraws. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(0xFF424242);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFF9800);
        canvas.drawArc(mOval, -90, 360f * Math.min(progress, 100) / 100, false, mPaint);
    }
}
