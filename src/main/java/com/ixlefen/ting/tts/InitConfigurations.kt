/*
 * Gathers what the TTS module needs at startup into one read-only object: the application context,
 * the book being read, replaceable helpers (chapters, online files, logging, play and focus
 * interception, settings, listeners, notifications, abnormal-exit detection), platform strings and
 * the panel height. The nested Builder holds a mutable copy of each value, already filled with a
 * default implementation. Callers chain with* calls, each of which replaces one value and returns
 * the same builder, and then call build. build passes the builder to the constructor, which reads
 * every field once, so later reassignments on the builder do not reach an object already built.
 */
package com.ixlefen.ting.tts

import android.content.Context
import com.ixlefen.reader.engine.common.IFileProcessor
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.manager.impl.DefaultChapterManager
import com.ixlefen.reader.framework.manager.impl.DefaultFileProcessor
import com.ixlefen.reader.framework.manager.impl.DefaultOnlineFileProvider
import com.ixlefen.reader.framework.utils.DPUtil
import com.ixlefen.reader.framework.utils.log.DefaultLog
import com.ixlefen.reader.framework.utils.log.ILog
import com.ixlefen.ting.tts.content.DefaultContentProgressListener
import com.ixlefen.ting.tts.content.IContentProgressListener
import com.ixlefen.ting.tts.helper.DefTtsLoseFocusInterceptor
import com.ixlefen.ting.tts.helper.DefaultTtsPlayInterceptor
import com.ixlefen.ting.tts.helper.ITtsLoseFocusInterceptor
import com.ixlefen.ting.tts.helper.ITtsPlayInterceptor
import com.ixlefen.ting.tts.keepalive.INotificationProvider
import com.ixlefen.ting.tts.play.DefaultPlaySettingsChangeListener
import com.ixlefen.ting.tts.play.DefaultPlayStateChangeListener
import com.ixlefen.ting.tts.play.IOnPlaySettingsChangeListener
import com.ixlefen.ting.tts.play.IPlayStateChangeListener
import com.ixlefen.ting.tts.setting.DefaultSettingProvider
import com.ixlefen.ting.tts.setting.ISettingProvider
import com.ixlefen.ting.tts.voice.DefaultVoiceListChangeListener
import com.ixlefen.ting.tts.voice.VoiceListChangeListener

/**
 * TTS通用配置项
 *
 */
class InitConfigurations constructor(builder: Builder) {

    /**
     * The application context is kept instead of the caller's context, so a configuration that
     * lives as long as the TTS session does not keep an Activity alive.
     */
    val context: Context = builder.context.applicationContext
    val bookInfo: YWReadBookInfo = builder.bookInfo

    val chapterManager: IChapterManager = builder.chapterManager
    val loseFocusInterceptor: ITtsLoseFocusInterceptor = builder.loseFocusInterceptor
    val playInterceptor: ITtsPlayInterceptor = builder.playInterceptor

    val onlineFileProvider: IOnlineFileProvider = builder.onlineFileProvider
    val fileProcessor: IFileProcessor = builder.fileProcessor
    val logger: ILog = builder.logger
    /**
     * Read through isEnableDebug because the builder's flag is private and has no setter, so this
     * takes whatever value that getter returns.
     */
    val enableDebug: Boolean = builder.isEnableDebug()
    val contentProgressListener: IContentProgressListener = builder.contentProgressListener
    val playStateChangeListener: IPlayStateChangeListener = builder.playStateChangeListener
    val playSettingsChangeListener: IOnPlaySettingsChangeListener = builder.playSettingsChangeListener
    val voiceListChangeListener: VoiceListChangeListener = builder.voiceListChangeListener
    val settingProvider: ISettingProvider = builder.settingProvider
    /**
     * Stays null unless withNotificationProvider was called, so every consumer must handle the
     * null case.
     */
    val notificationProvider: INotificationProvider? = builder.notificationProvider
    /**
     * Null unless withAbnormalDetector was called; code using it has to check for null first.
     */
    val abnormalDetector: TTSAbnormalDetector? = builder.abnormalDetector

    /**
     * The platform strings are copied exactly as given, with no check or trimming; each holds the
     * last value set through its with* method, or the builder's initial value.
     */
    val clientVersion: String = builder.clientVersion
    val qimei: String = builder.qimei
    val appId: String = builder.appId
    val hashKey: String = builder.hashKey
    val areaId: String = builder.areaId
    val ywKey: String = builder.ywKey
    val ywGuid: String = builder.ywGuid

    /**
     * Pixels, not dp, which is the same unit as the builder's default and as withPanelHeight
     * expects.
     */
    val panelHeight: Int = builder.panelHeight

