/*
 * Serializable result of a book authorization check: an integer code to compare against
 * BookAuthCode values, plus price, balance and status fields that default to 0 or null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookAuthResult : Serializable {

    /**
     * Compare through value, as in code == BookAuthCode.BOOK_OFF.value for -3001; RISK_CHECK_FAIL
     * is positive 1070, so the sign of code alone does not tell it from success.
     */
    enum class BookAuthCode(val value : Int){
        SUCCESS(0),ERROR(-1), PARAM_ERROR(-2),BOOK_OFF(-3001), BOOK_CHECK (-3002),
        LIMITED_BOOK_UN_SUBSCR(-3003) ,
        BOOK_CHECK_LEVEL_ILLEGAL(-3105) , //判断书籍等级与用户设置等级不匹配
        YOUNGER_NOT_READ(-1313),//青少年模式不能阅读
        RISK_CHECK_FAIL(1070) // 风控检测不通过
    }

    //错误码
    //0成功，负数为错误码，-1 为未知错误
    var code : Int = 0

    var bookId: Long = 0

    var message: String? = null

    var bookDrm: Int = 0

    var bookprice: Int = 0

    var isFirstSave: Int = 0

    var finished: Int = 0

    var balance: Int = 0

    var isVip: Int = 0

    var free: Int = 0

    var freeBalance: Int = 0

    var disMsg: String? = null

    var tips: String? = null

    var restype: Int = 0

    var discount : Int = 0

    var limitefreedesc: String?  = null

    var ltimedisprice: String?  = null

    var ltimedistext: String?  = null

    var ltimedismsg: String?  = null
}
