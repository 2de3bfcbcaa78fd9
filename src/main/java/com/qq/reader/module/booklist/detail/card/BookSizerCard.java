/*
 * Builds a horizontal category filter for the book list detail page. parseData turns
 * "categoryCountInfo" into Category entries and puts an all-books entry at the front, and
 * attachView hands the list to a HorizontalSizer. selectPosition works as a one-shot flag, so only
 * the first attach after a successful parse forces index 0 to be selected. Selection events go to
 * the hosting activity when it is a BookListDetailActivity.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.model.Category;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.pay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSizerCard extends BaseCard {

    /**
     * Shared with callers through getCategories, so parseData's clear and refill are visible to
     * them as well.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Stays at -1 except between a successful parse and the next attach.
     */
    private int selectPosition = -1;

    public BookSizerCard(NativeBasePage bindPage, String cardRootId) {
        super(bindPage, cardRootId);
    }

    @Override
    public void attachView() {
        View divider = ViewHolder.get(getCardRootView(), R.id.divider);
        divider.setVisibility(View.GONE);
        HorizontalSizer hor = (HorizontalSizer) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.horizontal_scroll_view);

        hor.setData(categories);
        // After a parse sets 0, this block runs once and resets the flag, so later attaches keep
        // whatever item the user picked.
        if(selectPosition == 0){ //只处理第一次
            hor.setSelectPosition(selectPosition);
            selectPosition = -1;
        }

        // With any other host activity, or none, no selection listener is installed.
        if(getEvnetListener().getFromActivity() != null && getEvnetListener().getFromActivity() instanceof BookListDetailActivity)
        hor.setOnItemSelectedListener((BookListDetailActivity) getEvnetListener().getFromActivity());
    }

    @Override protected boolean parseData(JSONObject json) throws Exception {
        // The list is cleared before validation, so a failed parse leaves it empty rather than
        // stale.
        categories.clear();
        JSONArray list = json.optJSONArray("categoryCountInfo");
        if(list == null || list.length() == 0) return false;
        for(int i = 0; i < list.length(); i++){
            JSONObject categoryJsonObject = list.optJSONObject(i);
            Category category = new Category();
            category.parseData(categoryJsonObject);
            categories.add(category);
        }
        // The extra entry is labelled "全部" with id 0 and goes to index 0. Three categories from
        // JSON give four entries, and the synthetic one comes first.
        Category first = new Category();
        first.setCategoryName("全部");
        NativeBasePage page = getBindPage();
        if(page != null && page instanceof BookListDetailPage){
            // The count comes from the page's total book count; on other page types it keeps
            // Category's default.
            first.setCount(((BookListDetailPage) page).getBookCount());
        }
        first.setCategoryId(0);
        categories.add(0, first);
        selectPosition = 0;
        return true;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Looks the view up in the card root on every call rather than caching it.
     */
    public HorizontalSizer getSizer(){
        HorizontalSizer hor = (HorizontalSizer) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.horizontal_scroll_view);
        return hor;
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.qr_booklist_detail_header;
    }

}
