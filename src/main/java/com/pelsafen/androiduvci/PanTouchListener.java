/*
 * Pans the zoomed picture by dragging. Each touch first goes to the activity's scale detector. A
 * one-finger drag in touchMode 1 then moves imageMatrix by the finger's delta, clamped so the
 * translation stays between 0 and -maxPanX and between 0 and -maxPanY. The working bitmap is then
 * redrawn through the matrix into displayBitmap. It shares touchMode, lastTouch, matrixValues and
 * the pan limits with the activity and ZoomScaleListener.
 */
package com.pelsafen.androiduvci;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class PanTouchListener implements View.OnTouchListener {
    final ProcessActivity activity;

    PanTouchListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.scaleDetector.onTouchEvent(event);
        // x and y are the translation before this move; the clamps below compare against them.
        activity.imageMatrix.getValues(activity.matrixValues);
        float x = activity.matrixValues[Matrix.MTRANS_X];
        float y = activity.matrixValues[Matrix.MTRANS_Y];

        PointF currentPos = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.lastTouch.set(event.getX(), event.getY());
                activity.panStart.set(activity.lastTouch);
                activity.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any other touchMode, such as the 2 that ZoomScaleListener.onScaleBegin sets,
                // skips panning.
                if (activity.touchMode == 1) {
                    float dX, dY;
                    dX = currentPos.x - activity.lastTouch.x;
                    dY = currentPos.y - activity.lastTouch.y;
                    float n_scalew = Math.round(activity.viewWidth * activity.zoom),
                            n_scaleh = Math.round(activity.viewHeight * activity.zoom);
                    // pan only along the axis the zoomed image overflows, clamped to its edges
                    if (n_scalew < activity.viewWidth) {
                        dX = 0;
                        // Example: with y at -50, maxPanY 100 and dY -80, y + dY is -130, so dY
                        // becomes -(-50 + 100) = -50 and y lands exactly on -100.
                        if (y + dY > 0) {
                            dY = -y;
                        } else if (y + dY < -activity.maxPanY) {
                            dY = -(y + activity.maxPanY);
                        }
                    } else if (n_scaleh < activity.viewHeight) {
                        dY = 0;
                        if (x + dX > 0) {
                            dX = -x;
                        } else if (x + dX < -activity.maxPanX) {
                            dX = -(x + activity.maxPanX);
                        }
                    } else {
                        if (x + dX > 0) {
                            dX = -x;
                        } else if (x + dX < -activity.maxPanX) {
                            dX = -(x + activity.maxPanX);
                        }
                        if (y + dY > 0) {
                            dY = -y;
                        } else if (y + dY < -activity.maxPanY) {
                            dY = -(y + activity.maxPanY);
                        }
                    }
                    // postTranslate adds to the existing matrix, so the clamped delta shifts the
                    // picture by that many view pixels.
                    activity.imageMatrix.postTranslate(dX, dY);
                    new Canvas(activity.displayBitmap).drawBitmap(activity.workingBitmap,
                            activity.imageMatrix, null);
                    activity.imageView.setImageBitmap(activity.displayBitmap);
                    // lastTouch advances on every move so each delta is measured from the previous
                    // event, not from the down point.
                    activity.lastTouch.set(currentPos.x, currentPos.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the finger ends the drag until the next down sets touchMode to 1 again.
                activity.touchMode = 0;
                break;
        }
        return true;
    }
}
