/*
 * The constructor builds the whole dialog: the title and message are only made visible when given,
 * and buttons are appended left to right in equal widths as cancel, destructive, others, then
 * extra. show and dismiss animate the content view and keep their own showing flag, which turns
 * false as soon as dismiss starts, while the dialog itself closes only after the out animation's
 * duration. A dismiss from the back key goes straight to the dialog, and the dismiss listener
 * brings the flag back in line.
 */
package com.brinevan.cozzia.alertView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.cozzia.R;

/**
 * The app's alert: an optional title, message and extra view with a row of buttons, shown
 * centred over a dimmed screen. A button first dismisses the alert, then reports its position:
 * cancel -1, the extra button -2, the destructive buttons 0.. and the others after them.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final Dialog dialog;
    private final View contentView;
    private final LinearLayout extView;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the alert must be
     * built on a thread that has one, normally the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Kept apart from dialog.isShowing, because during the out animation the dialog is still on
     * screen while the alert already counts as closed.
     */
    private boolean showing;

    /**
     * A single instance, so show can cancel a pending close with removeCallbacks.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this(title, msg, cancel, destructive, others, context, style, null, onItemClickListener);
    }

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, String extra, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        View root = LayoutInflater.from(context).inflate(R.layout.ui_alertview, null);
        contentView = root.findViewById(R.id.ui_alert_content);
        extView = (LinearLayout) root.findViewById(R.id.ui_alert_ext);
        setText((TextView) root.findViewById(R.id.ui_alert_title), title);
        setText((TextView) root.findViewById(R.id.ui_alert_msg), msg);

        LinearLayout buttons = (LinearLayout) root.findViewById(R.id.ui_alert_buttons);
        // Cancel reports -1 whatever the other buttons are. With destructive {"Delete"} and others
        // {"Save", "Share"}, Delete reports 0, Save 1 and Share 2.
        addButton(buttons, cancel, -1, R.color.text_gray);
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, position++, R.color.blue);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, position++, R.color.blue);
            }
        }
        // Added last, so the extra button is the rightmost; a null extra adds nothing.
        addButton(buttons, extra, -2, R.color.blue);

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back closes the dialog directly; keep the flag in step.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
            }
        });
    }

    private void setText(TextView textView, String text) {
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void addButton(LinearLayout buttons, String text, final int position, int colorId) {
        // A null text adds no button, so a null cancel or extra leaves that position unused, and
        // the row stays as the layout defines it until a first button is added.
        if (text == null) {
            return;
        }
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(context.getResources().getColor(colorId));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so a listener that calls show on this alert
                // cancels the pending close and plays the in animation again.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly among however many buttons were added.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttons.setVisibility(View.VISIBLE);
    }

    public AlertView addExtView(View view) {
        extView.addView(view);
        return this;
    }

    public void show() {
        // A second show while the alert is up does nothing.
        if (showing) {
            return;
        }
        showing = true;
        // Cancels a close still pending from a recent dismiss, so reopening during the out
        // animation keeps the same dialog up.
        handler.removeCallbacks(dismissRunnable);
        // After such a cancelled close the dialog is still on screen and must not be shown twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        contentView.startAnimation(AnimationUtils.loadAnimation(context,
                AlertAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
    }

    /**
     * Plays the out animation, then closes the dialog; isShowing is false at once.
     */
    public void dismiss() {
        // A repeated dismiss, or one after the back key already closed the dialog, does nothing.
        if (!showing) {
            return;
        }
        showing = false;
        Animation out = AnimationUtils.loadAnimation(context,
                AlertAnimateUtil.getAnimationResource(Gravity.CENTER, false));
        // Holds the content at the animation's end state until the dialog closes, so it does not
        // flash back into place.
        out.setFillAfter(true);
        contentView.startAnimation(out);
        // The real close waits for the animation's expected duration.
        handler.postDelayed(dismissRunnable, out.computeDurationHint());
    }

    public boolean isShowing() {
        return showing;
    }
}
