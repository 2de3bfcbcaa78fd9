/*
 * Callback that receives the share type once a share finishes.
 */
package com.qq.reader.share.request;

public interface OnFinishShareListener {
    public void onFinishShare(int shareType);
}
