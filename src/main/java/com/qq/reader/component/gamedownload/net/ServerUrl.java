/*
 * Declares no fields or methods; the class body is empty.
 */
package com.qq.reader.component.gamedownload.net;

public class ServerUrl {
}
