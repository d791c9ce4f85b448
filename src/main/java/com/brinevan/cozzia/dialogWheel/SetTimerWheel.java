/*
 * Picker over one list of Data items, not cyclic and cancelable, that reports the chosen item to
 * an OnDataSelectedListener.
 */
package com.brinevan.cozzia.dialogWheel;

import android.content.Context;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.dialogWheel.pickerview.OptionsPickerView;

import java.util.ArrayList;

public class SetTimerWheel extends OptionsPickerView {
    private ArrayList<Data> items;

    public interface OnDataSelectedListener {
        public void onDataSelected(Data data);
    }

    public SetTimerWheel(Context context, final ArrayList<Data> items, final OnDataSelectedListener onDataSelectedListener) {
        super(context);
        this.items = items;
        setPicker(items);
        setCancelable(true);
        setCyclic(false);
        setSubmitTextColor(context.getResources().getColor(R.color.black));
        setCancleTextColor(context.getResources().getColor(R.color.black));
        // Only the first wheel index is used, looked up in the list passed to the constructor;
        // with a null listener the selection is ignored.
        setOnoptionsSelectListener(new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                if (onDataSelectedListener != null) {
                    onDataSelectedListener.onDataSelected(items.get(options1));
                }

            }
        });
    }

    @Override
    public void setSelectOptions(int option1) {
        // Only delegates to OptionsPickerView.
        super.setSelectOptions(option1);

    }


}
