/*
 * Reports whether younger mode is on; while it is, resuming an activity records it but starts no
 * dispatch.
 */
package com.xx.reader.worldnews;

public interface YoungerModeListener {
    boolean isYoungerMode();
}
