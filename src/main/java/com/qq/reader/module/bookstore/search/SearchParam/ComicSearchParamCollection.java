/*
 * Configures the comic search variant with type code 2. It supplies this variant's associate and
 * search endpoint constants, and reports the same code through both the statistics map and
 * getSearchType.
 */
package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.OldServerUrl;

import java.util.Map;

public class ComicSearchParamCollection extends ISearchParamCollection {
    @Override
    public String getSearchAssociateProtocolURL() {
        return OldServerUrl.G2;
    }

    @Override
    public String getSearchProtocolURL() {
        return OldServerUrl.L2;
    }

    @Override
    public void submitStaticsParam(Map<String, String> map) {
        // A null map is skipped without error.
        if (map != null) {
            map.put("type", String.valueOf(2));
        }
    }

    @Override
    public int getSearchType() {
        return 2;
    }
}
