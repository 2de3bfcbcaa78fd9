package com.qq.reader.module.readpage.business.tips.view;

/**
 * Shows the reading tips of the older reader screen, which keeps one (ReaderPageActivity.readTipsController) and calls no member of it.
 */
public class ReadTipsController {
}
