package com.bravevan.roku.remote.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app's side menu: the menu layout lies behind and the activity's content lies above it.
 * Opening slides the content to the right, leaving behindOffset px of it on screen with a shadow
 * at its left edge. While open, a tap on the content or Back closes the menu. Only the left mode
 * and sliding the content (not the whole window) are supported.
 */
public class SlidingMenu extends FrameLayout {
    private final FrameLayout above;
    private View menu;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private int behindOffset;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return menuShowing || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (!menuShowing) {
                    return super.onTouchEvent(ev);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                return true;
            }
        };
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Only the left mode is supported. */
    public void setMode(int mode) {
    }

    /** A tap on the open menu's content always closes it. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** How much of the content stays on screen while the menu is open, in px. */
    public void setBehindOffset(int px) {
        behindOffset = px;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = px;
            menu.requestLayout();
        }
        applyState();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** Inflates the layout as the menu behind the content. */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(menu, 0, lp);
        applyState();
    }

    /**
     * Moves the children of the activity's content frame into this menu's content and puts this
     * menu into the content frame. The content gets the window background so the menu does not
     * show through it. Only sliding the content (style 1) is supported.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            content.removeViewAt(0);
            above.addView(child, lp);
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            above.setBackgroundResource(background);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        menuShowing = true;
        applyState();
        requestFocus();
    }

    public void showContent() {
        menuShowing = false;
        applyState();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Back closes the open menu; both the down and the up event are consumed. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (menuShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
            int left = (int) (above.getLeft() + above.getTranslationX());
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    /** Places the content and shows the menu to match menuShowing. */
    private void applyState() {
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }
}
