/*
 * Base dialog with the MyDialogStyle theme, no title bar and no dismissal on outside touches;
 * keeps the context for subclasses.
 */
package com.brinevan.cozzia.dialogWheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.brinevan.cozzia.R;

public class MyBaseDialog extends Dialog {

    public Context mContext;
    public MyBaseDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }
}
