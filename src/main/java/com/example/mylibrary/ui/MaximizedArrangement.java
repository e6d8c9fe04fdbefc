package com.example.mylibrary.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.example.mylibrary.ui.container.DefaultChatHeadManager;

/**
 * Heads in a row along the top, in the order they were added, with the panel container below
 * the row.
 */
public class MaximizedArrangement extends ChatHeadArrangement {

    @Override
    public void apply(DefaultChatHeadManager<?> manager) {
        int x = 0;
        int rowHeight = 0;
        for (ChatHead<?> head : manager.getChatHeads()) {
            head.moveTo(x, 0);
            x += head.getLayoutParams().width;
            rowHeight = head.getLayoutParams().height;
        }
        FrameLayout panel = manager.getPanelContainer();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.topMargin = rowHeight;
        panel.setLayoutParams(lp);
        panel.setVisibility(manager.getChatHeads().isEmpty() ? View.GONE : View.VISIBLE);
    }
}
