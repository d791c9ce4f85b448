package com.brinevan.cozzia.dialogWheel.adapter;

/**
 * Item source for the wheel; getItem is valid for indexes 0 to getItemsCount()-1.
 */
public interface WheelAdapter<T> {
    /**
     * 获取item的个数
     * @return
     */
     int getItemsCount();
    /**
     * 根据index获取item内容
     * @param index
     * @return
     */
     T getItem(int index);

    /**
     * 根据item获取其index
     * @param t
     * @return
     */
    int indexOf(T t);
}
