/*
 * Marker type: the default strategy restores the original metrics for such objects.
 */
package com.qq.reader.common.screenadaptation.interfaces;

public interface CancelScreenAdaptation {
}
