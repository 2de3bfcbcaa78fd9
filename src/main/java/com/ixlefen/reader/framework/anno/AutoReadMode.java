package com.ixlefen.reader.framework.anno;

/** Auto-read modes: none, scrolling lines, or page overlap. */
public enum AutoReadMode {
    NONE, SCROLL, OVERLAP
}
