package com.pelsafen.androiduvci;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class AnalysisTouchListener implements View.OnTouchListener {
  
  final  DotAnalysisActivity activity;

  AnalysisTouchListener(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // map the touch into image coordinates
    PointF point = new PointF( event.getX(), event.getY() );
    // Screen to image coordinates: subtract the offset, then divide by the X and Y matrix scales.
    // For example, touch x 250 with offset 50 and scale 2 gives image x 100.
    point.offset(-activity.origin.x, -activity.origin.y);
    point.x /= activity.matrixValues[Matrix.MSCALE_X];
    point.y /= activity.matrixValues[Matrix.MSCALE_Y];
    // modes: 0 select, 1 drag selection, 2 add a dot, 3 pick a dot to delete
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (activity.mode == 2) {    
          // In mode 2 the first point starts a region, and later touches move it, keeping its size.
          if (activity.selectionRect.isEmpty()) {
            activity.prepareDotAt((int)point.x, (int)point.y);
            // prepareDotAt can leave selectionRect empty, so the controls change only when a region was
            // actually started.
            if (!activity.selectionRect.isEmpty()) {
              activity.refreshImage(false);
              activity.setButtonsVisible(true);
              activity.setConfirmVisible(true);
              activity.addToggle.setEnabled(false);
            }
          } else {
            activity.moveSelectionTo((int)point.x, (int)point.y);
            activity.refreshImage(false);
          }
        } else if (activity.mode == 3) {
          activity.findDotAt((int)point.x, (int)point.y);
          // -1 means no dot was hit, so the Delete toggle is enabled and OK and Discard are hidden.
          // A hit reverses both.
          if (activity.deleteIndex == -1) {
            activity.setConfirmVisible(false);
            activity.deleteToggle.setEnabled(true);
          } else {
            activity.setConfirmVisible(true);
            activity.deleteToggle.setEnabled(false);
          }
          activity.refreshImage(false);
        } else if (activity.mode == 0) {
          // Reset first so that a miss in findEditDotAt can be detected.
          activity.editIndex = -1;
          activity.findEditDotAt((int)point.x, (int)point.y);
          if (activity.editIndex != -1) {
            // Seeds the MOVE deltas. Mode 1 drags until ACTION_UP restores mode 0.
            activity.lastTouch.set(point.x, point.y);
            activity.mode = 1;
          } else {
            activity.setButtonsVisible(false);
          }
          activity.refreshImage(false);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (activity.mode == 1) {
          activity.mode = 0;
          activity.setButtonsVisible(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Each delta is measured from the previous event. The int cast drops fractions, so 0.6 per
        // event moves nothing.
        float dx = point.x - activity.lastTouch.x;
        float dy = point.y - activity.lastTouch.y;
        activity.lastTouch.set(point.x, point.y);

        if (activity.mode == 2) {
          activity.moveSelectionTo((int)point.x, (int)point.y);
          activity.refreshImage(false);
        } else if (activity.mode == 1) {
          activity.moveDot((int)dx, (int)dy);
          activity.refreshImage(false);
        }
        break;
      default:
        break;
    }
    // Always consumes the event, so the later MOVE and UP events keep arriving.
    return true;
  }
}
