/*
 * Implemented by page views that MultiTabContentAdapter.setTabData hands a data list and refresh
 * flag to.
 */
package com.qq.reader.module.feed.multitab.impl;

import java.util.List;

public interface IMultiTabView<T> {

    void refreshData(List<T> dataList, boolean isRefresh);
}
