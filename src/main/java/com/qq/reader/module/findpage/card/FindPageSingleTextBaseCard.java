/*
 * Base for cards that show one line of text and, when it is tapped, ask the page's event listener
 * to run doFunction with from_singlecard=true in a Bundle. Subclasses supply the text and a stat
 * type, and type 0 adds an exposure event on each bind and a click event on each tap. These cards
 * parse no server data and are never cached on disk.
 */
package com.qq.reader.module.findpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public abstract class FindPageSingleTextBaseCard extends FindPageBaseCard {

    public FindPageSingleTextBaseCard(NativeBasePage bindPage, String ecardId) {
        super(bindPage, ecardId);
        mDataState = 1001;
    }

    @Override
    public void attachView() {
        TextView textView = ViewHolder.get(getCardRootView(), R.id.single_tv);
        if (textView != null) {
            String contentStr = getText();
            // A null or empty text from the subclass falls back to a generic refresh prompt.
            if (!TextUtils.isEmpty(contentStr)) {
                textView.setText(contentStr);
            } else {
                textView.setText("点此刷新,获取更多数据");
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getEvnetListener() != null) {
                        Bundle b = new Bundle();
                        b.putBoolean("from_singlecard", true);
                        if (getEvnetListener() != null) {
                            getEvnetListener().doFunction(b);
                        }
                        // The click event is sent only when a listener was present, after
                        // doFunction has run.
                        if (getStatType() == 0) {
                            RDM.stat("event_C321", null, ReaderApplication.getApplicationImp());
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        // Sent on every attachView, so each rebind counts as another exposure.
        if (getStatType() == 0) {
            RDM.stat("event_C320", null, ReaderApplication.getApplicationImp());
        }
    }

    public abstract int getStatType();

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_card_single_text_layout;
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) throws Exception {
        return true;
    }


    public abstract String getText();
}
