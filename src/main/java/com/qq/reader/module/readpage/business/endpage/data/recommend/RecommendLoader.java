package com.qq.reader.module.readpage.business.endpage.data.recommend;

/**
 * Loads the books the end page recommends. The reader screen keeps a field of it; no member of it is called
 * yet.
 */
public class RecommendLoader {
}
