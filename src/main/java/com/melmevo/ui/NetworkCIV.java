package com.melmevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn as a circle.
 */
public class NetworkCIV extends NetworkImageView {

    /**
     * Reused on each draw instead of allocating a new path.
     */
    private Path path = new Path();

    public NetworkCIV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The app fills this view with Glide, not setImageUrl. NetworkImageView's layout pass clears
     * an image it did not load itself, so that pass is left out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The circle is centred and fits the shorter side: a 100x60 view gets radius 30.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the circle.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
