/*
 * Gives Gson the full generic type for a NetResult wrapping CouponFreeBalanceModel.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.CouponFreeBalanceModel
import com.xx.reader.api.bean.NetResult

class CouponFreeBalanceNetResultTypeToken : TypeToken<NetResult<CouponFreeBalanceModel>>()
