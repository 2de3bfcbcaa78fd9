/*
 * Persists dialogTime and bottomTime as longs in the XX_PUSH_NOTIFICATION_CONFIG preferences. Each
 * read returns 0 until a value has been saved.
 */
package com.xx.reader.common

import com.ixlefen.component.kvstorage.KVStorage

object PushNotificationConfig : KVStorage() {

    object Key {
    }

    var dialogTime: Long
        get() = KVStorage.getSharedPreferences("XX_PUSH_NOTIFICATION_CONFIG").getLong("PUSH_DIALOG_TIME", 0L)
        set(value) {
            KVStorage.saveEditor(KVStorage.getEditor("XX_PUSH_NOTIFICATION_CONFIG").putLong("PUSH_DIALOG_TIME", value), false)
        }

    var bottomTime: Long
        get() = KVStorage.getSharedPreferences("XX_PUSH_NOTIFICATION_CONFIG").getLong("PUSH_BOTTOM_TIME", 0L)
        set(value) {
            KVStorage.saveEditor(KVStorage.getEditor("XX_PUSH_NOTIFICATION_CONFIG").putLong("PUSH_BOTTOM_TIME", value), false)
        }

}
