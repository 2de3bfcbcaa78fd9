/*
 * Builds a variant of the two-big-picture card. For align 2 or 3 it prepares a jump to a web page,
 * and for align 3 it binds only one picture. The title click listener calls triggerNativeAction
 * and reportEventC143 on this card, and stat data is keyed by the JSON "position" value.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class FeedPublish2BigPict4Card extends FeedPublish2BigPictCard {

    protected NativeAction nativeAction;

    public FeedPublish2BigPict4Card(NativeBasePage bindPage, int itemSpacing, int align) {
        super(bindPage, itemSpacing, align);
        // The action is built only for align 2 and 3; for any other align it stays null and
        // triggerNativeAction returns without doing anything.
        if (align == 2 || align == 3) {
            nativeAction = new NativeAction(null);
            Bundle bundle = nativeAction.getExtras();
            bundle.putInt("function_type", 0);
            bundle.putString("KEY_JUMP_PAGENAME", "webpage");
            bundle.putString("com.xx.reader.WebContent", "");
        }
        // 类型 3 只展示一张图
        if (align == 3) {
            // This runs after the superclass field initializer, so it replaces the two default ids
            // and getDisplayCount returns 1.
            itemIds = new int[]{R.id.item_0};
        }
    }


    @Override
    public int getResLayoutId() {
        // The layout is chosen by itemSpacing, not by align: 3 gives the bigpic_3 layout, and any
        // other value gives the bigpic_4 one.
        if (itemSpacing == 3) {
            return R.layout.qr_card_layout_feed_2_bigpic_3_layout;
        }
        return R.layout.qr_card_layout_feed_2_bigpic_4_layout;
    }

    protected void reportEventC143() {
        RDM.stat("event_C143", null, ReaderApplication.getApplicationImp());
    }

    protected void triggerNativeAction() {
        if (nativeAction == null) {
            return;
        }
        nativeAction.execute(getEvnetListener());
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        // Unlike the superclass, this replaces mCardStatInfo and the column id only when
        // "position" is non-empty, so a missing value leaves both unchanged.
        String trackId = jsonObject.optString("position");
        if (!TextUtils.isEmpty(trackId)) {
            mCardStatInfo = new CardStatInfo(trackId);
            setColumnId(trackId);
        }
    }
}
