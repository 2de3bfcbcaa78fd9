/*
 * A singleton shell holding a lazy private instance and a save interval of 30 × 1000 = 30,000 ms.
 */
package com.xx.reader.ttsplay

class XxTtsSaveProgressUtil private constructor() {
    companion object {
        private val instance = lazy {
            XxTtsSaveProgressUtil()
        }

        private val saveIntervalMs = 30 * 1000
    }
}
