package com.example.mylibrary.ui;

import java.io.Serializable;

/**
 * Callbacks for chat head addition, removal, animation and arrangement changes. The animation
 * methods declare their own T, which hides the interface's T.
 */
public interface ChatHeadListener<T> {

  /**
   * Called when a chat head is removed.
   * @param affectedView key of the removed chat head.
   * @param moveToBin flag passed along with the removal.
   */
  void onChatHeadRemoved(T affectedView, boolean moveToBin);

  /**
   * Called when a chat head is added.
   * @param affectedView key of the added chat head.
   */
  void onChatHeadAdded(T affectedView);

  /**
   * Called when a chat head animation ends.
   * @param chatHead the animated chat head.
   */
  <T extends Serializable> void onChatHeadAnimateEnd(ChatHead<T> chatHead);

  /**
   * Called when a chat head animation starts.
   * @param chatHead the animated chat head.
   */
  <T extends Serializable> void onChatHeadAnimateStart(ChatHead chatHead);

  /**
   * Called when chat arrangement is changed.
   * @param oldOne Old arrangement
   * @param newOne New arrangement
   */
  void onChatHeadArrangementChanged(ChatHeadArrangement oldOne, ChatHeadArrangement newOne);
}
