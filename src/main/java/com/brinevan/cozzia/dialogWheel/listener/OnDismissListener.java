/*
 * Callback run when a picker view is dismissed, passed an object.
 */
package com.brinevan.cozzia.dialogWheel.listener;

/**
 * @discption PickerView dismiss回调接口
 */
public interface OnDismissListener {
    public void onDismiss(Object o);
}
