package com.qq.reader.component.download.sdk;

/**
 * How a module shows its downloads in the notification bar; modules without notifications give null.
 */
public interface IQRDownloadNotificationConfig {
}
