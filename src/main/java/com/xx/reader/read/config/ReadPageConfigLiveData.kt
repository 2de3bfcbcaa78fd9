/*
 * Merges separate reader-setting LiveData streams into one shared stream of ConfigWrapper updates.
 * Each add method registers a source; when that source emits, the value becomes a new wrapper
 * holding only that one setting plus the caller's tag, so observers check which field is non-null
 * to learn what changed. Sources deliver only while this mediator has active observers.
 */
package com.xx.reader.read.config

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class ReadPageConfigLiveData : MediatorLiveData<ConfigWrapper>() {
    fun addBrightnessSource(source: LiveData<Float>, sourceTag: String) {
        // Each call passes a new lambda, so adding the same source LiveData twice makes
        // MediatorLiveData throw; register each source once.
        addSource(source) { brightness ->
            value = ConfigWrapper(sourceTag = sourceTag, brightness = brightness)
        }
    }

    fun addKeepScreenOnSource(source: LiveData<Boolean>, sourceTag: String) {
        addSource(source) { keepScreenOn ->
            value = ConfigWrapper(sourceTag = sourceTag, keepScreenOn = keepScreenOn)
        }
    }

    fun addOneHandedModeSource(source: LiveData<Boolean>, sourceTag: String) {
        addSource(source) { isOneHandedMode ->
            value = ConfigWrapper(sourceTag = sourceTag, isOneHandedMode = isOneHandedMode)
        }
    }

    fun addPageConfigSource(source: LiveData<PageConfig>, sourceTag: String) {
        addSource(source) { pageConfig ->
            value = ConfigWrapper(sourceTag = sourceTag, pageConfig = pageConfig)
        }
    }

    fun addReaderThemeSource(source: LiveData<ReaderTheme>, sourceTag: String) {
        addSource(source) { readerTheme ->
            value = ConfigWrapper(sourceTag = sourceTag, readerTheme = readerTheme)
        }
    }

    fun addTurnByVolBtnSource(source: LiveData<Boolean>, sourceTag: String) {
        addSource(source) { turnByVolBtn ->
            value = ConfigWrapper(sourceTag = sourceTag, turnByVolBtn = turnByVolBtn)
        }
    }

    companion object {
        private var sInstance: ReadPageConfigLiveData? = null

        @MainThread
        fun getInstance(): ReadPageConfigLiveData {
            // Built on the first call and reused afterward, so every caller shares one mediator
            // and its registered sources.
            sInstance = sInstance ?: ReadPageConfigLiveData()
            return sInstance as ReadPageConfigLiveData
        }
    }
}
