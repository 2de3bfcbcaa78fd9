/*
 * Maps a page class to a new timing controller. It looks up the activity registrations first, then
 * the fragment registrations, and builds the matched controller class through its no-arg
 * constructor by reflection.
 */
package com.xx.reader.pagetimereport.controller

import com.xx.reader.pagetimereport.manger.PageTimeManger
import kotlin.jvm.JvmStatic

/**
 * 用于创建时间记录器的工厂类
 */
class TimeControllerFactory {

    companion object {

        @JvmStatic
        fun createController(pageClass: Class<*>): ITimeController? {
            // 获取Activity对应的Controller
            for (key in PageTimeManger.activityControllers.keys) {
                if (key == pageClass) {
                    val controllerClass = PageTimeManger.activityControllers[key] ?: continue
                    val constructor = controllerClass.getDeclaredConstructor()
                    // This lets a private no-arg constructor be called. A class with no such
                    // constructor throws NoSuchMethodException, and one that does not implement
                    // ITimeController fails the cast with ClassCastException.
                    constructor.isAccessible = true
                    return constructor.newInstance() as ITimeController
                }
            }
            // 获取Fragment对应的Controller
            for (key in PageTimeManger.fragmentControllers.keys) {
                if (key == pageClass) {
                    val controllerClass = PageTimeManger.fragmentControllers[key] ?: continue
                    val constructor = controllerClass.getDeclaredConstructor()
                    constructor.isAccessible = true
                    return constructor.newInstance() as ITimeController
                }
            }

            // A page found in neither map gets null and has no timer.
            return null
        }

    }

}
