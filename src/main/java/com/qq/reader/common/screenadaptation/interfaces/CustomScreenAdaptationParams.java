/*
 * Supplies a design width; only positive values are applied, and only temporarily.
 */
package com.qq.reader.common.screenadaptation.interfaces;

public interface CustomScreenAdaptationParams {
    int getDesignWidth();
}
