/*
 * Internal interface with no members; it adds no behaviour of its own.
 */
package com.ixlefen.ting.tts.resouce

internal interface OfflineVoiceTypeExistsCheckCallback
