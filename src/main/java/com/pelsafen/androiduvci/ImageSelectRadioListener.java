package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Handle radio group click.
 */
class ImageSelectRadioListener implements RadioGroup.OnCheckedChangeListener {
	final ImageSelectType imageSelect;
	ImageSelectRadioListener(ImageSelectType i){imageSelect = i;}

	/**
	 * Rect and lane modes enable region editing and attach the touch listener. Any other choice
	 * hides the add, delete and paste buttons and detaches touch handling.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if( checkedId == imageSelect.rectRadio.getId() 
		||  checkedId == imageSelect.laneRadio.getId() ){
			imageSelect.addButton.setVisibility(View.VISIBLE);
			imageSelect.createBackground();
			imageSelect.infoText.setText(R.string.s_select_image_info);
			// The bitmap is reloaded from picture in both branches before it is shown.
			imageSelect.bitmap = imageSelect.picture.getBitmap();
			imageSelect.prepareImage();
			imageSelect.imageView.setImageBitmap(imageSelect.bitmap);
			imageSelect.imageView.setOnTouchListener(imageSelect.touchListener);
		} else {
			imageSelect.addButton.setVisibility(View.INVISIBLE);
			imageSelect.deleteButton.setVisibility(View.INVISIBLE);
			imageSelect.pasteButton.setVisibility(View.INVISIBLE);
			imageSelect.infoText.setText(R.string.s_select_image_info);
			imageSelect.bitmap = imageSelect.picture.getBitmap();
			imageSelect.imageView.setImageBitmap(imageSelect.bitmap);
			imageSelect.imageView.setOnTouchListener(null);
		}
		// Runs for every radio choice, so status always follows the current mode.
		imageSelect.updateStatus();
	}
}
