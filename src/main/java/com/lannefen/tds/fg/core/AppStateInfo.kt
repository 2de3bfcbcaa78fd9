package com.lannefen.tds.fg.core

/**
 * The app's foreground state as last computed: foreground while at least one activity that is not
 * ignored is started.
 */
class AppStateInfo(val isForeground: Boolean, val startedActivityCount: Int)
