/*
 * Holds the details of one exception report in package-visible fields; toString joins every field
 * into one line, with the time shown through formatTime.
 */
package com.qq.reader.common.exception;

import android.text.format.DateFormat;

public class ReaderException {
    // 异常的信息
    String message = "";
    // 异常的类型
    String type = "";
    // 异常发生的时间
    long time = 0;
    // 用户id
    String uid = "";
    // 所进行的访问的Url
    String url = "";
    // 文件下载url
    String downloadUrl = "";

    /**
     * @return 格式化的时间
     */
    public String formatTime() {
        // kk gives hours 1 to 24, so midnight prints as 24, and the date parts are separated by
        // colons.
        return DateFormat.format("yyyy:MM:dd kk:mm:ss", time).toString();
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("mException = " + message);
        sb.append(" , mType = " + type);
        sb.append(" , mTime = " + formatTime());
        sb.append(" , mUid = " + uid);
        sb.append(" , mUrl = " + url);
        sb.append(" , mDownloadUrl = " + downloadUrl);
        return sb.toString();
    }
}
