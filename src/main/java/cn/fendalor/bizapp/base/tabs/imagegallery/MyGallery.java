/*
 * A Gallery whose fling always moves exactly one item, by replaying the fling as a single left or
 * right key press.
 */
package cn.fendalor.bizapp.base.tabs.imagegallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 一次滑动只翻过一张图片的 Gallery。
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe to the right (e2 right of e1) acts as DPAD_LEFT and shows the previous item; any
		// other fling shows the next one. The velocity is ignored.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
