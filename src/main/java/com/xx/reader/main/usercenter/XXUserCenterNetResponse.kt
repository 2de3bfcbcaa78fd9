/*
 * Models the JSON reply of the user-center request, with Gson mapping JSON keys to fields through
 * SerializedName. The outer class carries code, msg and a Data payload, and Data nests one entity
 * per block of the page, such as recharge, user, author, monthly ticket and level. Each non-null
 * nested field defaults to a shared empty instance from its type's companion, so an object built
 * from the defaults can be walked without null checks. Because those empty instances are single
 * shared objects, writing to a var on one changes it for every holder.
 */
package com.xx.reader.main.usercenter

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

/**
 * 个人中心网络请求的响应实体类
 */
class XXUserCenterNetResponse(val code: Int = -1, val msg: String = "", @SerializedName("data") val data: Data = Data.getEmptyData()) : IgnoreProguard() {
    /**
     * Payload of the reply. Fields without SerializedName use their Kotlin names as JSON keys.
     * Nullable fields such as newUserText, swapUrl, enjoyCard and vipInfo default to null, while
     * the entity fields start as the shared empties.
     */
    data class Data(
        @SerializedName("isLogin")
        val isLogin: Int? = 0,
        @SerializedName("recharge")
        val recharge: ChargeInfo = ChargeInfo.getEmptyChargeInfo(),
        @SerializedName("user")
        val userInfo: UserInfo = UserInfo.getEmptyUserInfo(),
        @SerializedName("author")
        val authorInfo: AuthorInfo = AuthorInfo.getEmptyAuthorInfo(),
        @SerializedName("freeBalanceRed")
        val redInfo: RedInfo = RedInfo.getEmptyRedInfo(),
        @SerializedName("mTicket")
        val ticketInfo: TicketInfo = TicketInfo.getEmptyTicketInfo(),
        val version: String = "",
        val newUserText: String? = null,
        @SerializedName("userLevelInfo")
        val userLevelInfo: UserLevelInfo = UserLevelInfo.getEmptyUserLevelInfo(),
        @SerializedName("userGradeInfo")
        val userGradeInfo: UserGradeInfo = UserGradeInfo.getEmptyUserGradeInfo(),
        var medalCount: Int = 0,
        var coupon: Int = 0,
        val hintOldUserWelfare: Boolean? = false,
        val hintOldUserMonthLib: Boolean? = false,
        val swapUrl: String? = null,
        var dressRedDot: Int = 0, //个人中心装扮红点，默认为0
        var enjoyCard: EnjoyCard? = null,
        var vipInfo: VipInfo? = null
    ) : IgnoreProguard() {
        companion object {
            /**
             * Built once, when the companion is first used, and it in turn pulls in the other
             * companions' empties. getEmptyData returns this same object on every call, so
             * assigning its var fields, such as medalCount or dressRedDot, would show in every
             * Data that received it.
             */
            private val empty: Data = Data()
            fun getEmptyData(): Data {
                return empty
            }
        }
    }

    // 充值卡实体类
    data class ChargeInfo(val balance: Int = 0, val freeBalance: Int = 0, val tips: String = "") : IgnoreProguard() {
        companion object {
            private val empty: ChargeInfo = ChargeInfo()
            fun getEmptyChargeInfo(): ChargeInfo {
                return empty
            }
        }
    }

    // 用户信息实体类
    data class UserInfo(
        val nickName: String = "",
        val icon: String = "",
        val reviewIcon: String? = null,
        val reviewStatus: Int? = null,
        val guid: String = "",
        val oldUserFlag: Boolean? = false,
        val bookReviewer: Boolean? = false,
        val readPermiss: Boolean? = false,
        var userQurl: String? = null,
        var avatarDressUrl : String? = null //头像装扮地址
    ) : IgnoreProguard() {
        companion object {
            private val empty: UserInfo = UserInfo()
            fun getEmptyUserInfo(): UserInfo {
                return empty
            }
        }
    }

    // 老读者标识信息实体类
    data class UserLevelInfo(val oldReader: String = "", val userLevel: Int = 0, val userLevelDesc: String = "", val userLevelWelfareDesc: String = "") : IgnoreProguard() {
        companion object {
            private val empty: UserLevelInfo = UserLevelInfo()
            fun getEmptyUserLevelInfo(): UserLevelInfo {
                return empty
            }
        }
    }

    // 用户等级信息实体类
    data class UserGradeInfo(val userGrade: Int = 0, val userGradeUrl: String = "") : IgnoreProguard() {
        companion object {
            private val empty: UserGradeInfo = UserGradeInfo()
            fun getEmptyUserGradeInfo(): UserGradeInfo {
                return empty
            }
        }
    }

    // 红点信息实体类
    data class RedInfo(val red: Int = 0, val redDate: String = "") : IgnoreProguard() {
        /**
         * Only red equal to 1 turns the dot on; 0, 2 or the default all return false.
         */
        fun isNeedShowRed(): Boolean {
            return red == 1
        }

        companion object {
            private val empty: RedInfo = RedInfo()
            fun getEmptyRedInfo(): RedInfo {
                return empty
            }
        }
    }

    // 作者信息实体类
    data class AuthorInfo(val author: Int = 0) : IgnoreProguard() {
        /**
         * 是否是创作者
         */
        fun isAuthor(): Boolean {
            // The author flag is a numeric code: 1 gives true, while 0 (the empty instance's
            // value) or any other number gives false.
            return author == 1
        }

        companion object {
            private val empty: AuthorInfo = AuthorInfo()
            fun getEmptyAuthorInfo(): AuthorInfo {
                return empty
            }
        }
    }

    // 月票信息实体类
    data class TicketInfo(val count: Int = 0, val red: Int = 0) : IgnoreProguard() {
        /**
         * Same rule as RedInfo: a reply with count 5 and red 0 still returns false, so only red
         * equal to 1 asks for the monthly-ticket dot.
         */
        fun isNeedShowRed(): Boolean {
            return red == 1
        }

        companion object {
            private val empty: TicketInfo = TicketInfo()
            fun getEmptyTicketInfo(): TicketInfo {
                return empty
            }
        }
    }

    /**
     * This card has no companion empty, so Data.enjoyCard stays null unless it is set. Note that
     * hide defaults to 1 rather than 0, unlike the other numeric flags here.
     */
    data class EnjoyCard(
        var hide: Int = 1,
        val activeStatus: Int = 0,
        val mainTitle: String? = null,
        var subTitle: String? = null,
        var bgImgUrl: String? = null,
        var buttonText: String? = null,
        var qurl: String? = null,
        var cardStatus: Int = 0,
        var freeTitle: String? = null
    ) : IgnoreProguard()

    /**
     * VIP block, nullable in Data with no shared empty; vipStatus defaults to 0 and vipDetail to
     * null.
     */
    data class VipInfo(
        var vipStatus: Int = 0,
        var vipDetail: String? = null
    ) : IgnoreProguard()
}
