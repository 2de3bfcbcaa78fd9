/*
 * Declares an interface with no methods, which BatDownloadBuyView implements.
 */
package com.qq.reader.module.batDownload.imp;

public interface ISupportKapaiCallback {
}
