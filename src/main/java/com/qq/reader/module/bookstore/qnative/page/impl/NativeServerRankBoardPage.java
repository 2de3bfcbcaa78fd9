/*
 * Builds the book store's rank board page. Its request always goes to the server's rank list URL,
 * and the response is unwrapped from its data object into a RankTabCache built around the rank URL
 * taken from the bundle. applyJson fills that cache with categories, labels and one board per rank
 * array entry. copyFrom reuses another rank board page's cache when JSON text is already present.
 * Both methods resolve abTestFlag from DebugUIConfig first, and read it from the JSON only when
 * the debug value is -1.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.bookstore.module.RankTabCache;
import com.qq.reader.common.define.DebugUIConfig;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.xx.reader.appconfig.ServerUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerRankBoardPage extends NativeServerPage {
    private RankTabCache rankTabCache;
    private int abTestFlag;
    private String rankUrl;
    public NativeServerRankBoardPage(Bundle objBundle) {
        super(objBundle);
        if (objBundle == null) {
            BookStackLogger.logError("NativeServerRankBoardPage", "NativeServerRankBoardPage bundle is null");
            return;
        }
        // The rank URL from the bundle is the only input the cache gets here; with a null bundle
        // neither this field nor the cache is set.
        this.rankUrl = objBundle.getString("URL_BUILD_PERE_RANK");
        this.rankTabCache = new RankTabCache(this.rankUrl);

    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return ServerUrl.BookStore.rankListUrl;
    }

    @Override
    public void copyFrom(NativeBasePage nativeBasePage) {
        super.copyFrom(nativeBasePage);
        try {
             if (!TextUtils.isEmpty(this.jsonString)) {
                 // -1 takes the flag from the server data, 0 and 1 force it for debugging
                 int debugAbTestFlag = DebugUIConfig.rankAbTestFlag;
                 // Debug values other than -1, 0 and 1 leave abTestFlag at whatever it held
                 // before.
                 if (debugAbTestFlag != -1) {
                     if (debugAbTestFlag == 0) {
                         abTestFlag = 0;
                     } else if (debugAbTestFlag == 1) {
                         abTestFlag = 1;
                     }
                 } else {
                     JSONObject jsonObject = new JSONObject(this.jsonString);
                     // A missing abTestFlag key defaults to 1 here, whereas applyJson falls back
                     // to 0 for the same case.
                     abTestFlag = jsonObject.optInt("abTestFlag", 1);
                 }

                 // The flag above is already updated even when the source page is of another type
                 // and the cache copy is skipped.
                 if (!(nativeBasePage instanceof NativeServerRankBoardPage)) {
                     BookStackLogger.logError("NativeServerRankBoardPage", "copyData page is not NativeServerRankBoardPage");
                     return;
                 }
                 NativeServerRankBoardPage clonePage = (NativeServerRankBoardPage) nativeBasePage;
                 this.rankTabCache.copyFrom(clonePage);
             }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // The payload sits under data; when it is missing the method returns before the parent
        // parses anything, leaving the cache and the flag unchanged.
        JSONObject jsonObject = jSONObject.optJSONObject("data");
        if (jsonObject == null) {
            BookStackLogger.logError("NativeServerRankBoardPage", "applyJson data is null");
            return;
        }
        super.applyJson(jsonObject);
        try {
            int debugAbTestFlag = DebugUIConfig.rankAbTestFlag;
            if (debugAbTestFlag != -1) {
                if (debugAbTestFlag == 0) {
                    abTestFlag = 0;
                } else if (debugAbTestFlag == 1) {
                    abTestFlag = 1;
                }
            } else {
                JSONObject sJson = new JSONObject(this.jsonString);
                abTestFlag = sJson.optInt("abTestFlag");
            }
            // the flag is always overridden to 1 here
            abTestFlag = 1;
            // Runs before the category, label and rank parsing below, so those steps refill the
            // cache afterwards.
            this.rankTabCache.clearBoards();

            JSONObject categotyJson = jsonObject.optJSONObject("category");
            if (categotyJson != null) {
                 this.rankTabCache.parseAllCategory(categotyJson);
            }
            JSONObject labelJson = jsonObject.optJSONObject("label");
            if (labelJson != null) {
                this.rankTabCache.parseLabel(labelJson);
            }
            JSONArray rankJson = jsonObject.optJSONArray("rank");

            if (this.abTestFlag == 0 && rankJson != null) {
                this.rankTabCache.addRankEntry(rankJson);
            }

            if (rankJson != null) {
                int length = rankJson.length();
                // An empty rank array stops here after categories and labels were parsed, so no
                // boards are added.
                if (length <= 0) {
                    BookStackLogger.logError("NativeServerRankBoardPage", "fillData rank size is <= 0");
                    return;
                }

                for (int i = 0; i < length; i++) {
                    // A JSONException from any entry, such as one that is not an object, jumps to
                    // the catch and skips all later entries.
                    if (rankJson.get(i) != null) {
                        JSONObject object = rankJson.getJSONObject(i);
                        rankTabCache.parseBoard(object, abTestFlag);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public RankTabCache getRankTabCache() {
        return rankTabCache;
    }
}
