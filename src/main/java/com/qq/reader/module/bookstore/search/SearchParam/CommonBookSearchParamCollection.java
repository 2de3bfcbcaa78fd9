/*
 * Configures the search variant with type code 1. It shares search endpoint K2 with
 * BookBigSearchParamCollection, uses its own associate endpoint, and puts the same code into the
 * statistics map.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.Map;

public class CommonBookSearchParamCollection extends ISearchParamCollection {
    @Override
    public String getSearchAssociateProtocolURL() {
        return OldServerUrl.F2;
    }

    @Override
    public String getSearchProtocolURL() {
        return OldServerUrl.K2;
    }

    @Override
    public void submitStaticsParam(Map<String, String> map) {
        // A null map is skipped, so the method is a no-op without one.
        if (map != null) {
            map.put("type", String.valueOf(1));
        }
    }

    @Override
    public int getSearchType() {
        return 1;
    }
}
