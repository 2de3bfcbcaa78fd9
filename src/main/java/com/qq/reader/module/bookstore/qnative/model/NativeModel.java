/*
 * Abstract base class that declares no members for subclasses.
 */
package com.qq.reader.module.bookstore.qnative.model;

public abstract class NativeModel {
}
