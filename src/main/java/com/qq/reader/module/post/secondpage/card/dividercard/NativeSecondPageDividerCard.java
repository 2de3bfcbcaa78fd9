/*
 * A list card that shows a divider text and, when tapped, asks the page to load earlier replies
 * starting at its floor. showLoadFailed swaps the text so that the next attachView offers a retry.
 */
package com.qq.reader.module.post.secondpage.card.dividercard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.post.secondpage.page.NativeServerPageOfPostSecond;
import com.xx.reader.R;

import org.json.JSONObject;

public class NativeSecondPageDividerCard extends BaseCommentCard {
    private String text;
    private int floorIndex;

    public NativeSecondPageDividerCard(NativeBasePage bindPage, String cardId, int cardType) {
        // The constructor's cardId and cardType are not passed up: super gets an empty id and type
        // 0, while cardId becomes the shown text and cardType becomes the floor index.
        super(bindPage, "", 0);
        text = cardId;
        floorIndex = cardType;

        setRightText(NativeServerPageOfPostSecond.SIGNAL_DIVIDER_CARD);
        mDataState = 1001;
    }

    public void showLoadFailed() {
        // Only updates the stored text; the visible label changes on the next attachView, which
        // also makes the root clickable again.
        text = "加载失败，点击重试";
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return false;
    }

    @Override
    public void attachView() {
        TextView tipView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_check_early_reply);
        tipView.setText(text);
        getCardRootView().setClickable(true);
        getCardRootView().setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //点击标签，进行新数据加载
                text = "加载中...";
                tipView.setText(text);
                // Blocks further taps while loading; clickability returns only when attachView
                // runs again.
                getCardRootView().setClickable(false);

                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 1002);
                bundle.putInt("floor_index", floorIndex);
                bundle.putInt("floor_next", -20);
                getEvnetListener().doFunction(bundle);
            }
        });
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpagereplydivider;
    }
}
