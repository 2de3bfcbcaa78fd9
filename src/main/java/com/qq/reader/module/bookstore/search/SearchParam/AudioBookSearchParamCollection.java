/*
 * Configures the audio search variant by returning two OldServerUrl constants as its associate and
 * search endpoints, and by using the code 3 both as the statistics "type" value and as the search
 * type.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.Map;

public class AudioBookSearchParamCollection extends ISearchParamCollection {
    @Override
    public String getSearchAssociateProtocolURL() {
        return OldServerUrl.H2;
    }

    @Override
    public String getSearchProtocolURL() {
        return OldServerUrl.M2;
    }

    @Override
    public void submitStaticsParam(Map<String, String> map) {
        // A null map is ignored, so the call never fails when no statistics map is supplied.
        if (map != null) {
            map.put("type", String.valueOf(3));
        }
    }

    @Override
    public int getSearchType() {
        return 3;
    }
}
