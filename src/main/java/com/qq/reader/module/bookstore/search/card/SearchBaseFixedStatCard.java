/*
 * Overrides the stat-parameter hook so a card takes its reporting parameters straight from the
 * "stat_params" string of its JSON. The value reaches cardViewModel only when the JSON, the view
 * model and a non-empty string are all present; otherwise existing parameters stay untouched.
 */
package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

public abstract class SearchBaseFixedStatCard extends SearchBaseCard {
    public SearchBaseFixedStatCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    protected void applyStatParams(JSONObject jSONObject) {
        if (jSONObject != null) {
            String optString = jSONObject.optString("stat_params");
            if (this.cardViewModel != null && !TextUtils.isEmpty(optString)) {
                this.cardViewModel.setStatParams(optString);
            }
        }
    }
}
