/*
 * Orders Rect objects by their left edge alone, so rects with the same left compare equal and keep
 * their order under a stable sort such as Collections.sort. The raw Comparator casts each element,
 * so a non-Rect element throws ClassCastException.
 */
package com.pelsafen.androiduvci;

import android.graphics.Rect;

import java.util.Comparator;

/**
 * Rect クラスの整列のためインタフェースを実装します。<br>
 * 使用方法:<br>
 * Collections.sort(“Rectのリスト”, new RectLeftComparator(imageSelect));
 */
class RectLeftComparator implements Comparator{
	final ImageSelectType imageSelect;
	RectLeftComparator(ImageSelectType i){imageSelect = i;}

	public int compareLeft(Rect o1, Rect o2) {
        return (o1.left == o2.left ? 0 : (o1.left > o2.left ? 1: -1));
    }
	public int compare(Object object1, Object object2) {
		return compareLeft((Rect) object1, (Rect) object2);
    }
    
}
