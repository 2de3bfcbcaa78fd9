package com.ixlefen.pagebenchmark.callback;

import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;
import com.ixlefen.pagebenchmark.status.YWPageBenchmarkReportType;

/**
 * 页面打点数据上报回调接口，所有的打点数据都在该接口中统一实现
 */
public interface OnReportCallback {
    /**
     * 上报事件
     * @param pageName 当前页面标识
     * @param reportType 当前的上报类型
     * @param reportModel 当前的上报数据模型
     */
    void onReport(String pageName, YWPageBenchmarkReportType reportType, YWPageBenchmarkReportModel reportModel);
}
