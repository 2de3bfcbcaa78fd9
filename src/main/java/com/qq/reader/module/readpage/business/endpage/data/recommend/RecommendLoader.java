package com.qq.reader.module.readpage.business.endpage.data.recommend;

/**
 * Loads the end page's recommended books; the older reader screen keeps one (ReaderPageActivity.recommendLoader) and calls no member of it.
 */
public class RecommendLoader {
}
