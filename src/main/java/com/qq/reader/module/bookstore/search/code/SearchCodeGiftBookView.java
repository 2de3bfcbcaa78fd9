/*
 * A constraint-layout row that shows one gift book item from the search-code book list as a cover,
 * a name and a check box. setViewData keeps one held item object: the first call stores a clone of
 * the given item, and later calls pass the new data into that same object through copyTo.
 * getViewData returns this held object. The check box state always follows the item's selected
 * flag, while setSelectVisible controls whether the box is visible.
 */
package com.qq.reader.module.bookstore.search.code;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

/**
 * 兑礼成功后。多本书列表展示布局。
 */
public class SearchCodeGiftBookView extends HookConstraintLayout {

    /**
     * Views found once in the constructor and reused by each setViewData call.
     */
    private final QRImageView coverView;
    private final TextView nameView;
    private final CheckBox selectBox;
    /**
     * Null until the first setViewData call, which decides whether to clone or copy into it.
     */
    private SearchCodeBookListDialog.SearchCodeBookList.BookItem viewData;

    public SearchCodeGiftBookView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_search_code_gift_book,
                this, true);
        coverView = ViewHolder.findCachedView(this, R.id.iv_book_cover);
        nameView = ViewHolder.findCachedView(this, R.id.tv_book_name);
        selectBox = ViewHolder.findCachedView(this, R.id.cb_select);
    }

    public boolean isChecked() {
        return selectBox.isChecked();
    }

    /**
     * Returns this so calls can be chained, for example setChecked(true).setSelectVisible(...).
     */
    public SearchCodeGiftBookView setChecked(final boolean checked) {
        selectBox.setChecked(checked);
        return this;
    }

    public void setSelectVisible(final boolean visible) {
        selectBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SearchCodeBookListDialog.SearchCodeBookList.BookItem getViewData() {
        return viewData;
    }

    public void setViewData(final SearchCodeBookListDialog.SearchCodeBookList.BookItem viewData) {
        // The given item must be non-null, because both branches call a method on it.
        if (this.viewData == null) {
            this.viewData = viewData.clone();
        } else {
            viewData.copyTo(this.viewData);
        }
        String coverUrl;
        // Type 2 covers are sized to the cover view's measured width and height, which are both 0
        // before the view has been measured; all other types use UniteCover's URL.
        if (viewData.type == 2) {
            coverUrl = Utility.getSizedCoverUrl(viewData.bookId, coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
        } else {
            coverUrl = UniteCover.getCoverUrl(viewData.bookId);
        }
        // An empty URL skips loading, so the cover keeps whatever image it showed before; the same
        // holds for an empty book name below.
        if (!TextUtils.isEmpty(coverUrl)) {
            YWImageLoader.displayImageWithConfig(coverView, coverUrl,
                    YWImageOptionUtil.getInstance().defaultConfig());
        }
        if (!TextUtils.isEmpty(viewData.bookName)) {
            nameView.setText(viewData.bookName);
        }
        setChecked(viewData.selected);
        // A selected item forces the box visible, but an unselected one does not hide it, so
        // visibility otherwise stays as setSelectVisible left it.
        if (viewData.selected) {
            selectBox.setVisibility(VISIBLE);
        }
    }
}
