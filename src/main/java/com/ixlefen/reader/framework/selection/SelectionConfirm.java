/*
 * Plain holder of a start and end index pair, with no range checks.
 */
package com.ixlefen.reader.framework.selection;

/**
 * 选区确认
 *
 */
public class SelectionConfirm {
    public int startIndex;
    public int endIndex;
}
