package com.ixlefen.component.crashtracker.cache

import com.ixlefen.component.crashtracker.entity.ModuleInfo
import java.util.concurrent.CopyOnWriteArrayList

/** The modules registered with CrashTracker; read by the crash handler on any thread. */
class ModuleCache {
    internal val modeInfos: MutableList<ModuleInfo> = CopyOnWriteArrayList()
}
