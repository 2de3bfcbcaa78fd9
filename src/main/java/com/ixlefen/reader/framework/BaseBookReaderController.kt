/*
 * Base for the reader's controllers, all built on one YWBookReader. The constructor registers the
 * instance as an attach listener, so presenter and engineView stay null until the reader calls
 * onPresenterAttached or onEngineViewAttached; subclasses must therefore tolerate null or go
 * through requireEngineView. Setting, style and config are read from the reader once, at
 * construction.
 */
package com.ixlefen.reader.framework

import android.os.Looper
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.constants.YWReaderConstants
import com.ixlefen.reader.framework.controller.BasePresenter
import com.ixlefen.reader.framework.setting.IReaderConfig
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.view.SuperEngineView

open class BaseBookReaderController(val bookReader: YWBookReader) : YWBookReader.AttachListener {

    init {
        bookReader.addAttachListener(this)
    }

    var presenter: BasePresenter? = null
        private set

    var engineView: SuperEngineView? = null
        private set

    var readerSetting: ReaderSetting = bookReader.readerSetting
        private set

    var readerStyle: ReaderStyle = bookReader.readerStyle
        private set

    private var readerConfig: IReaderConfig = bookReader.readerConfig

    override fun onPresenterAttached(presenter: BasePresenter) {
        this.presenter = presenter
    }

    override fun onEngineViewAttached(engineView: SuperEngineView) {
        this.engineView = engineView
    }

    companion object {
        @JvmStatic
        fun assertMainThread() {
            // Checks only when debugEnabled is set; with it off the call never throws, whatever
            // the thread.
            if (YWReaderConstants.debugEnabled && Thread.currentThread() != Looper.getMainLooper().thread) {
                throw IllegalThreadStateException("need call on main thread")
            }
        }
    }

    protected fun requireEngineView(): SuperEngineView {
        // Throws when no engine view has been attached yet.
        return engineView ?: throw RuntimeException("attachEngineView first")
    }
}
