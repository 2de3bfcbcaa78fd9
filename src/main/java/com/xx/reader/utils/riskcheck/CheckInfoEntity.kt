/*
 * Carries the risk-check details that RiskCheckUtil reads to choose and configure a captcha or web
 * check. Every field is nullable and starts null.
 */
package com.xx.reader.utils.riskcheck

import com.xx.reader.common.IgnoreProguard

class CheckInfoEntity : IgnoreProguard() {
    var banId: Int? = null
    var captchaAId: String? = null
    var captchaType: Int? = null
    var captchaURL: String? = null
    var challenge: String? = null
    var gt: String? = null
    var newCaptcha: Boolean? = null
    var offline: Boolean? = null
    var phoneNumber: String? = null
    var sessionKey: String? = null
}
