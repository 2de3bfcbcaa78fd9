/*
 * Singleton built on KVStorage that carries an enabled flag, which starts false.
 */
package com.xx.reader.common

import com.ixlefen.component.kvstorage.KVStorage

object CommConfig: KVStorage() {
    var enabled: Boolean = false


}
