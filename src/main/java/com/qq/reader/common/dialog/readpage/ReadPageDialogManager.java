package com.qq.reader.common.dialog.readpage;

/**
 * Manages the older reader screen's dialogs; the screen keeps one (ReaderPageActivity.dialogManager) and calls no member of it.
 */
public class ReadPageDialogManager {
}
