package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ChaseUpdateData
import com.xx.reader.api.bean.NetResult

/**
 * Carries the full NetResult<ChaseUpdateData> type so Gson can fill data.
 */
class ChaseUpdateNetResultTypeToken : TypeToken<NetResult<ChaseUpdateData>>()
