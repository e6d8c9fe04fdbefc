package com.example.mylibrary.ui;

import com.example.mylibrary.ui.container.DefaultChatHeadManager;

/**
 * A way of laying out the chat heads and the panel. The manager calls apply whenever the heads or
 * the arrangement change; attaching and detaching panels is the manager's job.
 */
public abstract class ChatHeadArrangement {

    /**
     * Positions the manager's heads and shows or hides its panel container.
     */
    public abstract void apply(DefaultChatHeadManager<?> manager);
}
