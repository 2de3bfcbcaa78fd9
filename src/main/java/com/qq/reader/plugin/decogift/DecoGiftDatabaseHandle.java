/*
 * Defines a handle class that keeps no fields or state.
 */
package com.qq.reader.plugin.decogift;

public class DecoGiftDatabaseHandle {
    public DecoGiftDatabaseHandle() {
        getClass().getSimpleName();
    }
}
