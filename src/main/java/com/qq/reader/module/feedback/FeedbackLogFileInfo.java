/*
 * Holds one feedback log file's size, date and name; toString shows only the date.
 */
package com.qq.reader.module.feedback;

public class FeedbackLogFileInfo {

    public long fileSize;
    public String date;
    public String fileName;

    @Override
    public String toString() {
        return "date :" + date;
    }

}
