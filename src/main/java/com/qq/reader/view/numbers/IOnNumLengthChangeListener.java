package com.qq.reader.view.numbers;

/**
 * 数字长度变化监听器  包括数字位数减少和增加
 */
public interface IOnNumLengthChangeListener {

    /**
     * 数字长度变化通知函数
     *
     * @param oldLength 老的
     * @param newLength 新的
     */
    void onNumLengthChanged(int oldLength, int newLength);
}
