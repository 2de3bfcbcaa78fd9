/*
 * Shows one search tool entry as a ranked row. parseData builds a SearchToolItem from the JSON.
 * attachView fills the rank number and up to three condition texts from that item, and wires a
 * click that passes the item's flow text and condition parameter to JumpActivityUtil. parseData
 * must run before attachView, which reads toolItem directly.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.model.SearchToolItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchMoreCard extends BaseCard {
    private SearchToolItem toolItem;
    private int[] contentViewIds = new int[]{R.id.tv_con_1, R.id.tv_con_2, R.id.tv_con_3};//支持三个字段排版，如果超出根据conditionArray的内容长度截断

    public SearchMoreCard(NativeBasePage feedEngineAdp, String cardId) {
        super(feedEngineAdp, cardId);
    }


    @Override
    public void attachView() {
        View rootView = getCardRootView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at click time, so a later parseData that replaces toolItem
                // changes what the click sends.
                JumpActivityUtil.Q2(getEvnetListener().getFromActivity(), toolItem.getFlowText(), toolItem.getConditionParam(),
                        false, null);
                EventTrackAgent.onClick(v);
            }
        });
        TextView tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
        ImageView ivNumBk = (ImageView) rootView.findViewById(R.id.iv_num_bk);
        tvRank.setText(String.valueOf(toolItem.mIndex));
        ArrayList<String> conditionText = toolItem.getConditionTextArray();

        // Every slot is blanked first, so slots past the current condition count don't keep text
        // set by an earlier attach.
        for (int i = 0; i < contentViewIds.length; i++) {
            TextView tvCon = (TextView) rootView.findViewById(contentViewIds[i]);
            tvCon.setText("");
        }

        // Both bounds apply: two conditions fill tv_con_1 and tv_con_2 and leave tv_con_3 blank,
        // while five conditions show only the first three; a null list leaves all slots blank.
        for (int i = 0; conditionText != null && i < conditionText.size() && i < contentViewIds.length; i++) {
            TextView tvCon = (TextView) rootView.findViewById(contentViewIds[i]);
            tvCon.setText(conditionText.get(i));
        }
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        toolItem = new SearchToolItem();
        toolItem.parseData(obj);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_more_card_ui;
    }
}
