package com.bravevan.remote.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A remote key button. A tap is a key press; a long press holds the key down until the finger
 * is lifted (key down, then key up).
 */
public class RokuButton extends Button {

    public interface RokuButtonActionListener {
        void onRokuKeyDown(View v);

        void onRokuKeyUp(View v);

        void onRokuKeyPress(View v);
    }

    private RokuButtonActionListener listener;
    private boolean held;

    public RokuButton(Context context) {
        this(context, null);
    }

    public RokuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }

    public void setRokuButtonActionListener(RokuButtonActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onRokuKeyPress(this);
        }
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        super.performLongClick();
        held = true;
        if (listener != null) {
            listener.onRokuKeyDown(this);
        }
        // Handled: the release that follows is no tap.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (held && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            held = false;
            if (listener != null) {
                listener.onRokuKeyUp(this);
            }
        }
        return handled;
    }
}
