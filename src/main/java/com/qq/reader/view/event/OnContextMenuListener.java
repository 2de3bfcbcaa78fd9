package com.qq.reader.view.event;

/**
 * Returning true means the click is intercepted.
 */
public interface OnContextMenuListener {
    /**
     * @param position menuitem 位置
     * @return boolean是否拦截
     */
    boolean onMenuItemClick(int position);
}
