package com.example.mylibrary.ui;

import com.facebook.rebound.SpringConfig;

/**
 * These fields are public, static and non-final, so reassigning one changes it for every user.
 * DRAGGING has zero tension, so it exerts no pull.
 */
public class SpringConfigsHolder {
  /**
   * Spring configuration used when chat head is not being dragged.
   */
  public static SpringConfig NOT_DRAGGING = SpringConfig.fromOrigamiTensionAndFriction(190, 20);

  /**
   * Spring configuration used when chat head is captured.
   */
  public static SpringConfig CAPTURING = SpringConfig.fromOrigamiTensionAndFriction(100, 10);

  /**
   * Spring configuration used when chat head is being dragged.
   */
  public static SpringConfig DRAGGING = SpringConfig.fromOrigamiTensionAndFriction(0, 1.5);
}
