package com.qq.reader.common.dialog.readpage;

/**
 * A dialog of the older reader screen waiting to be shown; the screen keeps one (ReaderPageActivity.pendingDialog) and calls no member of it.
 */
public class ReadPageDialog {
}
