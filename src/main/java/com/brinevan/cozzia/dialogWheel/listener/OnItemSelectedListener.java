/*
 * Callback given the index of the wheel item now selected.
 */
package com.brinevan.cozzia.dialogWheel.listener;

/**
 * @discption 滚轮视图当前item变化监听器
 */
public interface OnItemSelectedListener {
    public void onItemSelected(int index);
}
