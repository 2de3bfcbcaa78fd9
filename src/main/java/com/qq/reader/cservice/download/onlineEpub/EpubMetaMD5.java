/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.cservice.download.onlineEpub;

public class EpubMetaMD5 {
}
