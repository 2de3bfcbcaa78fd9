/*
 * Configures the booklist search variant with type code 4. That code is written into the
 * statistics map as "type" and also returned as the search type, alongside this variant's own
 * associate and search endpoints.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.Map;

public class BooklistSearchParamCollection extends ISearchParamCollection {
    @Override
    public String getSearchAssociateProtocolURL() {
        return OldServerUrl.I2;
    }

    @Override
    public String getSearchProtocolURL() {
        return OldServerUrl.N2;
    }

    @Override
    public void submitStaticsParam(Map<String, String> map) {
        // A null map is skipped, so callers need not supply one.
        if (map != null) {
            map.put("type", String.valueOf(4));
        }
    }

    @Override
    public int getSearchType() {
        return 4;
    }
}
