/*
 * banId values that RiskCheckUtil.dispatchRiskCheck branches on; any other value leads to onError.
 */
package com.qq.reader.common.riskcheck

object RiskCheckConstant {
    /**登录用户被ban*/
    const val LOGIN_LIMIT = 2

    /**永久拉黑*/
    const val BLACK_LIMIT = 3
}
