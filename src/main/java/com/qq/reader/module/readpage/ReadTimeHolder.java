package com.qq.reader.module.readpage;

/**
 * Holds the reading time gathered per chapter until it is uploaded: the reader's upload of reading time
 * sends it as "chapterReadTimeInfo".
 */
public interface ReadTimeHolder {

    /** The chapters read and their times since the last upload (JSON), or empty when there is none. */
    String getChapterReadTimeInfo();
}
