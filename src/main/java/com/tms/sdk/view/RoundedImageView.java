/*
 * Converts four corner radii given in dp into the pixel radius array that onDraw turns into a path
 * on every draw, clipping the canvas to it before the image is drawn.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rectangle with its own radius at each corner.
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * One x and one y radius per corner, top left first and then clockwise, as addRoundRect reads
     * them; all zero until set.
     */
    private final float[] radii = new float[8];

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Corner radii in dp, clockwise from the top left; 0 keeps a corner square.
     */
    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        int[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            // Both radii of a corner get the same value, so 8 dp at density 2 fills both slots
            // with 16 px.
            radii[i * 2] = radii[i * 2 + 1] = corners[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count lifts the clip for whatever the canvas draws after this
        // view.
        canvas.restoreToCount(save);
    }
}
