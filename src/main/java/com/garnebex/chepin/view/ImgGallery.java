/*
 * A Gallery in which a fling moves exactly one item by turning it into a directional key press,
 * and KeyDown steps one item with wrap-around at both ends.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ImgGallery extends Gallery {

	private float scrollOffset = 0.0F;
	private boolean wrapping = false;

	public ImgGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		// Equal x positions count as a leftward swipe; super.onFling is never called, so fling
		// velocity has no effect.
		if (e2.getX() > e1.getX()) {// 手指向右滑，切到上一项
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {// 手指向左滑，切到下一项
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	// direction 为 1 时前移，否则后移；到两端时循环
	public void KeyDown(int keyCode){
		int position = this.getSelectedItemPosition();
		int len = this.getCount() - 1;
		// Example: with 5 items, value 1 at position 0 selects item 4, and any other value at item
		// 4 selects 0; all other positions move one step through the key handler.
		if(keyCode == 1){//前移
			if(position == 0){
				this.setSelection(len);
				return;
			}else{
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			}
		}else{//往后移动
			if(position == len){
				this.setSelection(0);
				return;
			}else{
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
		}
		
		super.onKeyDown(keyCode, null);
	}

}
