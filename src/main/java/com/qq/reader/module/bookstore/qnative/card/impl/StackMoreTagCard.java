/*
 * A variant of StackNewOtherTagCard that shows every tag with no truncation. It clears hasMore
 * after a successful parse, hides the title and shows the spacer, and uses adapter style 3.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.StackTagCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import java.util.List;

import org.json.JSONObject;

public class StackMoreTagCard extends StackNewOtherTagCard {
    public StackMoreTagCard(NativeBasePage bindPage, String typeCode) {
        super(bindPage, typeCode);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A failed parent parse is returned unchanged and hasMore is left as is.
        if (!super.parseData(jsonObject)) {
            return false;
        }
        // Set only after the parent parse succeeds, so this card never reports more items.
        hasMore = false;
        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
        TextView tvTitle = ViewHolder.get(getCardRootView(), R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        ViewHolder.get(getCardRootView(), R.id.space).setVisibility(View.VISIBLE);
    }

    @Override
    protected List<StatckTagGridItem> limitItems(StackTagCardModel model) {
        // Returns the model's whole tag list instead of a limited subset.
        return model.getTagList();
    }

    @Override
    protected int getAdapterStyle() {
        return 3;
    }


}
