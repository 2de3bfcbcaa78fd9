package com.qq.reader.view.recyclerview;

/**
 * Adapter side of SimpleItemTouchHelperCallback; all positions are adapter positions.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemRemove(int position);
    /**
     * 当前位置的Item项是否可以侧滑
     * @param position Item位置
     * @return Item是否可以侧滑
     */
    boolean canSwipe(int position);

    /**
     * 当前位置的Item项是否可以拖动
     * @param position Item位置
     * @return Item是否可以拖动
     */
    boolean canDrag(int position);

}
