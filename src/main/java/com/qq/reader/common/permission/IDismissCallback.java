package com.qq.reader.common.permission;

/**
 * Runs once the permission explanation dialog is closed, to go on with the system request.
 */
public interface IDismissCallback {
    void afterDismissCustomDialog();
}
