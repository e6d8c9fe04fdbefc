package com.example.mylibrary.ui.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * One overlay window holding the chat heads and their panel. While the heads are minimized the
 * window only wraps them, so the rest of the screen stays usable; maximized it covers the screen.
 * It is not focusable (touches outside it go to the windows behind) but it is touchable.
 */
public class WindowManagerContainer {
    private final WindowManager windowManager;
    private final FrameLayout frame;
    private final WindowManager.LayoutParams params;
    private boolean added;

    public WindowManagerContainer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        frame = new FrameLayout(context);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = frame.getResources().getDisplayMetrics().heightPixels / 4;
        windowManager.addView(frame, params);
        added = true;
    }

    /** The overlay's root view; heads and the panel container are its children. */
    public FrameLayout getView() {
        return frame;
    }

    /**
     * Full screen (maximized) or wrapped around the stacked heads, a quarter of the way down the
     * screen's left edge (minimized, the initial state).
     */
    void setFullScreen(boolean fullScreen) {
        int size = fullScreen ? WindowManager.LayoutParams.MATCH_PARENT
                : WindowManager.LayoutParams.WRAP_CONTENT;
        int y = fullScreen ? 0 : frame.getResources().getDisplayMetrics().heightPixels / 4;
        if (params.width == size && params.height == size && params.y == y) {
            return;
        }
        params.width = size;
        params.height = size;
        params.x = 0;
        params.y = y;
        if (added) {
            windowManager.updateViewLayout(frame, params);
        }
    }

    /** Removes the overlay window. */
    public void destroy() {
        if (added) {
            added = false;
            windowManager.removeView(frame);
        }
    }
}
