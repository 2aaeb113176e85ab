package com.pelsafen.androiduvci;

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
    point.offset(-activity.imageOffset.x, -activity.imageOffset.y);
    point.x /= activity.matrixValues[0];
    point.y /= activity.matrixValues[4];
    // modes: 0 select, 1 drag selection, 2 add points, 3 pick for cut
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (activity.mode == 2) {    
          // In mode 2 the first point starts a region, and later points extend it.
          if (activity.points.isEmpty()) {
            activity.startRegion((int)point.x, (int)point.y);
            // startRegion can leave points empty, so the controls change only when a region was
            // actually started.
            if (!activity.points.isEmpty()) {
              activity.redraw(false);
              activity.setArrowsEnabled(true);
              activity.setDeleteEnabled(true);
              activity.addButton.setEnabled(false);
            }
          } else {
            activity.addPoint((int)point.x, (int)point.y);
            activity.redraw(false);
          }
        } else if (activity.mode == 3) {
          activity.selectCut((int)point.x, (int)point.y);
          // -1 means no cut was hit, so Done is enabled and Delete is not. A hit reverses both.
          if (activity.cutIndex == -1) {
            activity.setDeleteEnabled(false);
            activity.doneButton.setEnabled(true);
          } else {
            activity.setDeleteEnabled(true);
            activity.doneButton.setEnabled(false);
          }
          activity.redraw(false);
        } else if (activity.mode == 0) {
          // Reset first so that a miss in selectRegion can be detected.
          activity.selectedIndex = -1;
          activity.selectRegion((int)point.x, (int)point.y);
          if (activity.selectedIndex != -1) {
            // Seeds the MOVE deltas. Mode 1 drags until ACTION_UP restores mode 0.
            activity.lastTouch.set(point.x, point.y);
            activity.mode = 1;
          } else {
            activity.setArrowsEnabled(false);
          }
          activity.redraw(false);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (activity.mode == 1) {
          activity.mode = 0;
          activity.setArrowsEnabled(true);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Each delta is measured from the previous event. The int cast drops fractions, so 0.6 per
        // event moves nothing.
        float dx = point.x - activity.lastTouch.x;
        float dy = point.y - activity.lastTouch.y;
        activity.lastTouch.set(point.x, point.y);

        if (activity.mode == 2) {
          activity.addPoint((int)point.x, (int)point.y);
          activity.redraw(false);
        } else if (activity.mode == 1) {
          activity.moveRegion((int)dx, (int)dy);
          activity.redraw(false);
        }
        break;
      default:
        break;
    }
    // Always consumes the event, so the later MOVE and UP events keep arriving.
    return true;
  }
}
