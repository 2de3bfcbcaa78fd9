package com.xx.reader.api.listener

/**
 * 章节买买买回调接口
 */
interface IChapterPurchaseCallback {

    /**
     * 购买失败的回调
     *  @param message 错误信息
     *  @param errorCode 错误码；
     */
    fun onFail(errorCode:Int , message:String?,status:Int = -1)

    /**
     *  购买成功的回调
     *  @param chapterList 购买成功的章节列表；
     */
    fun onSuccess(chapterList: List<Long>)


    /**
     * These constants are private. Only the locked-chapter, order-failed and generic codes are
     * readable from outside, through the getters below. When onFail is called without a status, it
     * defaults to -1.
     */
    object ErrorCode {

        /**
         * 网络异常 (the code the purchase calls gave a connection error before)
         */
        const val networkErrorCode = -1

        /**
         * 未知错误
         */
        private const val genericErrorCode = -10000

        /**
         * 余额不足
         */
        private const val insufficientBalanceCode = -1305

        /**
         * 不允许购买
         */
        private const val purchaseNotAllowedCode = -1302

        /**
         * 该章节不可购买
         */
        private const val chapterLockedCode = -1350

        /**
         * 下单失败
         */
        private const val orderFailedCode = -1304

        /**
         * 服务不可用
         */
        private const val serviceUnavailableCode = -3003

        /**
         * 处理中
         */
        private const val processingCode = 1070

        /**
         * 已完成
         */
        private const val completedCode = 1071

        /**
         * 已取消
         */
        private const val cancelledCode = -1072

        /**
         * 超时
         */
        private const val timeoutCode = -1073

        // Returns -1350. Compare errorCode against this rather than a literal.
        fun getChapterLockedCode(): Int {
            return chapterLockedCode
        }

        // Returns -1304, the code used when placing the order fails.
        fun getOrderFailedCode(): Int {
            return orderFailedCode
        }

        // Returns -10000, the code for an unknown error.
        fun getGenericErrorCode(): Int {
            return genericErrorCode
        }

    }


}
