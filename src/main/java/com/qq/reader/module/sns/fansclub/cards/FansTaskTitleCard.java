/*
 * Shows the heading for a group of fan tasks, taking its text from the intro key and hiding the
 * title's right part. Each attach logs a stat event chosen by the card type: daytask and
 * advancetask each have their own event, and other types log none.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

/**
 * 任务标题
 */
public class FansTaskTitleCard extends BaseCard {

    private String intro;

    public FansTaskTitleCard(NativeBasePage page, String type) {
        super(page, type);
    }

    @Override
    public void attachView() {
        View itemView = getCardRootView();
        UnifyCardTitle title = (UnifyCardTitle) ViewHolder.findCachedView(itemView, R.id.card_title);
        title.setTitle(intro);
        title.setRightPartVisibility(View.GONE);
        title.setStyle(7);
        if ("daytask".equals(mType)) {
            RDM.stat("event_Z228", null, ReaderApplication.getApplicationImp());
        } else if ("advancetask".equals(mType)) {
            RDM.stat("event_Z234", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // A missing intro yields an empty string, and parsing always succeeds.
        intro = object.optString("intro");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_title_card_layout;
    }
}
