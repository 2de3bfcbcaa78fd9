package com.ixlefen.reader.framework.anno;

/** Region of the page a tap falls into. */
public enum ClickRegionType {
    PREVIOUS, NEXT, CENTER, SENSELESS
}
