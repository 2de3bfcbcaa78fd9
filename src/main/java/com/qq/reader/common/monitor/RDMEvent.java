/*
 * Holds only an empty nested FakePageId class and has no members of its own.
 */
package com.qq.reader.common.monitor;

public final class RDMEvent {
    public static final class FakePageId {

    }
}
