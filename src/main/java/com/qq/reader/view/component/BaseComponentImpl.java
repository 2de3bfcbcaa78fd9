/*
 * Base for components: stores two state ints and a click listener.
 */
package com.qq.reader.view.component;

public abstract class BaseComponentImpl implements IComponent {
  private int initialState = 0;
  private int currentState = 0;
  /** 点击监听器 */
  OnClickListener clickListener;
}
