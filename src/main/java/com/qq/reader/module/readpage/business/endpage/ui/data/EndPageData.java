package com.qq.reader.module.readpage.business.endpage.ui.data;

/**
 * The data the end page's views show. The reader screen keeps a field of it; no member of it is called yet.
 */
public class EndPageData {
}
