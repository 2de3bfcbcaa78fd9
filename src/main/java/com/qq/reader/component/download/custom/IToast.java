package com.qq.reader.component.download.custom;

/**
 * Toasts of the download component, supplied by the app.
 */
public interface IToast {
}
