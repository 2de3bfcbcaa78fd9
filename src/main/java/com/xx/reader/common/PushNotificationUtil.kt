/*
 * Decides whether the native push prompt may appear, using the last show times stored in
 * PushNotificationConfig and a minimum gap counted in whole days.
 */
package com.xx.reader.common

import java.text.SimpleDateFormat
import java.util.Date

object PushNotificationUtil {
    /**
     * 是否显示原生推送弹窗
     */
    @JvmStatic
    fun canShowPush(type:Int):Boolean{
       val  simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss") //设置日期格式
       val currDate =  simpleDateFormat.format(Date(System.currentTimeMillis()));
        var lastShowDate:Date? = null
        var internalDate:Int = 0
        val pushConfig = PushNotificationConfig
        // Type 0 prefers bottomTime with a 1-day gap and falls back to dialogTime with a 30-day
        // gap; any other type checks only dialogTime.
        if(type == 0){
            if(pushConfig.bottomTime != 0L){
                lastShowDate = Date(pushConfig.bottomTime)
                internalDate = 1
            }else if(pushConfig.dialogTime != 0L){
                lastShowDate = Date(pushConfig.dialogTime)
                internalDate =30
            }
        }else{
            if(pushConfig.dialogTime != 0L){
                lastShowDate = Date(pushConfig.dialogTime)
                internalDate =30
            }
        }

        if(lastShowDate == null){
            return true
        }
        val lastDate =  simpleDateFormat.format(lastShowDate);
        val date1 =  simpleDateFormat.parse(currDate);
        val date2 =  simpleDateFormat.parse(lastDate);
        // Both times pass through the seconds-precision format, and integer division floors to
        // whole days, so 47 hours gives 1, which fails the 1-day gap because days must exceed
        // internalDate.
        val days = (date1.time - date2.time) / (1000 * 60 * 60 * 24)
        return days > internalDate


    }
}
