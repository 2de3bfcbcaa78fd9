/*
 * Runtime generic type NetResult<OrderCalculateResult> that CalculateOrderPriceListener gives Gson
 * for parsing.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.OrderCalculateResult

class OrderCalculateResultType : TypeToken<NetResult<OrderCalculateResult>>()
