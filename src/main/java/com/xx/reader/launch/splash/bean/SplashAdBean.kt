/*
 * Envelope for a splash-ad response: status code, message and SplashAdRootBean list.
 */
package com.xx.reader.launch.splash.bean

import com.xx.reader.common.IgnoreProguard

class SplashAdBean : IgnoreProguard(){

    var code: Int? = null

    var data: List<SplashAdRootBean>? = null

    var msg: String? = null

}
