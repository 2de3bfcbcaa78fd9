package com.qq.reader.rewardvote.bean.bottom

import com.qq.reader.rewardvote.bean.BaseRootBean

/**
 * Response wrapper adding code and BottomInfoData to BaseRootBean's status fields.
 */
class BottomInfoResponse : BaseRootBean() {
    val code: String? = null
    val data: BottomInfoData? = null

    /**
     * True only when data is present and isLogin equals 1; null data, null isLogin or 0 give
     * false.
     */
    fun isLogin(): Boolean {
        return data?.isLogin == 1
    }

    companion object {
        /**
         * Exposes the private constant without making it public.
         */
        val balanceFailed: Int
            get() {
                return BALANCE_FAILED
            }

        private const val BALANCE_FAILED = 11006
    }
}
