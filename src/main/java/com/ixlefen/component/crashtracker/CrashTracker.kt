/*
 * Registers modules for crash tracking and installs CrashHandler once per process. The first call
 * with a context runs initInternal, which reads CrashToggle, installs the handler only if enabled,
 * creates the log file under the cache directory and runs Analysis on crash logs. Each later
 * registration, while enabled, adds a ModuleInfo of package names to moduleCache, which the
 * handler reads at crash time, and reports a module_start event.
 */
package com.ixlefen.component.crashtracker

import android.content.Context
import com.ixlefen.component.crashtracker.analysis.Analysis
import com.ixlefen.component.crashtracker.cache.ModuleCache
import com.ixlefen.component.crashtracker.entity.ModuleInfo
import java.io.File
import kotlin.jvm.JvmStatic

object CrashTracker {
    @JvmStatic
    fun start(
        rootPkgClazz: List<Class<*>>, moduleName: String, context: Context?
    ) {
        registerModule(rootPkgClazz, null, moduleName, context)
    }

    @JvmStatic
    @Synchronized
    fun registerModule(
        rootPkgClazz: List<Class<*>>,
        extraPackages: List<String>?,
        moduleName: String,
        context: Context?,
    ) {
        // 传入context时先完成初始化
        context?.apply {
            initInternal(this)
        }
        // If no context has ever been passed, enabled keeps its default false, so the module is
        // not registered.
        if (!enabled) {
            // 未打开crash监控，不注册,以及不打点
            return
        }
        // 组装内部包名池
        val allRegisterClzPackageNames = mutableSetOf<String>()
        // A set collapses duplicates, e.g. two classes from one package give one name;
        // extraPackages are added as given.
        rootPkgClazz.forEach { clz ->
            allRegisterClzPackageNames.add(clz.`package`.name)
        }

        extraPackages?.forEach {
            allRegisterClzPackageNames.add(it)
        }

        val info = ModuleInfo(allRegisterClzPackageNames, moduleName)
        moduleCache.modeInfos.add(info)
        // 模块启动打点
        reportModuleStart(info)
    }

    var enabled = false

    /**
     * Only persists the switch; enabled and the handler are set once in initInternal, so a change
     * after initialisation is not picked up by this process's tracker.
     */
    @JvmStatic
    fun setCrashEnabled(context: Context?, enabled: Boolean) {
        context?.apply {
            CrashToggle.setCrashEnabled(this, enabled)
        }
    }

    /**
     * Shared with CrashHandler, which reads modeInfos when writing a crash.
     */
    val moduleCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ModuleCache()
    }

    private fun reportModuleStart(moduleInfo: ModuleInfo) {
        Reporter.reportModuleEvent(EventName.MODULE_START, moduleInfo.moduleName)
    }

    /**
     * Set in initInternal; reading it before then throws.
     */
    lateinit var crashDir: File
    private var crashHandler: CrashHandler? = null
    private var appContext: Context? = null

    /**
     * 第一步,初始化注册
     */
    private var initialized = false

    @Synchronized
    private fun initInternal(context: Context) {
        // The initialized guard plus @Synchronized makes later contexts no-ops.
        if (initialized) return
        // Handler installation comes first so crashHandler exists when the log file is created and
        // logs are analysed; when the switch is off both steps are skipped.
        initCrashHandler(context)
        initialized = true
        this.appContext = context.applicationContext
        crashDir = File("${context.cacheDir.absolutePath}/crashtracker/")
        crashHandler?.createLogFile(crashDir)
        analyzeCrashLogs() // 分析调用在创建日志文件之后
    }

    @Synchronized
    private fun analyzeCrashLogs() {
        crashHandler?.apply {
            Analysis(crashDir, logFile).analyze()
        }
    }

    private fun initCrashHandler(context: Context) {
        // 开关打开时才接管默认异常处理器
        if (CrashToggle.isCrashEnabled(context)) {
            enabled = true
            val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
            crashHandler = CrashHandler(oldHandler)
            Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        } else {
            enabled = false
        }
    }
}
