/*
 * Declares an internal singleton object that has no members.
 */
package com.ixlefen.component.imageloader.constant

internal object YWImageConstant
