/*
 * Root component that owns child components and a pool; the constructor takes slot ids from the
 * subclass and sizes the pool from getPoolSize.
 */
package com.qq.reader.view.component;

import java.util.ArrayList;

public abstract class BaseRootComponent extends BaseComponentImpl {
  private int slotIndex = 0;
  private int[] slotIds;
  private ArrayList<IComponent> children;
  /** 控件池 */
  private ComponentPool pool;

  protected BaseRootComponent() {
    slotIndex = 0;
    // Called from the constructor, so overrides must not read subclass instance fields.
    slotIds = getSlotIds();
    children = new ArrayList<>();
    pool = new ComponentPool(getPoolSize());
  }

  /**
   * 获取池子的大小
   */
  protected int getPoolSize() {
    return 10;
  }

  protected abstract int[] getSlotIds();

  public interface OnChildClickListener {
    /**
     * 子元素被点击
     *
     * @param childId 子元素下标
     */
    void onChildClick(int childId);
  }
}
