package com.qq.reader.module.readpage.business.addanmu;

/**
 * The reading page's handler of ad barrages (danmu): the reader screen keeps one for its lifetime. No member
 * of it is called yet.
 */
public class AdDanmuHandler {
}
