/*
 * Holds the fields of a risk-check request; RiskCheckUtil dispatches on banId and captchaType and
 * serializes the whole object into captcha result bodies.
 */
package com.qq.reader.common.riskcheck

import com.xx.reader.common.IgnoreProguard

class CheckInfoEntity : IgnoreProguard() {
    var banId: Int? = null
    var captchaType: Int? = null
    var captchaAId: String? = null
    var captchaURL: String? = null
    var phoneNumber: String? = null
    var sessionKey: String? = null
    var gt: String? = null
    var challenge: String? = null
    var offline: Boolean? = null
    var newCaptcha: Boolean? = null
}
