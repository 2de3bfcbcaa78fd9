package com.qq.reader.module.readpage.business.tips.view;

/**
 * Shows the reading page's tips. The reader screen keeps a field of it; no member of it is called yet.
 */
public class ReadTipsController {
}
