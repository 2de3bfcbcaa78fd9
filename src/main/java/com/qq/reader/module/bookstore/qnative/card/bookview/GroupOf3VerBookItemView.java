/*
 * Shows up to three books in the three slots of a layout that is inflated on demand, each slot
 * being a SingleBookItemView. refreshData inflates the layout when isInflate is false and collects
 * the three slot views into bookViews. It then turns each BookItem into a SingleBookModel, using
 * the columnId and showExtra last stored by setExtraInfo, and binds it along with a click handler
 * that opens the book detail page. Neither constructor inflates anything, so bookViews stays
 * empty, and refreshData binds nothing, until a call with isInflate false has run.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.module.feed.util.FeedDataUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class GroupOf3VerBookItemView extends HookLinearLayout implements IMultiTabView {
    private int columnId;
    private boolean showExtra;


    /**
     * Slot views in data order: entry i shows element i of mDatas.
     */
    List<SingleBookItemView> bookViews = new ArrayList<>();

    private Context context;

    public GroupOf3VerBookItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only an Activity context can start the detail page; with any other context the click does
     * nothing. Failures are logged instead of thrown, so a bad item cannot crash the click.
     */
    private void openBook(final BookItem bookItem, final int index) {
        try {
            if (context instanceof Activity) {
                JumpActivityUtil.goBookDetail(((Activity) context), String.valueOf(bookItem.getBookId()), bookItem.getStatParamString(), null, null);
            }
        } catch (Exception ex) {
            Logger.e("GroupOfThreeVerBookItemView", ex.getMessage());
        }
    }

    public GroupOf3VerBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    // 动态加载 qr_layout_vertical_three_single_book
    private void inflateLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.qr_layout_vertical_three_single_book, this);
        SingleBookItemView bookItem1 = (SingleBookItemView) findViewById(R.id.single_book_content1);
        SingleBookItemView bookItem2 = (SingleBookItemView) findViewById(R.id.single_book_content2);
        SingleBookItemView bookItem3 = (SingleBookItemView) findViewById(R.id.single_book_content3);
        // Cleared first so the list holds just the three views found in this inflation.
        bookViews.clear();
        bookViews.add(bookItem1);
        bookViews.add(bookItem2);
        bookViews.add(bookItem3);
    }


    @Override
    public void refreshData(List mDatas, boolean isInflate) {
        try {

            // A null or empty list leaves the current slots untouched.
            if (null != mDatas && mDatas.size() > 0) {
                if (!isInflate){
                    inflateLayout(context);
                }

                // Both bounds apply: five items fill only three slots, and two items leave the
                // third slot showing whatever it held before.
                for (int i = 0; i < mDatas.size() && i < bookViews.size(); i++) {
                    SingleBookItemView bookItemView = bookViews.get(i);
                    if (bookItemView != null) {
                        final BookItem bookItem = (BookItem) mDatas.get(i);
                        final int index = i;
                        // columnId and showExtra are read at bind time, so setExtraInfo must be
                        // called before this to affect the result.
                        SingleBookModel model = new SingleBookModelWithColumnIdByBookItemAdapter().createModel(bookItem, columnId,  FeedDataUtil.parseTag(bookItem.tagInfo),showExtra);
                        bookItemView.setViewData(model);

                        bookItemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openBook(bookItem, index);
                                EventTrackAgent.onClick(v);
                            }
                        });
                    }
                }

            }
        } catch (Exception ex) {
            // A failure partway through the loop, such as an element that is not a BookItem, stops
            // binding but keeps the slots already filled.
            ex.printStackTrace();
        }
    }

    /**
     * Only stores the values; they take effect on the next refreshData.
     */
    public void setExtraInfo(int columnId, boolean showExtra) {
        this.columnId = columnId;
        this.showExtra = showExtra;
    }
}
