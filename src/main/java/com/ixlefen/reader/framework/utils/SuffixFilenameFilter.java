/*
 * Accepts names whose lower-cased form ends with suffix. suffix must be set first, and an
 * upper-case suffix never matches.
 */
package com.ixlefen.reader.framework.utils;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilenameFilter implements FilenameFilter {
    String suffix;

    @Override
    public boolean accept(File dir, String name) {
        return (name != null) && name.toLowerCase().endsWith(suffix);
    }
}
