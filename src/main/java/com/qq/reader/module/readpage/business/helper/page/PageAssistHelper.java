package com.qq.reader.module.readpage.business.helper.page;

/**
 * Helps the older reader screen with its pages; the screen keeps one (ReaderPageActivity.pageAssistHelper) and calls no member of it.
 */
public class PageAssistHelper {
}
