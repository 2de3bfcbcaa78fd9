/*
 * Builds a page benchmark report from the exception a server page holds: HTTP errors carry their
 * status code, unknown-host failures get code 10003, and anything else, including no exception,
 * records the page's business error code. A null page gives an empty report.
 */
package com.qq.reader.utils;

import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.ixlefen.networking.http.HttpResponseException;
import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;

import java.net.UnknownHostException;

public class QRPageBenchmarkUtil {

    public static YWPageBenchmarkReportModel buildReportModel(NativeBaseServerPage nativeBaseServerPage) {
        YWPageBenchmarkReportModel reportModel = new YWPageBenchmarkReportModel();
        if (nativeBaseServerPage == null) {
            return reportModel;
        }
        Exception e = nativeBaseServerPage.I();
        if (e instanceof HttpResponseException) {
            reportModel.setHttpErrorCode(((HttpResponseException)e).getStateCode());
            reportModel.setErrorMessage(e.getMessage());
        } else if (e instanceof UnknownHostException) {
            reportModel.setHttpErrorCode(10003);
            reportModel.setErrorMessage(e.getMessage());
        } else {
            reportModel.setBusinessErrorCode(nativeBaseServerPage.D());
        }
        return reportModel;
    }
}
