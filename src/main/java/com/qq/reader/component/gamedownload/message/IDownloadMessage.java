/*
 * Empty interface that DownloadMessage4Game implements; it declares no methods.
 */
package com.qq.reader.component.gamedownload.message;

public interface IDownloadMessage {

}
