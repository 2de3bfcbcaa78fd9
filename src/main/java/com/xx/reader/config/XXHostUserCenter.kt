/*
 * Keeps per-account tip times, counts and red-dot flags in the HOST_USER_CENTER preference file.
 * Every accessor appends the current login user's loginApi to its base key, so each account reads
 * and writes its own entry. After a user switch, the next access resolves to the new account's
 * entry. Reads fall back to "", 0 or false when nothing is stored. Writes go through applyEditor,
 * except setNewMessageRedDot, which calls commit with true.
 */
package com.xx.reader.config

import com.qq.reader.login.client.api.define.LoginManager
import com.ixlefen.component.kvstorage.KVStorage

object XXHostUserCenter : KVStorage() {
    /**
     * All entries share this one file, and each key is a base name followed by loginApi, so base
     * names must stay distinct; otherwise one base plus one suffix could spell another base plus
     * another suffix.
     */
    private val spName: String = "HOST_USER_CENTER"
    private val freeBalanceTipVersionKey = "FREE_BALANCE_TIP_VERSION"
    /**
     * If loginApi is 3, the key is FREE_BALANCE_TIP_VERSION3. The getter returns "" when nothing
     * is set, but the setter accepts and stores null.
     */
    var freeBalanceTipVersion: String?
        get() {
            return getPreferences(spName).getString(
                freeBalanceTipVersionKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                ""
            )
        }
        set(str) {
            // The value is written under whichever account is logged in at set time, so after a
            // user switch the getter no longer sees it.
            applyEditor(
                getEditor(spName).putString(
                    freeBalanceTipVersionKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                    str
                )
            )
        }


    private val couponTipTimeKey = "COUPON_TIP_TIME"
    /**
     * Reads 0 for an account that never stored a value; the unit is whatever callers write.
     */
    var couponTipTime: Long
        get() {
            return getPreferences(spName).getLong(
                couponTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                0
            )
        }
        set(time) {
            applyEditor(
                getEditor(spName).putLong(
                    couponTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                    time
                )
            )
        }


    private val chargeGiftTipTimeKey = "CHARGE_GIFT_TIP_TIME"
    var chargeGiftTipTime: Long
        get() {
            return getPreferences(spName).getLong(
                chargeGiftTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                0
            )
        }
        set(time) {
            applyEditor(
                getEditor(spName).putLong(
                    chargeGiftTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                    time
                )
            )
        }


    private val ticketGiftTipTimeKey = "TICKET_GIFT_TIP_TIME"
    @JvmStatic
    var ticketGiftTipTime: Long
        get() {
            return getPreferences(
                spName
            ).getLong(
                ticketGiftTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                0
            )
        }
        set(time) {
            applyEditor(getEditor(spName).putLong(ticketGiftTipTimeKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi, time))
        }


    private val lastCouponCountKey = "LAST_COUPON_COUNT"
    /**
     * The setter's parameter named time holds the coupon count, not a time.
     */
    var lastCouponCount: Int
        get() {
            // Defaults to 0 when no count was stored for the current account.
            return getPreferences(spName).getInt(
                lastCouponCountKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                0
            )
        }
        set(time) {
            applyEditor(
                getEditor(spName).putInt(
                    lastCouponCountKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                    time
                )
            )
        }

    private val freeChargeRedDotKey = "FREE_CHARGE_RED_DOT_NEED_SHOW"
    /**
     * Red-dot flags default to false, so a flag reads true only after its setter stored true under
     * the current account's key.
     */
    @JvmStatic
    fun getFreeChargeRedDot(): Boolean {
        return getPreferences(spName).getBoolean(
            freeChargeRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
            false
        )
    }

    fun setFreeChargeRedDot(setRed: Boolean) {
        applyEditor(getEditor(spName).putBoolean(freeChargeRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi, setRed))
    }

    private val couponRedDotKey = "COUPON_RED_DOT_NEED_SHOW"
    @JvmStatic
    fun getCouponRedDot(): Boolean {
        return getPreferences(spName).getBoolean(
            couponRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
            false
        )
    }

    @JvmStatic
    fun setCouponRedDot(setRed: Boolean) {
        applyEditor(
            getEditor(spName).putBoolean(
                couponRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                setRed
            )
        )
    }

    private val freeBalanceRedDotKey = "FREE_BALANCE_RED_DOT_NEED_SHOW"
    @JvmStatic
    fun getFreeBalanceRedDot(): Boolean {
        return getPreferences(spName).getBoolean(
            freeBalanceRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
            false
        )
    }

    fun setFreeBalanceRedDot(setRed: Boolean) {
        applyEditor(
            getEditor(spName).putBoolean(
                freeBalanceRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
                setRed
            )
        )
    }

    private val freeTicketRedDotKey = "FREE_TICKET_RED_DOT_NEED_SHOW"
    @JvmStatic
    fun getFreeTicketRedDot(): Boolean {
        return getPreferences(spName).getBoolean(
            freeTicketRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
            false
        )
    }

    @JvmStatic
    fun setFreeTicketRedDot(setRed: Boolean) {
        applyEditor(getEditor(spName).putBoolean(freeTicketRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi, setRed))
    }

    private val newMessageRedDotKey: String = "need_show_new_message_red_dot"

    fun setNewMessageRedDot(setRed: Boolean) {
        // Unlike every other setter here, this write goes through commit with a true argument
        // instead of applyEditor.
        commit(
            getEditor(spName).putBoolean(
                newMessageRedDotKey + LoginManager.getLoginUser().loginApi,
                setRed
            ), true
        )
    }

    /**
     * Reads the same lowercase base key with the loginApi suffix that setNewMessageRedDot writes,
     * and defaults to false.
     */
    fun getNewMessageRedDot(): Boolean {
        return getPreferences(spName).getBoolean(
            newMessageRedDotKey + com.qq.reader.login.client.api.define.LoginManager.getLoginUser().loginApi,
            false
        )
    }
}
