package com.brinevan.cozzia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView whose scrolling can be switched off, so a held item keeps its touch events until it is
 * released instead of losing them to a scroll.
 */
public class MyGridView extends GridView {
    private boolean noScroll;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll the grid never takes a gesture from its children, so the held child sees
        // the whole press through its release.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
