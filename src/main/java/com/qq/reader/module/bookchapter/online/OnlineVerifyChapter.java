package com.qq.reader.module.bookchapter.online;

/**
 * A chapter of a limited-free book whose read permission is verified, as OnlineNoPayBook collects them.
 */
public class OnlineVerifyChapter {
}
