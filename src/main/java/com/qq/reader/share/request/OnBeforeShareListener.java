/*
 * Callback that receives the share type before a share runs.
 */
package com.qq.reader.share.request;

public interface OnBeforeShareListener {
    public void onBeforeShare(int shareType);
}
