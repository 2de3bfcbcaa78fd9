/*
 * Component contract declaring only a nested click callback interface.
 */
package com.qq.reader.view.component;

public interface IComponent {
  /**
   * 点击回调接口
   */
  interface OnClickListener {
    /**
     * 被点击回调
     */
    void onComponentClick(IComponent item);
  }
}
