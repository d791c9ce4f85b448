package com.brinevan.cozzia.dialogWheel.utils;

import android.view.Gravity;

import com.brinevan.cozzia.R;

/**
 * Scroll time picker animation util
 */

public class PickerViewAnimateUtil {

	private static final int INVALID = -1;

	/**
	 * Get default animation resource when the PickerView will show or dismiss
	 * 
	 * @param isInAnimation
	 * @return
	 */
	public static int getAnimationResource(int gravity, boolean isInAnimation) {
		// Only Gravity.BOTTOM has an animation; every other gravity returns INVALID (-1), which
		// callers must check before using it as a resource.
		int res = INVALID;
		switch (gravity) {
			case Gravity.BOTTOM :
				res = isInAnimation
						? R.anim.slide_in_bottom
						: R.anim.slide_out_bottom;
				break;
		}
		return res;
	}
}
