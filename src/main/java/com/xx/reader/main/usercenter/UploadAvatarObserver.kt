package com.xx.reader.main.usercenter

/**
 * Told when an avatar upload has ended.
 */
interface UploadAvatarObserver {
    fun uploadAvatarEnd()
}
