/*
 * Provides a BaseAnimation whose no-argument constructor passes a starting alpha of 0 to the float
 * constructor.
 */
package com.qq.reader.module.bookchapter.diradapter.animation;

public class AlphaInAnimation implements BaseAnimation {

  private static final float DEFAULT_ALPHA_FROM = 0F;

  public AlphaInAnimation() {
    this(DEFAULT_ALPHA_FROM);
  }

  public AlphaInAnimation(float from) {
  }
}
