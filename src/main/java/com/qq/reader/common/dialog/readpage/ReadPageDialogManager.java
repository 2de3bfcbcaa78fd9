package com.qq.reader.common.dialog.readpage;

/**
 * Manager of the dialogs of the reading page; the page keeps a field of it and calls nothing on
 * it yet.
 */
public final class ReadPageDialogManager {
}
