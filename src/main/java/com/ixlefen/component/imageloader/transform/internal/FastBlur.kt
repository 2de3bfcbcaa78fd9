/*
 * An empty class with an empty companion object, so FastBlur.Companion exists as a named object.
 */
package com.ixlefen.component.imageloader.transform.internal

class FastBlur {
    companion object
}
