package com.qq.reader.view.event;

/**
 * Callbacks reporting whether a praise or collect action on an idea succeeded.
 */
public interface OnIdeaMenuListener {
    /**
     * 点赞
     * param boolean 是否点赞成功
     */
    void onIdeaPraiseChanged(boolean b);

    /**
     * 收藏
     * param boolean 是否收藏成功
     */
    void onIdeaShareChanged(boolean b);
}
