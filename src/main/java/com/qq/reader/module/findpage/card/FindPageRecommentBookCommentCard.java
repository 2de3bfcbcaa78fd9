/*
 * Book comment card that reads an ad id from the "adinfo" object before passing the rest of the
 * parsing to FindPageBookCommentCard, and reports "1" as its second origin.
 */
package com.qq.reader.module.findpage.card;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

public class FindPageRecommentBookCommentCard extends FindPageBookCommentCard {
    /**
     * Set only when parsed data contains adinfo; getAdId turns null or empty into an empty string.
     */
    private String adId;

    public FindPageRecommentBookCommentCard(NativeBasePage bindPage, String ecardId, int screenState, int fromCard, String originString, int transBid, String barometerSwitch, int commentId) {
        super(bindPage, ecardId, screenState, fromCard, originString, transBid, barometerSwitch, commentId);
    }

    @Override
    protected String getAdId() {
        return TextUtils.isEmpty(adId) ? "" : adId;
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) {
        if (jsonCardRoot == null) {
            return false;
        }
        JSONObject adinfo = jsonCardRoot.optJSONObject("adinfo");
        // When adinfo is absent, any id from an earlier parse stays in place.
        if (adinfo != null) {
            adId = adinfo.optString("id");
        }
        // The parent's result decides whether the card is kept.
        return super.parseData(jsonCardRoot);
    }

    @Override
    protected String getSecondOrigin() {
        return "1";
    }
}
