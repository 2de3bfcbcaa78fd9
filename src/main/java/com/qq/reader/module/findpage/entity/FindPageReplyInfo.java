/*
 * Declares a type with no fields or methods of its own.
 */
package com.qq.reader.module.findpage.entity;

public class FindPageReplyInfo {
}
