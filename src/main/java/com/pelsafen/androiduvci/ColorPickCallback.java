/*
 * Receives the picked color, stores it as the activity's text color, repaints the swatch bitmap
 * with fillColorSwatch and shows that bitmap in the swatch view.
 */
package com.pelsafen.androiduvci;

class ColorPickCallback implements OnValueListener {
    final ColorPickButtonListener clickListener;

    ColorPickCallback(ColorPickButtonListener cpbl) {
        clickListener = cpbl;
    }

    @Override
    public void onValueChanged(int c) {
        clickListener.activity.textColor = c;
        clickListener.activity.fillColorSwatch(c);
        clickListener.activity.colorSwatch.setImageBitmap(clickListener.activity.colorSwatchBitmap);
    }
}
