package com.ixlefen.reader.framework.anno;

/** Direction of a page turn. */
public enum TurnPageType {
    IDLE, NEXT, PREVIOUS
}
