package com.example.mylibrary.ui;

import android.view.View;

import com.example.mylibrary.ui.container.DefaultChatHeadManager;

/**
 * All heads stacked on the same spot at the screen's left edge, front head on top; no panel.
 */
public class MinimizedArrangement extends ChatHeadArrangement {

    @Override
    public void apply(DefaultChatHeadManager<?> manager) {
        for (ChatHead<?> head : manager.getChatHeads()) {
            head.moveTo(0, 0);
        }
        manager.getPanelContainer().setVisibility(View.GONE);
    }
}
