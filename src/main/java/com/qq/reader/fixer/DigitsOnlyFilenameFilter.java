/*
 * Accepts only file names made up wholly of digits, as judged by TextUtils.isDigitsOnly.
 */
package com.qq.reader.fixer;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class DigitsOnlyFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String s) {
        return TextUtils.isDigitsOnly(s);
    }
}
