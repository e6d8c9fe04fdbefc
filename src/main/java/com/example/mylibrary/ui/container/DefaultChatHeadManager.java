package com.example.mylibrary.ui.container;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.example.mylibrary.ui.ChatHead;
import com.example.mylibrary.ui.ChatHeadArrangement;
import com.example.mylibrary.ui.ChatHeadViewAdapter;
import com.example.mylibrary.ui.MaximizedArrangement;
import com.example.mylibrary.ui.MinimizedArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the chat heads in a WindowManagerContainer and shows the selected (front) head's panel
 * while maximized. Tapping a head while minimized maximizes; tapping the selected head while
 * maximized minimizes; tapping another head while maximized selects it.
 */
public class DefaultChatHeadManager<T extends Serializable> {
    private final Context context;
    private final WindowManagerContainer container;
    private final FrameLayout panelContainer;
    /** Heads in the order they were added, which is their order in the maximized row. */
    private final List<ChatHead<T>> chatHeads = new ArrayList<>();
    private ChatHeadViewAdapter<T> viewAdapter;
    private ChatHeadArrangement arrangement = new MinimizedArrangement();
    /** The front head, whose panel shows while maximized. */
    private ChatHead<T> selected;
    /** The head whose panel is currently attached to the panel container, if any. */
    private ChatHead<T> attached;

    public DefaultChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
        panelContainer = new FrameLayout(context);
        panelContainer.setVisibility(View.GONE);
        container.getView().addView(panelContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setViewAdapter(ChatHeadViewAdapter<T> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    /**
     * Switches to a new instance of the given arrangement (the extras are not used) and lays the
     * heads out. Asking for the arrangement already active only lays them out again.
     */
    public void setArrangement(Class<? extends ChatHeadArrangement> arrangementClass, Bundle extras) {
        if (arrangement.getClass() != arrangementClass) {
            try {
                arrangement = arrangementClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + arrangementClass, e);
            }
        }
        update();
    }

    public ChatHeadArrangement getActiveArrangement() {
        return arrangement;
    }

    /** The heads in the order they were added (read-only). */
    public List<ChatHead<T>> getChatHeads() {
        return Collections.unmodifiableList(chatHeads);
    }

    /** The FrameLayout below the maximized row that the adapter's panels are added to. */
    public FrameLayout getPanelContainer() {
        return panelContainer;
    }

    /**
     * Adds a head for the key, behind the existing heads, and returns it; an existing head for
     * the key is returned as it is. The first head becomes the selected one. isSticky and
     * animated are accepted but have no effect.
     */
    public ChatHead<T> addChatHead(T key, boolean isSticky, boolean animated) {
        ChatHead<T> existing = findChatHeadByKey(key);
        if (existing != null) {
            return existing;
        }
        final ChatHead<T> head = new ChatHead<>(context, key);
        head.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatHeadClicked(head);
            }
        });
        chatHeads.add(head);
        container.getView().addView(head, 0);
        if (selected == null) {
            selected = head;
        }
        update();
        return head;
    }

    public ChatHead<T> findChatHeadByKey(T key) {
        for (ChatHead<T> head : chatHeads) {
            if (head.getKey().equals(key)) {
                return head;
            }
        }
        return null;
    }

    /** Puts the head on top of the stack and selects it (switching the panel if maximized). */
    public void bringToFront(ChatHead<T> chatHead) {
        if (chatHead == null || !chatHeads.contains(chatHead)) {
            return;
        }
        chatHead.bringToFront();
        selected = chatHead;
        update();
    }

    /**
     * Removes the key's head after letting the adapter remove its panel. The next front head is
     * selected; with no heads left the arrangement becomes minimized.
     */
    public boolean removeChatHead(T key, boolean userTriggered) {
        ChatHead<T> head = findChatHeadByKey(key);
        if (head == null) {
            return false;
        }
        viewAdapter.removeView(key, head, panelContainer);
        if (attached == head) {
            attached = null;
        }
        chatHeads.remove(head);
        container.getView().removeView(head);
        if (selected == head) {
            selected = frontHead();
        }
        if (chatHeads.isEmpty()) {
            setArrangement(MinimizedArrangement.class, null);
        } else {
            update();
        }
        return true;
    }

    public void removeAllChatHeads(boolean userTriggered) {
        for (ChatHead<T> head : new ArrayList<>(chatHeads)) {
            removeChatHead(head.getKey(), userTriggered);
        }
    }

    /** Sets the key's head image again from the adapter. */
    public void reloadDrawable(T key) {
        ChatHead<T> head = findChatHeadByKey(key);
        if (head != null) {
            head.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        }
    }

    private void onChatHeadClicked(ChatHead<T> head) {
        if (!(arrangement instanceof MaximizedArrangement)) {
            setArrangement(MaximizedArrangement.class, null);
        } else if (head == selected) {
            setArrangement(MinimizedArrangement.class, null);
        } else {
            bringToFront(head);
        }
    }

    /** The topmost head in drawing order, or null. */
    private ChatHead<T> frontHead() {
        FrameLayout frame = container.getView();
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            View child = frame.getChildAt(i);
            if (child instanceof ChatHead && chatHeads.contains(child)) {
                return chatHeads.get(chatHeads.indexOf(child));
            }
        }
        return null;
    }

    /** Attaches or detaches panels to match the arrangement, then lays everything out. */
    private void update() {
        boolean maximized = arrangement instanceof MaximizedArrangement && selected != null;
        ChatHead<T> wanted = maximized ? selected : null;
        if (attached != wanted) {
            if (attached != null) {
                viewAdapter.detachView(attached.getKey(), attached, panelContainer);
            }
            attached = wanted;
            if (wanted != null) {
                viewAdapter.attachView(wanted.getKey(), wanted, panelContainer);
            }
        }
        container.setFullScreen(maximized);
        arrangement.apply(this);
    }
}
