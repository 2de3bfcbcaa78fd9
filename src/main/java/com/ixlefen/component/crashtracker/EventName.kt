/*
 * Holds the event name sent when a module registers for tracking.
 */
package com.ixlefen.component.crashtracker

class EventName {
    companion object {
        const val MODULE_START = "module_start"
    }
}
