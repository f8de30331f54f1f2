/*
 * Builds the page-turn animations. Both slide only horizontally, measured in parent widths, over
 * 300 ms.
 */
package cn.fendalor.bizapp.base.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * ViewFlipper 翻页动画：从右边滑入，向左边滑出。
 */
public class AnimationUtil {

	private static final long DURATION = 300;

	public static Animation inFromRight() {
		// Moves from one parent width to the right (1.0) to the resting place (0.0); outToLeft
		// moves from 0.0 to one width to the left (-1.0).
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeft() {
		return slide(0.0f, -1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
