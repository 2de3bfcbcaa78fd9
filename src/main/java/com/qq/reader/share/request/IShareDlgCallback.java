/*
 * Dialog lifecycle hooks whose defaults do nothing, so an implementer overrides only the ones it
 * needs.
 */
package com.qq.reader.share.request;

import com.qq.reader.statistics.data.DataSet;

public interface IShareDlgCallback {

    /**
     * dialog dismiss回调
     */
    public default void onDismiss() {
    }


    /**
     * 展示前的回调
     */
    public default void beforeShow() {
    }

    /**
     * 分享框收集使用的参数
     */
    public default void collect(DataSet bean) {
    }

}
