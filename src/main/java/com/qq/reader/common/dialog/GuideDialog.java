package com.qq.reader.common.dialog;

/**
 * The older reader screen's guide dialog; the screen keeps one (ReaderPageActivity.guideDialog) and calls no member of it.
 */
public class GuideDialog {
}
