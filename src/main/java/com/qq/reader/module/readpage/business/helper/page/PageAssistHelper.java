package com.qq.reader.module.readpage.business.helper.page;

/**
 * Helps the reading page with its page views. The reader screen keeps a field of it; no member of it is
 * called yet.
 */
public class PageAssistHelper {
}
