/*
 * Contract for a content rule that can also show its own warning.
 */
package com.qq.reader.utils.comment;

public interface IChecker {
    public boolean check(String content, boolean showToast);
}
