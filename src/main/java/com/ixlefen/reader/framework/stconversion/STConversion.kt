/*
 * Parameterless annotation with source retention, so it is dropped at compilation.
 */
package com.ixlefen.reader.framework.stconversion

@Retention(AnnotationRetention.SOURCE)
annotation class STConversion {
    companion object
}
