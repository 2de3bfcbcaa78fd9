/*
 * Runtime generic type NetResult<CouponExchangeResult> that Gson uses to parse exchange responses.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.NetResult

class FullFreeReadExchangeDataType : TypeToken<NetResult<CouponExchangeResult>>()
