/*
 * An empty public class that declares no members at all.
 */
package com.qq.reader.common.config;

public class CommonNativeAction {

}
