package com.brinevan.cozzia.alertView;

/**
 * Callback for alert dialog button presses. The position follows the button order.
 */
public interface OnItemClickListener {

    /**
     * Called when a button of the alert dialog is clicked.
     * @param o the alert dialog this listener is associated with
     * @param position the position of the button that was clicked
     */
    void onItemClick(Object o,int position);
}
