/*
 * Keeps one process-wide image-loading Config in a volatile field, read by YWGlideAppModule when
 * Glide initializes. setConfig swaps the whole object and, when a logger is set, logs the fields
 * that differ. The Builder, reached through toBuilder, copies a Config, lets fields be changed,
 * and build produces a new Config that can be passed to setConfig.
 */
package com.ixlefen.component.imageloader

import android.content.Context

import com.bumptech.glide.module.LibraryGlideModule

import java.util.concurrent.Executor

object YWImageComponent {

    /**
     * The first three fields are val, but the rest are var, so changing them on the live instance
     * alters config in place without going through setConfig or its logging. The default disk size
     * is 250 MiB (262,144,000 bytes), and an empty diskCachePath selects Glide's
     * external-preferred cache.
     */
    data class Config(
        val diskCachePath: String = "",
        val diskCacheSize: Int = (250 * 1024 * 1024),
        val memoryCacheSize: Int = 0,

        var decodeFormat: DecodeFormat = DecodeFormat.PREFER_ARGB_8888,

        var context: Context? = null,
        var executor: Executor? = null,

        var libraryGlideModules: List<LibraryGlideModule>? = null,
        var reportRepeatLoad: Boolean = false,
        var analysisImgLoad: Boolean = false
    ) {
        fun toBuilder(): Builder {
            return Builder(this)
        }


        /**
         * init copies every field from the given config, including reportRepeatLoad and
         * analysisImgLoad.
         */
        class Builder(config: Config) {
            /**
             * These defaults are always overwritten by init.
             */
            private var reportRepeatLoad: Boolean = false
            private var analysisImgLoad: Boolean = false
            private var diskCachePath: String = ""
            private var diskCacheSize: Int = (250 * 1024 * 1024)
            private var memoryCacheSize: Int = 0
            private var decodeFormat: DecodeFormat = DecodeFormat.PREFER_ARGB_8888
            private var context: Context? = null
            private var executor: Executor? = null
            private var libraryGlideModules: List<LibraryGlideModule>? = null

            init {
                diskCachePath = config.diskCachePath
                diskCacheSize = config.diskCacheSize
                memoryCacheSize = config.memoryCacheSize
                decodeFormat = config.decodeFormat
                context = config.context
                executor = config.executor
                libraryGlideModules = config.libraryGlideModules
                reportRepeatLoad = config.reportRepeatLoad
                analysisImgLoad = config.analysisImgLoad
            }

            fun setReportRepeatLoad(reportRepeatLoad: Boolean): Builder {
                this.reportRepeatLoad = reportRepeatLoad
                return this
            }

            fun setAnalysisImgLoad(analysisImgLoad: Boolean): Builder {
                this.analysisImgLoad = analysisImgLoad
                return this
            }

            fun setDiskCachePath(diskCachePath: String): Builder {
                this.diskCachePath = diskCachePath
                return this
            }

            fun setDiskCacheSize(diskCacheSize: Int): Builder {
                this.diskCacheSize = diskCacheSize
                return this
            }

            fun setMemoryCacheSize(memoryCacheSize: Int): Builder {
                this.memoryCacheSize = memoryCacheSize
                return this
            }

            fun setDecodeFormat(decodeFormat: DecodeFormat): Builder {
                this.decodeFormat = decodeFormat
                return this
            }

            fun setContext(context: Context): Builder {
                this.context = context
                return this
            }

            fun setExecutor(executor: Executor): Builder {
                this.executor = executor
                return this
            }

            fun setLibraryGlideModules(libraryGlideModules: List<LibraryGlideModule>): Builder {
                this.libraryGlideModules = libraryGlideModules
                return this
            }

            /**
             * All nine Config constructor parameters are passed, so the result holds only this
             * builder's values.
             */
            fun build(): Config {
                // Copies the component's current config, not the one this builder was created from
                return config.copy(
                    diskCachePath = diskCachePath,
                    diskCacheSize = diskCacheSize,
                    memoryCacheSize = memoryCacheSize,
                    decodeFormat = decodeFormat,
                    context = context,
                    executor = executor,
                    libraryGlideModules = libraryGlideModules,
                    reportRepeatLoad = reportRepeatLoad,
                    analysisImgLoad = analysisImgLoad
                )
            }
        }
    }

    /**
     * Being volatile, a Config swapped in by setConfig is seen by reads on other threads.
     */
    @Volatile
    private var currentConfig: Config = Config()

    @JvmStatic
    val config: Config
        get() = currentConfig

    /**
     * Glide-related fields only take effect if this runs before Glide initializes.
     */
    @JvmStatic
    fun setConfig(newConfig: Config) {
        val oldConfig = currentConfig
        currentConfig = newConfig
        logConfigChanges(oldConfig, newConfig)
    }

    /**
     * Uses reflection over Config's private backing fields, hence isAccessible, and compares each
     * pair with equals. For example, changing only memoryCacheSize from 0 to 67108864 logs
     * "Config(memoryCacheSize=67108864)".
     */
    private fun logConfigChanges(oldConfig: Config, newConfig: Config) {
        val logger = YWImageLog.logger
        if (logger != null) {
            val changedFields = mutableListOf<String>()
            for (field in Config::class.java.declaredFields) {
                field.isAccessible = true
                val oldValue = field.get(oldConfig)
                val newValue = field.get(newConfig)
                if (oldValue != newValue) {
                    changedFields.add("${field.name}=${newValue}")
                }
            }
            // An empty change list prints "Config(no changes)".
            logger.d("Updated YWImageComponent.config: Config(${changedFields.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "no changes"})")
        }
    }
}
