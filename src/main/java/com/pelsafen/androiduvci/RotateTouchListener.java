/*
 * Rotates the working bitmap to follow a two-finger twist. The ids of the first and second fingers
 * are stored in the activity as they go down. While exactly two fingers are down, each move takes
 * the angle of the line between them. When that angle changes, the activity rotates workingBitmap
 * by that many whole degrees into displayBitmap, draws the overlay and shows it. firstPointerLeft,
 * set when the second finger lands, fixes which finger the angle starts from for the rest of the
 * gesture.
 */
package com.pelsafen.androiduvci;

import android.view.MotionEvent;
import android.view.View;

class RotateTouchListener implements View.OnTouchListener {
    final ProcessActivity activity;

    RotateTouchListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // INVALID_POINTER_ID marks an unset id, and the two-pointer checks below reject it.
                activity.firstPointerId = event.getPointerId(event.getActionIndex());
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                activity.secondPointerId = event.getPointerId(event.getActionIndex());
                // With a third finger, secondPointerId is overwritten but the pointer count is 3,
                // so neither this block nor the move block below runs.
                if (event.getPointerCount() == 2 && activity.firstPointerId != MotionEvent.INVALID_POINTER_ID && activity.secondPointerId != MotionEvent.INVALID_POINTER_ID) {
                    float x2, y2;
                    x2 = event.getX(event.findPointerIndex(activity.firstPointerId));
                    y2 = event.getY(event.findPointerIndex(activity.firstPointerId));
                    float x1, y1;
                    x1 = event.getX(event.findPointerIndex(activity.secondPointerId));
                    y1 = event.getY(event.findPointerIndex(activity.secondPointerId));
                    if (x1 > x2) {
                        activity.firstPointerLeft = true;
                    } else {
                        activity.firstPointerLeft = false;
                    }
                }
            }
            // the angle is computed right away, as on a move
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2 && activity.firstPointerId != MotionEvent.INVALID_POINTER_ID && activity.secondPointerId != MotionEvent.INVALID_POINTER_ID) {
                    float x1, firstX, y1, firstY;
                    firstX = x1 = event.getX(event.findPointerIndex(activity.firstPointerId));
                    y1 = event.getY(event.findPointerIndex(activity.firstPointerId));
                    firstY = y1;
                    float x2, y2;
                    x2 = event.getX(event.findPointerIndex(activity.secondPointerId));
                    y2 = event.getY(event.findPointerIndex(activity.secondPointerId));
                    // measure the angle from the left pointer to the right one
                    if (activity.firstPointerLeft) {
                        x1 = x2;
                        y1 = y2;
                        x2 = firstX;
                        y2 = firstY;
                    }
                    // Example: with the right finger 100 pixels lower than the left and 100 to its
                    // right, atan2(100, 100) is pi/4, about 45 degrees; the int cast truncates
                    // toward zero, so 45.9 degrees would become 45.
                    activity.angle = Math.atan2(y1 - y2,
                            x1 - x2);
                    // Each frame rotates workingBitmap afresh, so the rotation is absolute, not
                    // added onto the previous frame; redrawing is skipped when the angle is
                    // unchanged.
                    if (activity.angle != activity.lastAngle) {
                        activity.lastAngle = activity.angle;
                        int dangle = (int) Math.toDegrees(activity.angle);
                        // displayBitmap is replaced by the bitmap rotateBitmap returns rather than
                        // drawn into.
                        activity.displayBitmap = activity.rotateBitmap(activity.workingBitmap, dangle);
                        activity.drawOverlay(activity.displayBitmap);
                        activity.imageView.setImageBitmap(activity.displayBitmap);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Clearing firstPointerId is enough to stop both two-pointer blocks until a new
                // ACTION_DOWN sets it; secondPointerId keeps its old value.
                activity.firstPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                activity.firstPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }
}
