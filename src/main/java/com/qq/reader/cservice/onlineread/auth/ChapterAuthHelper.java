package com.qq.reader.cservice.onlineread.auth;

/**
 * Checks the reading rights of an online chapter for the older reader screen, which keeps one (ReaderPageActivity.chapterAuthHelper) and calls no member of it.
 */
public class ChapterAuthHelper {
}
