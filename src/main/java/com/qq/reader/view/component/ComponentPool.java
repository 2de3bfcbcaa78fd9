/*
 * Tracks a last-used time per component in a map presized to capacity.
 */
package com.qq.reader.view.component;

import java.util.HashMap;

public class ComponentPool {
  private HashMap<IComponent, Long> lastUsedTimes;
  private int capacity;

  ComponentPool(int capacity) {
    this.capacity = capacity;
    lastUsedTimes = new HashMap<>(capacity);
  }
}
