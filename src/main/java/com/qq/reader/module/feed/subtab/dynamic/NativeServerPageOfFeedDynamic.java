package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.subtab.FeedBasePage;

import org.json.JSONObject;

public class NativeServerPageOfFeedDynamic extends FeedBasePage {


    public NativeServerPageOfFeedDynamic(Bundle bundle) {
        super(bundle);

    }

    @Override
    public String h0(Bundle bundle) {
        // The URL is OldServerUrl.f plus the jump path; it is null when the bundle or the path is
        // missing or empty.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGE_URL"))) {
            return OldServerUrl.f + bundle.getString("KEY_JUMP_PAGE_URL");
        }
        return null;
    }

    @Override
    public Class v() {
        return NativeFragmentOfFeedDynamic.class;
    }

    @Override
    public void j(JSONObject jsonObject) {
        super.j(jsonObject);
        // The banner is added at the front only when no card of that type exists yet, so repeated
        // calls keep just one.
        if (!j.containsKey("FeedBannerCard")) {
            BaseCard card = new FeedBannerCard(this);
            card.fillData(new JSONObject());
            card.setEventListener(t());
            i.add(0, card);
            j.put(card.getType(), card);
        }

        // A bottom blank card is appended on every call, and its entry in j replaces any earlier
        // one of the same type.
        BaseCard feedBottomBlankCard = new FeedBottomBlankCard(this, 50);
        feedBottomBlankCard.fillData(new JSONObject());
        feedBottomBlankCard.setEventListener(t());
        i.add(feedBottomBlankCard);
        j.put(feedBottomBlankCard.getType(), feedBottomBlankCard);
    }

}
