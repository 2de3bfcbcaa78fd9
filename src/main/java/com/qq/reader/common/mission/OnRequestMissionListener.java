package com.qq.reader.common.mission;

/**
 * Marker interface with no methods, so implementers supply nothing.
 */
public interface OnRequestMissionListener {
}
