/*
 * Response envelope with a nullable numeric code, message and Data payload; the nested Code enum
 * pairs each known code value with a short Chinese description.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class XXAllFreeResponse : IgnoreProguard() {
    val code: Int? = null
    val msg: String? = null
    val data: Data? = null

    enum class Code(val value: Int, val desc: String) {
        SUCCESS(0, "领取成功"),
        ERROR(-1, "服务运行异常"),
        PARAM_IS_EMPTY(10002, "参数不能为空"),
        WELFARE_ALREADY_GOT(11003, "礼包已领取"),
        PACKAGE_NOT_EXIST(11004, "活动不存在"),
        WELFARE_USER_ILLEGAL(11006, "用户受限"),
        PACKAGE_GRANT_FAIL(11007, "礼包领取失败"),

        /**
         * These negative codes describe whether the user may claim: already received, not new, or
         * not logged in.
         */
        ALREADY_RECIVED(-1402, "已领取过"),
        NOT_BI_NEW_USER(-1403, "非双新用户"),
        NOT_NEW_USER_OLD_DEVICE(-1404, "新设备老账号"),
        NOT_LOGIN_POP(-1405, "未登录弹窗");
    }
}
