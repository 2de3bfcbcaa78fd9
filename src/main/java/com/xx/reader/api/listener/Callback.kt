/*
 * Defines a generic single-method callback whose one argument may be null.
 */
package com.xx.reader.api.listener

interface Callback<T> {
    fun invoke(arg: T?)
}
