/*
 * A bottom-anchored, full-width dialog holding a NumberPicker whose values 0..n-1 are the indexes
 * of the items given to setPicker, shown by their names. Submit passes the wheel's value followed
 * by two zeros, and both buttons close through the animated dismiss. setPicker needs at least one
 * item, because the maximum is set to the list size minus one. The dismiss override delays the
 * real close until the slide-out finishes, and the dismissing flag keeps overlapping calls from
 * starting it twice.
 */
package com.brinevan.cozzia.dialogWheel.pickerview;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.dialogWheel.MyBaseDialog;
import com.brinevan.cozzia.dialogWheel.utils.PickerViewAnimateUtil;

import java.util.ArrayList;

/**
 * One-column wheel of the items' names at the bottom of the screen, with cancel and submit; submit
 * reports the chosen index as the first argument and closes the picker.
 */
public class OptionsPickerView extends MyBaseDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final View contentView;
    private final NumberPicker wheel;
    private final Button btnSubmit, btnCancel;
    private final Handler handler = new Handler();
    /**
     * True from the start of the slide-out until the delayed close runs.
     */
    private boolean dismissing;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        setContentView(R.layout.ui_pickerview);
        Window window = getWindow();
        // Full width and only as tall as its content, pinned to the bottom by the gravity set
        // next.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        contentView = findViewById(R.id.ui_picker_content);
        wheel = (NumberPicker) findViewById(R.id.ui_picker_wheel);
        btnSubmit = (Button) findViewById(R.id.ui_picker_submit);
        btnCancel = (Button) findViewById(R.id.ui_picker_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsSelectListener != null) {
                    // With three items and the wheel on the second, the listener receives (1, 0,
                    // 0).
                    optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
                }
                // The listener runs before the slide-out starts, so it sees the picker still open.
                dismiss();
            }
        });
    }

    public void setPicker(ArrayList<Data> items) {
        // Names are taken in list order, so wheel value i always stands for items.get(i).
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        wheel.setMinValue(0);
        // Three items give the range 0..2, which matches the three displayed names one for one.
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void setSubmitTextColor(int color) {
        btnSubmit.setTextColor(color);
    }

    public void setCancleTextColor(int color) {
        btnCancel.setTextColor(color);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void show() {
        super.show();
        contentView.startAnimation(AnimationUtils.loadAnimation(mContext,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * Slides the picker out, then closes the dialog.
     */
    @Override
    public void dismiss() {
        // Also returns when the picker is not showing, so a second tap during the animation, or a
        // dismiss of a hidden picker, does nothing.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(mContext,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        // Keeps the content at its slid-out position until the dialog closes.
        out.setFillAfter(true);
        contentView.startAnimation(out);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared just before the real close, so the picker can be shown and dismissed
                // again later.
                dismissing = false;
                // Calls the base dialog's dismiss, bypassing this override and its animation.
                OptionsPickerView.super.dismiss();
            }
        }, out.computeDurationHint());
    }
}
