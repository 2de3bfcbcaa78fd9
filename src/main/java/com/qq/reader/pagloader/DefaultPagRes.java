/*
 * Holds the drawable used as the default image for PAG loading and a readiness flag, both fixed
 * when an instance is made.
 */
package com.qq.reader.pagloader;

import com.xx.pay.R;

/**
 * 默认封面以及资源设置管理
 */
public class DefaultPagRes {

    /**
     * 默认图片资源
     */
    private int defaultImageRes = R.drawable.default_img_src;

    /**
     * 是否就绪
     */
    private boolean ready;

    /**
     * 占位图片资源
     */
    private int placeholderRes = R.drawable.default_img_src;

    public int getDefaultImageRes() {
        return defaultImageRes;
    }

    public boolean isReady() {
        return ready;
    }
}
