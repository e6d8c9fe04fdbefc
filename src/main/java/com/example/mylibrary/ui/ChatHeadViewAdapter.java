package com.example.mylibrary.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Supplies the views and drawables shown for chat heads.
 */
public interface ChatHeadViewAdapter<T> {


  /**
   * Called to create a view to be displayed as chat head.
   * @param key Key of the view
   * @param chatHead chat head
   * @param container Chat head container.
   */
  View attachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup container);


  /**
   * Called when the view is detached from the chat head.
   * @param key Key of the view
   * @param chatHead chat head
   * @param container Chat head container.
   */
  void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup container);

  /**
   * Called when the view is removed.
   * @param key Key of the view
   * @param chatHead chat head
   * @param container Chat head container.
   */
  void removeView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup container);

  /**
   * Returns {@link Drawable} representing chat head.
   * @param key Key of the view
   * @return Chat head drawable.
   */
  Drawable getChatHeadDrawable(T key);


}