    /**
     * Only context and bookInfo are required. Every other field has a default. Calling the same
     * with* method twice keeps the last value.
     */
    open class Builder constructor(internal val context: Context, internal val bookInfo: YWReadBookInfo) {
        /**
         * Each default object is created once, when the builder is created, and every
         * configuration built from this builder shares it.
         */
        internal var chapterManager: IChapterManager = DefaultChapterManager()
        internal var notificationProvider:INotificationProvider? = null

        internal var onlineFileProvider: IOnlineFileProvider = DefaultOnlineFileProvider()
        internal var fileProcessor: IFileProcessor = DefaultFileProcessor()
        internal var logger: ILog = DefaultLog()
        internal var abnormalDetector:TTSAbnormalDetector? = null
        /**
         * Private with only a getter, so nothing on the builder can change it after construction.
         */
        private var enableDebug = false

        internal var loseFocusInterceptor: ITtsLoseFocusInterceptor = DefTtsLoseFocusInterceptor()
        internal var playInterceptor: ITtsPlayInterceptor = DefaultTtsPlayInterceptor()
        internal var settingProvider: ISettingProvider = DefaultSettingProvider()
        internal var playStateChangeListener: IPlayStateChangeListener = DefaultPlayStateChangeListener()
        internal var playSettingsChangeListener: IOnPlaySettingsChangeListener = DefaultPlaySettingsChangeListener()
        internal var voiceListChangeListener: VoiceListChangeListener = DefaultVoiceListChangeListener()
        internal var contentProgressListener: IContentProgressListener = DefaultContentProgressListener()

        // 平台侧提供的初始化参数
        internal var appId: String = ""
        internal var areaId: String = ""
        internal var ywKey: String = ""
        internal var ywGuid: String = ""
        internal var hashKey: String = ""
        internal var clientVersion: String = ""
        internal var qimei: String = ""

        /**
         * Converts 200 dp to pixels when the builder is created, so the default depends on the
         * display density that DPUtil uses.
         */
        internal var panelHeight: Int = DPUtil.dip2px(200f)

        /**
         * Takes a non-null provider, so once set the field cannot be reset to null through the
         * builder.
         */
        fun withNotificationProvider(notificationProvider: INotificationProvider): Builder {
            this.notificationProvider = notificationProvider
            return this
        }

        /**
         * Like the notification provider, this moves the detector from null to a fixed value and
         * has no way back to null.
         */
        fun withAbnormalDetector(detector: TTSAbnormalDetector): Builder {
            this.abnormalDetector = detector
            return this
        }

        fun withChapterManager(chapterManager: IChapterManager): Builder {
            this.chapterManager = chapterManager
            return this
        }

        fun withAppId(appId: String): Builder {
            this.appId = appId
            return this
        }

        fun withAreaId(areaId: String): Builder {
            this.areaId = areaId
            return this
        }

        fun withHashKey(hashKey: String): Builder {
            this.hashKey = hashKey
            return this
        }

        fun withYwKey(ywKey: String): Builder {
            this.ywKey = ywKey
            return this
        }

        fun withYwGuid(ywGuid: String): Builder {
            this.ywGuid = ywGuid
            return this
        }

        fun withQimei(qimei: String): Builder {
            this.qimei = qimei
            return this
        }

        fun withClientVersion(clientVersion: String): Builder {
            this.clientVersion = clientVersion
            return this
        }

        fun withOnlineFileProvider(onlineFileProvider: IOnlineFileProvider): Builder {
            this.onlineFileProvider = onlineFileProvider
            return this
        }

        fun withLogger(logImpl: ILog): Builder {
            this.logger = logImpl
            return this
        }

        fun isEnableDebug(): Boolean {
            return this.enableDebug
        }

        fun withPlaySettingsChangeListener(playSettingsChangeListener: IOnPlaySettingsChangeListener): Builder {
            this.playSettingsChangeListener = playSettingsChangeListener
            return this
        }

        fun withPlayStateChangeListener(playStateChangeListener: IPlayStateChangeListener): Builder {
            this.playStateChangeListener = playStateChangeListener
            return this
        }

        fun withContentProgressListener(contentProgressListener: IContentProgressListener): Builder {
            this.contentProgressListener = contentProgressListener
            return this
        }

        /**
         * No range check, so a zero or negative height goes into the configuration unchanged.
         */
        fun withPanelHeight(panelHeight: Int): Builder {
            this.panelHeight = panelHeight
            return this
        }

        fun withSettingProvider(settingProvider: ISettingProvider): Builder {
            this.settingProvider = settingProvider
            return this
        }

        fun withPlayInterceptor(ttsPlayInterceptor: ITtsPlayInterceptor): Builder {
            this.playInterceptor = ttsPlayInterceptor
            return this
        }

        fun withVoiceListChangeListener(voiceListChangeListener: VoiceListChangeListener): Builder {
            this.voiceListChangeListener = voiceListChangeListener
            return this
        }

        /**
         * Each call creates a new InitConfigurations, and all of them share the builder's current
         * helper and listener instances.
         */
        fun build() = InitConfigurations(this)
    }

}
