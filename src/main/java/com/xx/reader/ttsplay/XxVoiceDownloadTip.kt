/*
 * A text-only tip row in the voice download list; it is always a tip, with item type 0.
 */
package com.xx.reader.ttsplay

class XxVoiceDownloadTip(val tip: String) : XxVoiceDownloadBase() {
    override fun isTip() = true

    override fun getItemType() = 0
}
