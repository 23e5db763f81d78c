package com.normelor.android.iohawk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: the chosen item stands in the middle, its neighbours above and below.
 * Dragging up or down moves the choice; lifting the finger reports it to the listener.
 */
public class PickerView extends View {
    private List<String> data = new ArrayList<>();
    private int selected;
    private float lastY;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the items; the picker starts on the middle one, a "year" list on its 26th item from
     * the end, the year SignUpActivity sends until the user picks one (current year - 25).
     */
    public void setData(List<String> data, String type) {
        this.data = data;
        selected = "year".equals(type) ? Math.max(0, data.size() - 26) : data.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(itemHeight() / 2);
        for (int i = -1; i <= 1; i++) {
            int index = selected + i;
            if (index >= 0 && index < data.size()) {
                paint.setColor(i == 0 ? Color.WHITE : Color.GRAY);
                canvas.drawText(data.get(index), getWidth() / 2f, itemHeight() * (i + 1.65f), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((lastY - event.getY()) / Math.max(1, itemHeight()));
                if (steps != 0) {
                    selected = Math.max(0, Math.min(data.size() - 1, selected + steps));
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
