package com.qq.reader.component.offlinewebview.async.verify;

/**
 * Cache check of offline packages, supplied by the app through Configuration.
 */
public interface IVerifyHandler {
}
