/*
 * Builds a multi-tab card where each tab shows a group of three vertical book items. parseTabItem
 * turns each tab's JSON object into a BookItem. createTabViews builds one GroupOf3VerBookItemView
 * per entry in tabModels, in the same order, so view i belongs to tab i. The item style passed to
 * each view comes from cardStyle, and the span count depends on the host page.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3VerBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.subtab.rbgp.FeedGirlPage;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 多tab卡片
 */
public class FeedMultiTabVer3BookUnitCard extends FeedMultiTabBaseCard<BookItem> {
    public FeedMultiTabVer3BookUnitCard(NativeBasePage bindPage, int index, int loadType) {
        super(bindPage, "FeedMutiTabVer3BookUnitCard", index, loadType);
    }

    /**
     * Only cardStyle 1 gives style 20; any other value gives 43.
     */
    private int getItemStyle() {
        return cardStyle == 1 ? 20 : 43;
    }

    @Override
    protected BookItem parseTabItem(int i, JSONObject jsonObject) {
        // A missing tab object gives null rather than an empty BookItem.
        if (jsonObject == null) {
            return null;
        }
        BookItem item = new BookItem();
        item.parseData(jsonObject);
        return item;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
    }

    @Override
    protected int getSpanCount() {
        // Three columns on a FeedGirlPage, four on any other page.
        return getBindPage() instanceof FeedGirlPage ? 3 : 4;
    }

    @Override
    public List<View> createTabViews() {
        List<View> views = new ArrayList<>();

        for (int i = 0; i < tabModels.size(); i++) {
            // Each view is new, so the padding added below is applied once and never stacks across
            // calls.
            GroupOf3VerBookItemView groupOf3VerBookItemView = new GroupOf3VerBookItemView(getEvnetListener().getFromActivity());
            groupOf3VerBookItemView.setExtraInfo(getItemStyle(), true);
            // Every view gets 12dp added to its right padding; only views after the first also get
            // 12dp added to the bottom. For example, starting from zero padding, tab 0 ends with
            // right 12dp and bottom 0, and tab 1 ends with right 12dp and bottom 12dp.
            if (i == 0) {
                groupOf3VerBookItemView.setPadding(groupOf3VerBookItemView.getPaddingLeft(), groupOf3VerBookItemView.getPaddingTop(), groupOf3VerBookItemView.getPaddingRight() + YWCommonUtil.dpToPx(12f), groupOf3VerBookItemView.getPaddingBottom());
            } else {
                groupOf3VerBookItemView.setPadding(groupOf3VerBookItemView.getPaddingLeft(), groupOf3VerBookItemView.getPaddingTop(), groupOf3VerBookItemView.getPaddingRight() + YWCommonUtil.dpToPx(12f), groupOf3VerBookItemView.getPaddingBottom() + YWCommonUtil.dpToPx(12f));
            }
            views.add(groupOf3VerBookItemView);
        }

        return views;
    }
}
