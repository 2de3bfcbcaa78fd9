/*
 * Configures the search variant with type code 0, supplying its associate and search endpoints.
 * Its search endpoint K2 is shared with CommonBookSearchParamCollection, so the two variants
 * differ only in the associate URL and in the type code.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.Map;

public class BookBigSearchParamCollection extends ISearchParamCollection {
    @Override
    public String getSearchAssociateProtocolURL() {
        return OldServerUrl.E2;
    }

    @Override
    public String getSearchProtocolURL() {
        return OldServerUrl.K2;
    }

    @Override
    public void submitStaticsParam(Map<String, String> paramsMap) {
        // A null map is skipped without error.
        if (paramsMap != null) {
            paramsMap.put("type", String.valueOf(0));
        }
    }

    @Override
    public int getSearchType() {
        return 0;
    }
}
