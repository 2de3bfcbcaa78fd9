/*
 * Display strategy that allows display in every case, since shouldDisplay always returns true.
 */
package com.xx.reader.worldnews;

public class DefaultDisplayStrategy implements DisplayStrategy {
    @Override
    public boolean shouldDisplay() {
        // 无论何时都展示
        return true;
    }
}
