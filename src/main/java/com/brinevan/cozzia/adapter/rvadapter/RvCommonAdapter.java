/*
 * Registers one delegate that accepts every item with the given layout, so every position gets
 * view type 0 and binding is forwarded to the subclass's convert.
 */
package com.brinevan.cozzia.adapter.rvadapter;

import android.content.Context;

import java.util.List;

/**
 * Single-layout adapter: every item uses layoutId and is bound by convert.
 */
public abstract class RvCommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public RvCommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Because this delegate accepts everything and comes first, any delegate added
                // later through addItemViewDelegate is never chosen.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                RvCommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
