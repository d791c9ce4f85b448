/*
 * checked is changed only in setChecked, which redraws and notifies; performClick either toggles
 * through it or, when dragging is off, hands the tap to OnDragListener. onDraw works every shape
 * out from the current size: the track is at most half as tall as the view is wide and centred
 * vertically, and the thumb sits inside one end of the track. Being disabled changes only the
 * alpha and blocks the tap actions.
 */
package com.brinevan.cozzia.switchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinevan.cozzia.R;

/**
 * Toggle drawn as a rounded track with a round thumb: the track takes the checked colour and the
 * thumb sits right when on, a grey outline with the thumb left when off, all faded when disabled.
 * When it can be dragged a tap toggles it; otherwise a tap only calls OnDragListener and the state
 * is set from outside through setChecked.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public interface OnDragListener {
        void onDrag(SwitchButton view);
    }

    private static final int OFF_COLOR = 0xFFE0E0E0;
    private static final int BORDER_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /**
     * Defaults to true, so taps toggle until setCanBeDrag(false) is called.
     */
    private boolean canBeDrag = true;
    private int checkedColor;
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnDragListener onDragListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default on colour, which setCheckedColor replaces.
        checkedColor = context.getResources().getColor(R.color.blue);
        // Makes the view clickable, so a tap ends in performClick.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        // Setting the current value again causes no redraw and no callback; changes made in code
        // notify the listener just as taps do.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setCanBeDrag(boolean canBeDrag) {
        this.canBeDrag = canBeDrag;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean performClick() {
        // When disabled there is no toggle and no drag callback, but super.performClick still
        // runs.
        if (isEnabled()) {
            if (canBeDrag) {
                setChecked(!checked);
            } else if (onDragListener != null) {
                onDragListener.onDrag(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 x 32 dp, which resolveSize fits to the parent's limits; at density 2 and
        // wrap_content that is 104 x 64 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 2;
        // For 104 x 64 px this gives a track 52 tall, top 6 and end radius 26.
        float height = Math.min(getHeight(), getWidth() / 2f);
        float top = (getHeight() - height) / 2f;
        float radius = height / 2f;
        int alpha = isEnabled() ? 255 : 100;

        // Inset by half the stroke so an outline drawn on the rect's edge stays inside the view:
        // at density 2 the stroke is 4 and the rect runs 2..102 across and 8..56 down.
        rect.set(stroke / 2, top + stroke / 2, getWidth() - stroke / 2, top + height - stroke / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? checkedColor : OFF_COLOR);
        // setColor also resets the alpha, so the alpha is applied again after each colour change.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(BORDER_COLOR);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // The thumb centre sits one radius in from an end: 26 when off or 78 when on in the
        // example, with a thumb radius of 26 - 6 = 20.
        float cx = checked ? getWidth() - radius : radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, top + radius, radius - stroke * 1.5f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke / 2);
        paint.setColor(BORDER_COLOR);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, top + radius, radius - stroke * 1.5f, paint);
    }
}
