/*
 * Fixed section header card whose title is hard-coded, which parses no data and is never stored on
 * disk.
 */
package com.qq.reader.module.findpage.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FindPageTitleCard extends FindPageBaseCard {

    public FindPageTitleCard(NativeBasePage bindPage, String ecardId) {
        super(bindPage, ecardId);
    }

    @Override
    public void attachView() {
        TextView tvTitle = ViewHolder.get(getCardRootView(), R.id.tv_title_findpage);
        // The header text is the same whatever the card data is.
        tvTitle.setText("热门推荐");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_title_layout;
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) throws Exception {
        return true;
    }
}
