/*
 * Lets the user move and resize a rectangular selection while regionToggle is checked. A down on
 * one of four handle rects picks that edge (touchMode 4; activeHandle 0 left, 1 top, 2 right, 3
 * bottom). A down inside region picks a move (touchMode 3), and a down anywhere else picks
 * nothing. Moves then shift the chosen edge or the whole region with its handles, and the
 * activity's alignHandles and drawRegion redraw it. A release resets touchMode and redraws with
 * -1. The touch-to-image mapping uses the matrixValues last filled by the pan and zoom listeners.
 */
package com.pelsafen.androiduvci;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class RegionTouchListener implements View.OnTouchListener {
    final ProcessActivity activity;

    RegionTouchListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // touch position in image coordinates
        PointF currentPos = new PointF(event.getX(), event.getY());
        // Maps the touch into image coordinates by subtracting the matrix translation (indices 2
        // and 5) and dividing by the x and y scale entries (indices 0 and 4 of a 3x3 Matrix).
        currentPos.offset(-activity.matrixValues[Matrix.MTRANS_X], -activity.matrixValues[Matrix.MTRANS_Y]);
        currentPos.x /= activity.matrixValues[Matrix.MSCALE_X];
        currentPos.y /= activity.matrixValues[Matrix.MSCALE_Y];
        if (activity.regionToggle.isChecked()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.lastTouch.set(currentPos.x, currentPos.y);
                    // Handles are tested before region, so a handle overlapping the region wins;
                    // among handles, left, top, right, bottom is the order that settles overlaps.
                    if (activity.leftHandle.contains((int)currentPos.x, (int)currentPos.y)) {
                        activity.touchMode = 4;
                        activity.activeHandle = 0;
                    } else if (activity.topHandle.contains((int)currentPos.x, (int)currentPos.y)) {
                        activity.touchMode = 4;
                        activity.activeHandle = 1;
                    } else if (activity.rightHandle.contains((int)currentPos.x, (int)currentPos.y)) {
                        activity.touchMode = 4;
                        activity.activeHandle = 2;
                    } else if (activity.bottomHandle.contains((int)currentPos.x, (int)currentPos.y)) {
                        activity.touchMode = 4;
                        activity.activeHandle = 3;
                    } else if (activity.region.contains((int)currentPos.x, (int)currentPos.y)) {
                        activity.touchMode = 3;
                    } else {
                        // touchMode 0 makes the following moves do nothing until the next down.
                        activity.touchMode = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dX, dY;
                    dX = currentPos.x - activity.lastTouch.x;
                    dY = currentPos.y - activity.lastTouch.y;
                    Rect newPos = new Rect();
                    // lastTouch is updated before any check below, so a move refused by a break is
                    // dropped rather than carried into the next one.
                    activity.lastTouch.set(currentPos);
                    if (activity.touchMode == 4) {
                        if (activity.activeHandle == 0) {
                            newPos.set(activity.leftHandle);
                        } else if (activity.activeHandle == 1) {
                            newPos.set(activity.topHandle);
                        } else if (activity.activeHandle == 2) {
                            newPos.set(activity.rightHandle);
                        } else if (activity.activeHandle == 3) {
                            newPos.set(activity.bottomHandle);
                        }
                        // The casts drop each delta's fraction while lastTouch still moves by the
                        // full amount. This first check moves the handle by both deltas and
                        // refuses the move if its center would leave 0..viewWidth-1 or
                        // 0..viewHeight-1. Example: a handle centred at x 5 dragged by dX -8 would
                        // center at -3, so nothing changes.
                        newPos.offset((int)dX, (int)dY);
                        if (newPos.centerX() < 0 || newPos.centerY() < 0
                                || newPos.centerX() >= activity.viewWidth || newPos.centerY() >= activity.viewHeight) {
                            break;
                        }
                        // The applied move uses only the axis the edge owns: horizontal for left
                        // and right, vertical for top and bottom. It happens only if the moved
                        // handle wouldn't touch the opposite handle, so opposite edges stop before
                        // their handles meet.
                        if (activity.activeHandle == 0) {
                            newPos.set(activity.leftHandle);
                            newPos.offset((int)dX, 0);
                            if (newPos.intersect(activity.rightHandle) == false) {
                                activity.leftHandle.offset((int)dX, 0);
                                activity.region.left += (int)dX;
                            }
                        } else if (activity.activeHandle == 1) {
                            newPos.set(activity.topHandle);
                            newPos.offset(0, (int)dY);
                            if (newPos.intersect(activity.bottomHandle) == false) {
                                activity.topHandle.offset(0, (int)dY);
                                activity.region.top += (int)dY;
                            }
                        } else if (activity.activeHandle == 2) {
                            newPos.set(activity.rightHandle);
                            newPos.offset((int)dX, 0);
                            if (newPos.intersect(activity.leftHandle) == false) {
                                activity.rightHandle.offset((int)dX, 0);
                                activity.region.right += (int)dX;
                            }
                        } else if (activity.activeHandle == 3) {
                            newPos.set(activity.bottomHandle);
                            newPos.offset(0, (int) dY);
                            if (newPos.intersect(activity.topHandle) == false) {
                                activity.bottomHandle.offset(0, (int) dY);
                                activity.region.bottom += (int) dY;
                            }
                        }
                        // These run even when the overlap test refused the move, so the redraw
                        // happens on every handle move that passed the bounds check.
                        activity.alignHandles(activity.activeHandle);
                        activity.drawRegion(activity.activeHandle);
                    } else if (activity.touchMode == 3) {
                        // A region move is refused whole if any edge would leave 0..viewWidth-1 or
                        // 0..viewHeight-1. Otherwise region and all four handles shift by the same
                        // deltas so they stay together.
                        newPos.set(activity.region);
                        newPos.offset((int)dX, (int)dY);
                        if (newPos.left < 0 || newPos.top < 0
                            || newPos.right >= activity.viewWidth
                            || newPos.bottom >= activity.viewHeight) {
                            break;
                        }
                        activity.region.offset((int)dX, (int)dY);
                        activity.leftHandle.offset((int)dX, (int)dY);
                        activity.topHandle.offset((int)dX, (int)dY);
                        activity.rightHandle.offset((int)dX, (int)dY);
                        activity.bottomHandle.offset((int)dX, (int)dY);
                        activity.drawRegion(-1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    activity.touchMode = 0;
                    // -1 is the value passed when no single handle is being dragged, as in the
                    // whole-region move above.
                    activity.drawRegion(-1);
                    break;
            }

            if (event.getAction() == MotionEvent.ACTION_UP && activity.touchMode != 0) {
                activity.touchMode = 0;
                activity.drawRegion(-1);
            }
        }
        // Returns true even when the toggle is off, so touches are consumed either way.
        return true;
    }
}
