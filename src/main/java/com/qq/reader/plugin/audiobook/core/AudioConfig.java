/*
 * Holds a single mutable, process-wide audio stream type, 0 until assigned.
 */
package com.qq.reader.plugin.audiobook.core;

public final class AudioConfig {

    public static int streamType;
}
