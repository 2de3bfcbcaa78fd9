/*
 * A card that shows one button and, when it is tapped, hands an author id and a target column to
 * the card's more-action before running it. Its values come from a Bundle through initExtraData,
 * not from JSON, because parseData reads nothing and reports success. initExtraData must run
 * before attachView, or the label and the click extras hold defaults.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class AllBookButtonCard extends BaseCard implements LocalCardExtraDataInitializer{
    private String authorId;
    private String allBookColumn;
    private int allBookCount;
    public AllBookButtonCard(NativeBasePage basePage, String id) {
        super(basePage, id);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        Button btn = (Button) ViewHolder.findCachedView(getCardRootView(), R.id.more_btn);
        // Bundle.getInt returns 0 for a missing key, so an absent count keeps the layout's own
        // button text instead of showing "(0)".
        if(allBookCount>0){
            btn.setText("查看全部作品(" + allBookCount + ")");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a more-action the tap does nothing except still being recorded by
                // EventTrackAgent.
                if (mMoreAction != null) {
                    mMoreAction.getActionParams().getExtras().putString("KEY_ACTIONID", authorId);
                    mMoreAction.getActionParams().getExtras().putString("KEY_JUMP_PAGEDID", allBookColumn);
                    mMoreAction.doExecute(getEvnetListener());
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void initExtraData(Bundle bundle) {
        authorId = bundle.getString("authorId");
        allBookCount = bundle.getInt("allBookCount");
        allBookCount = bundle.getInt("allBookCount");
        allBookColumn = bundle.getString("allBookColumn");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_all_book_button_author_page;
    }
}
