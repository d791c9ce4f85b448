/*
 * Contract for one item type: its layout id, a per-item type test, and binding.
 */
package com.brinevan.cozzia.adapter.lvadapter;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();//返回ItemView的布局id

    boolean isForViewType(T item, int position);//根据item的数据返回true 来使用该Delegate

    void convert(ViewHolder holder, T t, int position);//绑定数据
}
