package com.brinevan.cozzia.alertView;

import android.view.Gravity;

import com.brinevan.cozzia.R;

/**
 * Maps dialog gravity to enter and exit animation resources.
 */
public class AlertAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get animation resource for this gravity and in/out direction.
     * @param gravity bottom or center
     * @param isInAnimation true if in animation, false if out animation
     * @return animation resource id or -1 if invalid gravity
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Any gravity other than BOTTOM or CENTER returns -1, so callers must check for it before
        // using the result as a resource.
        int animId = INVALID;

        switch (gravity) {
            case Gravity.BOTTOM:
                animId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            case Gravity.CENTER:
                animId = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
            default:
                break;
        }

        return animId;
    }
}
