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
	 * Dark and light bands enable lane editing and attach the touch listener. Any other choice
	 * hides the add, delete and paste buttons and detaches touch handling.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if( checkedId == imageSelect.radioType0.getId() 
		||  checkedId == imageSelect.radioType1.getId() ){
			imageSelect.addLaneToggle.setVisibility(View.VISIBLE);
			imageSelect.updateLaneButtons();
			imageSelect.infoText.setText(R.string.s_select_image_info);
			// The bitmap is reloaded from the application in both branches before it is shown.
			imageSelect.editBitmap = imageSelect.application.getPreviewBitmap();
			imageSelect.drawOverlay();
			imageSelect.imageView.setImageBitmap(imageSelect.editBitmap);
			imageSelect.imageView.setOnTouchListener(imageSelect.touchListener);
		} else {
			imageSelect.addLaneToggle.setVisibility(View.INVISIBLE);
			imageSelect.delLaneToggle.setVisibility(View.INVISIBLE);
			imageSelect.copyLaneToggle.setVisibility(View.INVISIBLE);
			imageSelect.infoText.setText(R.string.s_select_image_info);
			imageSelect.editBitmap = imageSelect.application.getPreviewBitmap();
			imageSelect.imageView.setImageBitmap(imageSelect.editBitmap);
			imageSelect.imageView.setOnTouchListener(null);
		}
		// Runs for every radio choice, so status always follows the current mode.
		imageSelect.updateNextButton();
	}
}
