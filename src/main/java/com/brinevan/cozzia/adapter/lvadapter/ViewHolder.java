package com.brinevan.cozzia.adapter.lvadapter;

/**
 * The item holder that ItemViewDelegate binds data into for ListView adapters.
 */
public class ViewHolder {
}
