/*
 * Marker interface with no members; StateChangeTitler collects views that implement it.
 */
package com.qq.reader.widget.titler;

public interface OnGrayBgEnable {
}
