/*
 * Places and drags text labels on the text layer. Each touch first goes to the activity's gesture
 * detector. A down on an existing label selects it for dragging (touchMode 3). A down on empty
 * space stores that point as textX, textY and opens the add-text dialog, whose listener places the
 * new label there. Moves shift the selected label by the finger's delta since the last event.
 */
package com.pelsafen.androiduvci;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class TextTouchListener implements View.OnTouchListener {
    final ProcessActivity activity;

    TextTouchListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF currentPos = new PointF(event.getX(), event.getY());
        activity.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchMode is reset on every down, so moves after a down on empty space shift
                // nothing.
                activity.touchMode = 0;
                activity.lastTouch.set(currentPos.x, currentPos.y);
                TextView tView = activity.findTextViewAt((int)event.getX(), (int)event.getY());
                if (tView != null) {
                    activity.touchMode = 3;
                    activity.selectedText = tView;
                } else {
                    activity.textX = (int) event.getX();
                    activity.textY = (int) event.getY();
                    activity.showAddTextDialog();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dX, dY;
                dX = currentPos.x - activity.lastTouch.x;
                dY = currentPos.y - activity.lastTouch.y;
                // lastTouch is updated before the label moves, so each move adds only the change
                // since the previous event.
                activity.lastTouch.set(currentPos);
                if (activity.touchMode == 3) {
                    float px = activity.selectedText.getX();
                    float py = activity.selectedText.getY();
                    activity.selectedText.setX(px + dX);
                    activity.selectedText.setY(py + dY);
                }
                break;
            case MotionEvent.ACTION_UP:
                activity.touchMode = 0;
                break;
        }
        return true;
    }
}
