/*
 * Zooms the picture during a pinch. Each step's factor is held between 0.95 and 1.05, and the
 * total zoom between 1 and 4. imageMatrix is scaled about the view's center, and on a zoom-out its
 * translation is pulled back within 0 to -maxPanX and 0 to -maxPanY. The new maxPanX and maxPanY,
 * which PanTouchListener also uses, come from the zoom. The working bitmap is then redrawn through
 * the matrix and the zoom is shown in percent.
 */
package com.pelsafen.androiduvci;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ProcessActivity activity;

    ZoomScaleListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Holding the factor to 0.95..1.05 means one event changes the zoom by at most 5 percent.
        scaleFactor = Math.max(0.95f, scaleFactor);
        scaleFactor = (float) Math.min(scaleFactor, 1.05);
        float previousZoom = activity.zoom;
        activity.zoom *= scaleFactor;
        // When the product passes a limit, scaleFactor is recomputed so the matrix lands exactly
        // on it: from zoom 3.9, factor 1.05 would give 4.095, so zoom becomes 4 and the factor 4 /
        // 3.9, about 1.026.
        if (activity.zoom > 4.0f) {
            activity.zoom = 4.0f;
            scaleFactor = 4.0f / previousZoom;
        } else if (activity.zoom < 1) {
            activity.zoom = 1;
            scaleFactor = 1 / previousZoom;
        }
        // maxPanX is how far the scaled image overflows the view: at zoom 2 on a 1000-wide view it
        // is 1000, so the x translation may range from 0 to -1000.
        activity.maxPanX = activity.viewWidth * activity.zoom - activity.viewWidth;
        activity.maxPanY = activity.viewHeight * activity.zoom - activity.viewHeight;
        // With positive view sizes and zoom held at 1 or more, this branch runs only when zoom is
        // exactly 1, that is when the pinch has reached the lower limit.
        if ((activity.viewWidth * activity.zoom <= activity.viewWidth)
                || (activity.viewHeight * activity.zoom <= activity.viewHeight)) {
            activity.imageMatrix.postScale(scaleFactor, scaleFactor, activity.viewWidth / 2,
                    activity.viewHeight / 2);
            if (scaleFactor < 1) {
                activity.imageMatrix.getValues(activity.matrixValues);
                float x = activity.matrixValues[Matrix.MTRANS_X];
                float y = activity.matrixValues[Matrix.MTRANS_Y];
                if (scaleFactor < 1) {
                    // At zoom 1 both offsets go back to 0, so the picture fills the view again.
                    if (Math.round(activity.viewWidth * activity.zoom) <= activity.viewWidth) {
                        if (y < -activity.maxPanY) {
                            activity.imageMatrix.postTranslate(
                                    0,
                                    -(activity.maxPanY + y));
                        } else if (y > 0) {
                            activity.imageMatrix.postTranslate(0, -y);
                        }
                    }
                    if (Math.round(activity.viewHeight * activity.zoom) <= activity.viewHeight) {
                        if (x < -activity.maxPanX) {
                            activity.imageMatrix.postTranslate(
                                    -(activity.maxPanX + x), 0);
                        } else if (x > 0) {
                            activity.imageMatrix.postTranslate(-x, 0);
                        }
                    }
                }
            }
        } else {
            // Above zoom 1, only zoom-outs are clamped; a zoom-in keeps the translation the center
            // scale produced.
            activity.imageMatrix.postScale(scaleFactor, scaleFactor,
                    activity.viewWidth / 2, activity.viewHeight / 2);
            activity.imageMatrix.getValues(activity.matrixValues);
            float x = activity.matrixValues[Matrix.MTRANS_X];
            float y = activity.matrixValues[Matrix.MTRANS_Y];
            if (scaleFactor < 1) {
                if (y < -activity.maxPanY) {
                    activity.imageMatrix.postTranslate(
                            0, -(activity.maxPanY + y));
                } else if (y > 0) {
                    activity.imageMatrix.postTranslate(0, -y);
                }
                if (x < -activity.maxPanX) {
                    activity.imageMatrix.postTranslate(
                            -(activity.maxPanX + x), 0);
                } else if (x > 0) {
                    activity.imageMatrix.postTranslate(-x, 0);
                }
            }
        }
        new Canvas(activity.displayBitmap).drawBitmap(activity.workingBitmap, activity.imageMatrix,
                null);
        activity.imageView.setImageBitmap(activity.displayBitmap);
        // The percentage is truncated, so zoom 1.2345 shows 123%.
        String info = String.format("%d%%", (int) (activity.zoom * 100));
        activity.zoomLabel.setText(info);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // touchMode 2 marks a pinch; PanTouchListener pans only in mode 1, so dragging stops until
        // the next down.
        activity.touchMode = 2;
        return true;
    }
}
