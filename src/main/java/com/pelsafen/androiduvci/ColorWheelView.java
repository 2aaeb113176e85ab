/*
 * Draws a hue ring around a center disc that shows the current color, and lets the user pick a
 * color by touch. Pressing or dragging anywhere outside the disc samples the ring's gradient at
 * the touch angle into the center paint. Releasing a press that began and ended on the disc
 * reports that color to the listener. Touch handling and drawing share the centerPressed and
 * centerHovered flags, which decide how the disc's outline is drawn. The geometry is fixed: center
 * at (100, 100), disc radius 32, ring stroke 32.
 */
package com.pelsafen.androiduvci;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {
    private String label;
    private OnValueListener listener;
    private Paint centerPaint, ringPaint;
    /**
     * Seven stops with red at both ends, so the sweep closes without a seam and fractions 0 and 1
     * both sample the same red.
     */
    private final int[] hueColors;
    /**
     * centerPressed holds while a touch that began on the disc is down; centerHovered says whether
     * that touch is still over the disc.
     */
    private boolean centerPressed, centerHovered;

    ColorWheelView(Context c, OnValueListener l, int initial_color) {
        super(c);
        listener = l;
        hueColors = new int[] {
                Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
                Color.GREEN, Color.YELLOW, Color.RED
        };
        // The sweep is centred on the origin, which matches onDraw translating the canvas to the
        // wheel's center before drawing.
        Shader shader = new SweepGradient(0, 0, hueColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(initial_color);
        centerPaint.setStrokeWidth(5);
        label = c.getResources().getString(R.string.s_label_colorpick);
    }

    /**
     * Interpolates each ARGB channel between evenly spaced stops, and clamps pos at the ends so
     * stop + 1 stays in range. Example: pos 0.25 with 7 stops gives 1.5, halfway from 0xFFFF00FF
     * to 0xFF0000FF, which is 0xFF8000FF.
     */
    private int sampleGradient(int[] cols, float pos) {
        int color = 0, stop = 0;
        float delta = 0.0f;
        if (pos <= 0) {
            color = cols[0];
        } else if (pos >= 1) {
            color = cols[cols.length - 1];
        } else {
            pos *= cols.length - 1;
            stop = (int)pos;
            delta = pos - stop;
            color = cols[stop];
            // From here stop holds the next stop's color, not its index.
            stop = cols[stop + 1];
            int a1, r1, g1, b1;
            a1 = lerp(Color.alpha(color), Color.alpha(stop), delta);
            r1 = lerp(Color.red(color), Color.red(stop), delta);
            g1 = lerp(Color.green(color), Color.green(stop), delta);
            b1 = lerp(Color.blue(color), Color.blue(stop), delta);
            color = Color.argb(a1, r1, g1, b1);
        }
        return color;
    }

    /**
     * The step is rounded before it is added, so lerp(255, 0, 0.5f) gives 255 + round(-127.5) =
     * 255 - 127 = 128.
     */
    private int lerp(int x, int y, float delta) {
        x += Math.round((y - x) * delta);
        return x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // sizexy is both the canvas shift to the wheel center and the ring's outer radius; the
        // oval's radius goes to the stroke's middle, 100 - 16 = 84, so the stroke's outer edge
        // lands at 100.
        final int sizexy = 100;
        float radius = sizexy - ringPaint.getStrokeWidth() * 0.5f;
        canvas.translate(sizexy, sizexy);
        canvas.drawOval(new RectF(-radius, -radius,
                radius, radius), ringPaint);
        canvas.drawCircle(0, 0, 32, centerPaint);
        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(20);
        // Relative to the translated center, x 100 is the view's x 200, right of the ring, which
        // the 500-wide measure leaves room for; the baseline sits at the center's height.
        canvas.drawText(label, 100, 0, labelPaint);
        // While the disc is held, an outline 5 pixels beyond it is drawn in the current color,
        // opaque if the finger is still over the disc and half transparent (alpha 0x80) if it slid
        // off.
        if (centerPressed) {
            final int color = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);
            if (centerHovered) {
                centerPaint.setAlpha(0xFF);
            } else {
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0, 32 + centerPaint.getStrokeWidth(),
                    centerPaint);
            // Restoring the style and the saved color, which also undoes the alpha change, makes
            // the next frame fill the disc solid again.
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(color);
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Ignores the parent's size limits and always asks for 500 by 200 pixels.
        setMeasuredDimension(500, 200);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = 0, y = 0;
        int action = event.getAction();
        boolean in_center = false;
        // Shifts the touch so (0, 0) is the wheel center, matching onDraw's translate.
        x = event.getX() - 100;
        y = event.getY() - 100;
        double d = Math.sqrt(x * x + y * y);
        in_center = (d <= 32);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                centerPressed = in_center;
                if (in_center) {
                    centerHovered = true;
                    invalidate();
                    break;
                }
                // a press on the ring picks its color right away
            case MotionEvent.ACTION_MOVE:
                // Once a press began on the disc, moves only update the hover flag and redraw when
                // it flips; the color is not resampled.
                if (centerPressed) {
                    if (centerHovered != in_center) {
                        centerHovered = in_center;
                        invalidate();
                    }
                } else {
                    // atan2 gives -pi to pi; dividing by 2 pi and adding 1 to negatives gives a 0
                    // to 1 fraction around the ring. Example: a touch straight above the center (x
                    // 0, y -40) gives -0.25, then 0.75, which falls between green and yellow.
                    float hue = (float) Math.atan2(y, x) / 6.283185f;
                    if (hue < 0) {
                        hue += 1;
                    }
                    centerPaint.setColor(sampleGradient(hueColors, hue));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a press that began on the disc can report, and only if released over it; a
                // ring press reports nothing on release.
                if (centerPressed) {
                    if (in_center) {
                        listener.onValueChanged(centerPaint.getColor());
                    }
                    centerPressed = false;
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
