package com.qq.reader.common.dialog;

/**
 * Controls which dialog of the older reader screen shows; the screen keeps one (ReaderPageActivity.dialogController) and calls no member of it.
 */
public class DialogController {
}
