package com.xx.reader.utils.riskcheck

/**
 * RiskCheckUtil invokes these on the UI thread it dispatches on.
 */
interface RiskCheckCallback {
    /**
     * @param params 验证成功时，会将验证所需信息通过params带回
     */
    fun onSuccess(params: String)

    /**
     * 走完流程需要执行的方法，不论成功失败
     */
    fun onComplete()

    /**
     * 用户取消风控验证
     */
    fun onCancel()

    /**
     * 加载验证异常
     */
    fun onError()
}
