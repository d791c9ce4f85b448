/*
 * Base for the pager fragments; holds the add-mode flag that subclasses check before sending
 * device orders.
 */
package com.brinevan.cozzia.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

    //是否是添加模式，是的话不用下发按钮指令
    public boolean isAddMode ;


    public void onPageChange(){
    }
    /**
     * 是否是 添加模式
     * @param isOrNot
     */
    public void isAddMode(boolean isOrNot) {
        this.isAddMode = isOrNot;
    }
}
