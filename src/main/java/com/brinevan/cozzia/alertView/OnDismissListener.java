package com.brinevan.cozzia.alertView;

/**
 * Callback run when an alert dialog closes.
 */
public interface OnDismissListener {

        /**
         * Called when this dialog is dismissed.
         * @param o the dialog this listener is associated with
         */
        void onDismiss(Object o);
    }
