/*
 * Receives one reported Action; DLoadRDMWrapper implements it and forwards to a delegate.
 */
package com.qq.reader.component.gamedownload.rdm;

/**
 * 下载相关操作的上报接口
 */

public interface DLoadRDM {

    void report(Action action);
}
