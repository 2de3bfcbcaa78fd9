/*
 * Timer contract: onStart begins timing with optional arguments, and onStop ends it.
 */
package com.xx.reader.pagetimereport.controller

import android.os.Bundle

/**
 * 用于处理页面阅读时间的统计控制器
 */
interface ITimeController {

    fun onStart(arguments: Bundle?)

    fun onStop()
}
