package com.example.mylibrary.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * One floating head: a fixed-size image identified by its key. The manager positions it through
 * its FrameLayout.LayoutParams margins.
 */
public class ChatHead<T extends Serializable> extends ImageView {
    /** Side of a head in dp. */
    public static final int SIZE_DP = 56;

    private final T key;

    public ChatHead(Context context, T key) {
        super(context);
        this.key = key;
        int size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        setScaleType(ScaleType.FIT_CENTER);
    }

    public T getKey() {
        return key;
    }

    /** Moves the head to the given position inside its parent FrameLayout. */
    void moveTo(int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }
}
