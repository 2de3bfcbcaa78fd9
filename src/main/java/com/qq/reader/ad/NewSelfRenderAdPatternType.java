/*
 * A public class that declares no members.
 */
package com.qq.reader.ad;

public class NewSelfRenderAdPatternType {
}
