/*
 * The setters clamp the selected values inside the absolute range and against each other. Every
 * change redraws the bar and reports both values to the listener. valueToX and xToValue convert
 * between values and pixel positions, leaving thumbRadius free at each end. onTouchEvent picks a
 * thumb on ACTION_DOWN and keeps moving that same thumb until the gesture ends.
 */
package com.melmevo.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmevo.R;

/**
 * A bar with two thumbs that select a span of int values between a minimum and a maximum.
 * A touch drags the thumb nearer to it.
 */
public class RangeSeekBar extends View {

    /**
     * Called after every change through the setters, including setRangeValues and each drag step,
     * even when the values did not actually change.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);
    }

    /**
     * Reused for every shape in onDraw; only its colour is changed between shapes.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes worked out once from dp in the constructor.
     */
    private final float thumbRadius;
    private final float lineHeight;
    private int absoluteMinValue = 0, absoluteMaxValue = 100;
    private int selectedMinValue = 0, selectedMaxValue = 100;
    /**
     * Set on ACTION_DOWN and read on each later ACTION_MOVE, so a drag keeps moving the thumb it
     * started with.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2 the thumb radius is 24 px and the track height is 8 px.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setRangeValues(int min, int max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        // Setting a new range also resets the selection to the whole range.
        selectedMinValue = min;
        selectedMaxValue = max;
        changed();
    }

    public void setSelectedMinValue(int value) {
        // The value is held between absoluteMin and the current max. With a range of 0..100 and a
        // max of 60, an input of 80 gives 60 and an input of -5 gives 0.
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        changed();
    }

    public void setSelectedMaxValue(int value) {
        // The value is held between the current min and absoluteMax, so the two thumbs can meet
        // but never cross.
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        changed();
    }

    public int getSelectedMinValue() {
        return selectedMinValue;
    }

    public int getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void changed() {
        // Asks for a redraw first, then reports the new values.
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    /**
     * Maps a value to the x centre of its thumb on the track, which runs from thumbRadius to width
     * minus thumbRadius. For example, with width 224, radius 12 and range 0..100, the value 50
     * maps to 12 + 0.5 * 200 = 112. A zero span puts every value at the left end.
     */
    private float valueToX(int value) {
        float span = absoluteMaxValue - absoluteMinValue;
        float fraction = span == 0 ? 0 : (value - absoluteMinValue) / span;
        return thumbRadius + fraction * (getWidth() - 2 * thumbRadius);
    }

    /**
     * The inverse of valueToX: the fraction is clamped to 0..1 and the result is rounded. With the
     * same numbers, x=112 gives 50 and x=5 gives 0. If there is no usable width yet, for example
     * before layout, the result is absoluteMin.
     */
    private int xToValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
        return Math.round(absoluteMinValue + fraction * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thumb diameter plus vertical padding, adjusted by resolveSize to the
        // parent's limits. The width is taken from the spec as given.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.field_gray));
        // Drawing order sets the layering: first the gray full track, then the coloured selected
        // span over it, then the white thumbs on top.
        canvas.drawRect(thumbRadius, y - lineHeight / 2, getWidth() - thumbRadius, y + lineHeight / 2, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.header_color));
        canvas.drawRect(minX, y - lineHeight / 2, maxX, y + lineHeight / 2, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Chooses the thumb closer to the touch. On a tie, including when both thumbs sit
                // at the same value, the min thumb is chosen.
                draggingMin = Math.abs(x - valueToX(selectedMinValue)) <= Math.abs(x - valueToX(selectedMaxValue));
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb moves to where the touch starts
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    setSelectedMinValue(xToValue(x));
                } else {
                    setSelectedMaxValue(xToValue(x));
                }
                // Returning true keeps the later events of this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    // The drag is over, so the parent may intercept touches again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }
}
