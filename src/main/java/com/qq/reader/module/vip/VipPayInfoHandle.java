/*
 * Declares an empty class with no fields or methods.
 */
package com.qq.reader.module.vip;

public class VipPayInfoHandle {
}
