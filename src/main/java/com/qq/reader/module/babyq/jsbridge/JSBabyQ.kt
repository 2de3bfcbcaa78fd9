/*
 * JavaScript bridge handler that lets a web page store the BabyQ config string, flip the BabyQ
 * switch and change its appearance. Each call is logged, then passed to the app config store or
 * the BabyQ manager singleton.
 */
package com.qq.reader.module.babyq.jsbridge

import com.qq.reader.appconfig.AppConfigTimestamp
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.web.core.JsBridge
import com.qq.reader.module.babyq.BabyQManager

class JSBabyQ : JsBridge.JsHandler() {


    /**
     * 服置宝宝Q配置信息
     */
    fun setBabyQConfig(config:String){
        Logger.i(TAG, "setBabyQConfig | config = $config", true)
        AppConfigTimestamp.BabyQConfig.setBabyQConfig(config)
    }

    /**
     * 设置宝宝Q开关
     */
    fun setBabyQSwitch(onOrOff:String){
        Logger.i(TAG, "setBabyQSwitch | onOrOff = $onOrOff", true)
        // Only the exact string "1" turns the switch on, and any other value, such as "true",
        // turns it off.
        BabyQManager.getInstance().setBabyQSwitch(onOrOff == "1")
    }


    /**
     * 切换宝宝Q外观
     */
    fun changeBabyQAppearance(){
        Logger.i(TAG, "changeBabyQAppearance", true)
        BabyQManager.getInstance().changeAppearance()
    }

    companion object{
        private const val TAG = "JSBabyQ"
    }
}
