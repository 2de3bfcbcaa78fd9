/*
 * Reports a message list item for statistics by adding the message subtype and an optional unique
 * id to the base item data as one URL-encoded extra-parameters value.
 */
package com.qq.reader.module.qmessage.stat;

import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageItemStat extends DefaultItemStat {
    private String subType;
    private String uniqueId;

    public MessageItemStat(String pageId, String stat_type, String subType, String uniqueId) {
        super(pageId, stat_type);
        this.subType = subType;
        this.uniqueId = uniqueId;
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        Map<String,Object> param = new HashMap<>();
        param.put("subtype",subType);
        // An empty or null uniqueId leaves that key out, so the string then carries only the
        // subtype.
        if (!TextUtils.isEmpty(uniqueId)) {
            param.put("uniqueid",uniqueId);
        }
        String paramStr = StatUtil.mapToString(param);
        dataSet.put("param", URLEncoder.encode("extra_params=" + paramStr));
    }
}
