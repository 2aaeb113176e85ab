/*
 * Turns touches on the image view into lane editing on the shared ImageSelectType state, using its
 * mode field as a state machine. Each event is first mapped from view coordinates to bitmap
 * coordinates. A press picks the action. In mode 0 it grabs a resize handle (mode 2) or a lane
 * (mode 1). Modes 3, 4 and 5 add, delete or paste a lane. A move drags or resizes the selected
 * lane, and a release rebuilds the handles. The mapped point becomes lastPoint unless the handler
 * returns early.
 */
package com.pelsafen.androiduvci;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

/** 
 * タッチイベントハンドラ、これはメインの機能を実装します。
 */
class ImageSelectTouchListener implements View.OnTouchListener {
	final ImageSelectType imageSelect;
	ImageSelectTouchListener(ImageSelectType i){
		imageSelect = i;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int i;
		PointF p, pf;
		// The point is shifted by the image origin and then divided by the scale from
		// matrixValues. With origin (40, 20) and scale 2, a touch at (140, 120) maps to bitmap
		// pixel (50, 50).
		pf = new PointF(event.getX(), event.getY());
		pf.offset(-imageSelect.origin.x, -imageSelect.origin.y);
		pf.x /= imageSelect.matrixValues[Matrix.MSCALE_X];
		pf.y /= imageSelect.matrixValues[Matrix.MSCALE_Y];
		p = pf;

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// dx and dy are measured in bitmap pixels since the last event. They are truncated to
			// int when applied, so a step of 0.7 pixel moves nothing.
			float dx = p.x - imageSelect.lastPoint.x;
			float dy = p.y - imageSelect.lastPoint.y;
			Rect r = new Rect(), r1 = new Rect();

			if (imageSelect.mode == 1) {
				// 選択範囲を移動。
				if (dx == 0 && dy == 0) {
					return true;
				}
				// The offset is tried on a copy first. If any edge would leave the bitmap, the
				// lane stays put; a right or bottom equal to the width or height also counts as
				// outside.
				r = imageSelect.lanes.get(imageSelect.selectedLane);
				r1.set(r);
				r1.offset((int) dx, (int) dy);
				if (r1.left < 0 || r1.top < 0
						|| r1.right >= imageSelect.originalBitmap.getWidth()
						|| r1.bottom >= imageSelect.originalBitmap.getHeight()) {
					break;
				} else {
					// get returns the Rect stored in lanes, so offsetting r moves the lane in
					// place.
					r.offset((int) dx, (int) dy);
					imageSelect.refreshBitmap();
				}
			} else if (imageSelect.mode == 2) {
				// 選択範囲サイズ変更。
				if (imageSelect.handleIndex == 0) {
					// r receives a copy of the grabbed handle, so the handle fields change only
					// once the move is accepted.
					r.set(imageSelect.handleLeft);
				} else if (imageSelect.handleIndex == 1) {
					r.set(imageSelect.handleTop);
				} else if (imageSelect.handleIndex == 2) {
					r.set(imageSelect.handleRight);
				} else if (imageSelect.handleIndex == 3) {
					r.set(imageSelect.handleBottom);
				}

				Rect r2 = imageSelect.lanes.get(imageSelect.selectedLane);
				r.offset((int) dx, (int) dy);
				// The move is refused if the moved handle's center would fall outside the bitmap.
				if (r.centerX() < 0 || r.centerY() < 0
						|| r.centerX() >= imageSelect.originalBitmap.getWidth()
						|| r.centerY() >= imageSelect.originalBitmap.getHeight()) {
					break;
				} else {
					// Twice the number of bitmap pixels that 10 view pixels cover, truncated
					// before doubling. At scale 3, 10/3 is 3.33, which truncates to 3 and gives 6.
					int r2size = (int) (10 / imageSelect.matrixValues[Matrix.MSCALE_X]) * 2;
					if (imageSelect.handleIndex == 0) {
						// The moved handle and the opposite handle both go through inflateRect
						// with r2size. The edge moves only if the two boxes do not intersect,
						// which keeps the opposite edges apart.
						r.set(imageSelect.handleLeft);
						r.offset((int) dx, 0);
						imageSelect.inflateRect(r, r2size, r2size);
						r1.set(imageSelect.handleRight);
						imageSelect.inflateRect(r1, r2size, r2size);
						if (!r.intersect(r1)) {
							imageSelect.handleLeft.offset((int) dx, 0);
							// The lane edge moves by the same amount as its handle, so the two
							// stay aligned until updateHandles rebuilds them.
							r2.left += (int) dx;
							imageSelect.refreshBitmap();
						}
					} else if (imageSelect.handleIndex == 1) {
						r.set(imageSelect.handleTop);
						r.offset(0, (int) dy);
						imageSelect.inflateRect(r, r2size, r2size);
						r1.set(imageSelect.handleBottom);
						imageSelect.inflateRect(r1, r2size, r2size);
						if (!r.intersect(r1)) {
							imageSelect.handleTop.offset(0, (int) dy);
							r2.top += (int) dy;
							imageSelect.refreshBitmap();
						}
					} else if (imageSelect.handleIndex == 2) {
						r.set(imageSelect.handleRight);
						r.offset((int) dx, 0);
						imageSelect.inflateRect(r, r2size, r2size);
						r1.set(imageSelect.handleLeft);
						imageSelect.inflateRect(r1, r2size, r2size);
						if (!r.intersect(r1)) {
							imageSelect.handleRight.offset((int) dx, 0);
							r2.right += (int) dx;
							imageSelect.refreshBitmap();
						}
					} else if (imageSelect.handleIndex == 3) {
						r.set(imageSelect.handleBottom);
						r.offset(0, (int) dy);
						imageSelect.inflateRect(r, r2size, r2size);
						r1.set(imageSelect.handleTop);
						imageSelect.inflateRect(r1, r2size, r2size);
						if (!r.intersect(r1)) {
							imageSelect.handleBottom.offset(0, (int) dy);
							r2.bottom += (int) dy;
							imageSelect.refreshBitmap();
						}
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN:
			if (imageSelect.mode == 3) {
				// 範囲選択。
				if (imageSelect.dragRect.left == 0 && imageSelect.dragRect.top == 0) {
					imageSelect.dragRect.left = (int) p.x;
					imageSelect.dragRect.top = (int) p.y;
					imageSelect.refreshBitmap();
				} else {
					imageSelect.dragRect.right = (int) p.x;
					imageSelect.dragRect.bottom = (int) p.y;
					// Keeps the region only if it lies inside bounds and is at least 10x10. A
					// second tap above or left of the first gives a negative size and is rejected.
					if (imageSelect.bounds.contains(imageSelect.dragRect)
							&& imageSelect.dragRect.width() >= 10
							&& imageSelect.dragRect.height() >= 10) {
						// The dragRect instance itself is stored in lanes.
						imageSelect.lanes.add(imageSelect.dragRect);
					}
					// Mode 3 ends whether or not the region was kept, so a rejected region needs
					// the add toggle again.
					imageSelect.mode = 0;
					imageSelect.addLaneToggle.setChecked(false);
					imageSelect.infoText.setText(R.string.s_select_image_info_2);
					imageSelect.updateNextButton();
					imageSelect.updateLaneButtons();
					imageSelect.refreshBitmap();
				}
			} else if (imageSelect.mode == 4) {
				boolean b = false;
				// 選択範囲の削除。
				Iterator<Rect> it = imageSelect.lanes.iterator();
				while (it.hasNext()) {
					Rect r = it.next();
					if (r.contains((int) p.x, (int) p.y)) {
						imageSelect.lanes.remove(r);
						b = true;
						break;
					}
				}
				if (b) {
					imageSelect.refreshBitmap();
				}
				// Delete mode ends after one tap, even when no lane was hit.
				imageSelect.mode = 0;
				imageSelect.delLaneToggle.setChecked(false);
				if(imageSelect.lanes.size() == 0){
					imageSelect.infoText.setText(R.string.s_select_image_info);
				}else{
					imageSelect.infoText.setText(R.string.s_select_image_info_2);
				}
				imageSelect.updateNextButton();
				imageSelect.updateLaneButtons();
			} else if (imageSelect.mode == 5) {
				// コンテンツの貼り付け。
				if (imageSelect.lanes.size() > 0) {
					Rect r;
					// copiedLane -1 means the first region is pasted.
					if (imageSelect.copiedLane != -1) {
						r = imageSelect.lanes.get(imageSelect.copiedLane);
					} else {
						r = imageSelect.lanes.get(0);
					}
					Rect r2 = new Rect();
					// The paste is a new Rect the size of the source lane, with its top-left
					// corner at the tap point.
					r2.set(0, 0, r.width(), r.height());
					int width = imageSelect.originalBitmap.getWidth();
					int height = imageSelect.originalBitmap.getHeight();
					r2.offset((int) p.x, (int) p.y);
					// A tap with the corner past the bitmap is ignored, and mode 5 stays on for
					// another tap.
					if (r2.left < 0 || r2.top < 0 || r2.left > width
							|| r2.top > height) {
						return true;
					} else {
						// A paste that hangs off the bitmap is cut to width - 1 or height - 1. A
						// 40-wide lane pasted at x 380 on a 400-wide bitmap ends at 399.
						if (r2.right > width) {
							r2.right = width - 1;
						}
						if (r2.bottom > height) {
							r2.bottom = height - 1;
						}
						// A cut paste smaller than 5 by 5 is dropped, and mode 5 stays on.
						if (r2.width() >= 5 && r2.height() >= 5) {
							imageSelect.lanes.add(r2);
							imageSelect.refreshBitmap();
							imageSelect.mode = 0;
							imageSelect.copyLaneToggle.setChecked(false);
							imageSelect.infoText.setText(R.string.s_select_image_info_2);
						} else {
							return true;
						}
					}
				}
			} else if (imageSelect.mode == 0) {
				// A handle can only be grabbed when a lane is already selected. A hit on a handle
				// enters resize mode 2.
				imageSelect.handleIndex = -1;
				// サイズ変更の範囲内にあるかをチェックします。
				if (imageSelect.selectedLane != -1) {
					if (imageSelect.handleLeft.contains((int) p.x, (int) p.y)) {
						imageSelect.handleIndex = 0;
						imageSelect.mode = 2;
					} else if (imageSelect.handleTop.contains((int) p.x, (int) p.y)) {
						imageSelect.handleIndex = 1;
						imageSelect.mode = 2;

					} else if (imageSelect.handleRight.contains((int) p.x, (int) p.y)) {
						imageSelect.handleIndex = 2;
						imageSelect.mode = 2;

					} else if (imageSelect.handleBottom.contains((int) p.x, (int) p.y)) {
						imageSelect.handleIndex = 3;
						imageSelect.mode = 2;

					}
				}

				// With no handle hit, selectedLane is cleared and the first lane containing the
				// point is selected, which also rebuilds its handles and enters move mode 1. A tap
				// on empty space leaves no lane selected.
				if (imageSelect.handleIndex == -1) {
					// 指定された範囲内にあるかをチェックします。
					for (i = 0, imageSelect.selectedLane = -1; i < imageSelect.lanes
							.size(); i++) {
						if (imageSelect.lanes.get(i).contains((int) p.x, (int) p.y)) {
							imageSelect.selectedLane = i;
							imageSelect.updateHandles();
							imageSelect.mode = 1;
							break;
						}
					}
				}
				imageSelect.refreshBitmap();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing after a move returns to mode 0 and rebuilds the handles around the lane's
			// new place.
			if (imageSelect.mode == 1) {
				imageSelect.mode = 0;
				imageSelect.updateHandles();
				imageSelect.refreshBitmap();
			}
			// Ending a resize also clears the grabbed handle.
			if (imageSelect.mode == 2) {
				// サイズ変更。
				if (imageSelect.handleIndex != -1) {
					imageSelect.handleIndex = -1;
					imageSelect.mode = 0;
					imageSelect.updateHandles();
					imageSelect.refreshBitmap();
				}
			}
			break;
		}
		// lastPoint is kept in bitmap coordinates, so the next move's dx and dy are in the same
		// units.
		imageSelect.lastPoint.set(p.x, p.y);
		return true;
	}
}
