/*
 * Before the image is drawn, the canvas is clipped to a rounded rectangle covering the whole view.
 * The clip is rebuilt on each draw, so size changes take effect.
 */
package com.melmevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundedImageView extends ImageView {

    /**
     * Converted to pixels on each draw; for example, at density 3 the radius is 30 px.
     */
    private static final float RADIUS_DP = 10;

    /**
     * Kept as fields so each draw reuses them instead of allocating new ones.
     */
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw so that the image is drawn inside it.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
