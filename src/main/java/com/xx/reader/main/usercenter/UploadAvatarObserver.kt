package com.xx.reader.main.usercenter

/**
 * Marker interface with no members.
 */
interface UploadAvatarObserver
