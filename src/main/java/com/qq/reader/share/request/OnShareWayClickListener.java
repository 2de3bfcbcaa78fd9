/*
 * Callback given the chosen share way as a string.
 */
package com.qq.reader.share.request;

/**
 * 分享方式点击回调
 */
public interface OnShareWayClickListener {

    public void onShareWayClick(String ways);
}
