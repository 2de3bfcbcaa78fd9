package com.qq.reader.module.sns.reply.listener;

/**
 * getAgreeKey identifies the item; keyPos is that key's position in the list.
 */
public interface IAgreeChanged {

    /**
     * 获得喜欢明细唯一标志key
     *
     * @return key
     */
    String getAgreeKey();

    /**
     * 状态改变
     *
     * @param keyPos      点击标志key在列表中的位置
     * @param agreeStatus 点击状态
     */
    void onAgreeStateChanged(int keyPos, int agreeStatus);

    /**
     * 刷新喜欢数
     */
    void onAgreeRefresh();
}
