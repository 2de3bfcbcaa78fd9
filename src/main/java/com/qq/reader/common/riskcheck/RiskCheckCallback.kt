/*
 * Outcome hooks that RiskCheckUtil invokes as a risk check ends.
 */
package com.qq.reader.common.riskcheck

interface RiskCheckCallback {
    /**返回处理结果*/
    fun onResult(checkResult: String)
    /**返回处理成功*/
    fun onSuccess()
    /**返回处理错误*/
    fun onError()
    /**返回取消*/
    fun onCancel()
}
