/*
 * Empty class that declares no members or constants.
 */
package com.qq.reader.share.request;

public class ShareClientRoutPath {
}
