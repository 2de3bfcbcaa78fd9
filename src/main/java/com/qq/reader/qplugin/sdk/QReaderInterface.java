/*
 * A class with no members whose only constructor is private, so outside code cannot create it.
 */
package com.qq.reader.qplugin.sdk;

public class QReaderInterface {

    private QReaderInterface() {
    }
}
