/*
 * Empty interface that declares no methods for implementers.
 */
package com.qq.reader.module.bookchapter.diradapter.animation;

public interface BaseAnimation
{
}
