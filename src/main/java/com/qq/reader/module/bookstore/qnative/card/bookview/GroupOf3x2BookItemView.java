/*
 * Fills a grid of three lines with two books each, up to six books, from a layout that refreshData
 * inflates when isInflate is false. Slot i is found by taking line i % 3 and book position i / 3
 * within that line. Each slot gets a Hor2HorBookModel built from the BookItem and the four extra
 * values stored by setExtraInfo. A click on a book opens its detail page through openBook and then
 * reports the click.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.adapter.Hor2HorBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.card.view.FeedHor2HorBookItemView;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.List;

public class GroupOf3x2BookItemView extends HookLinearLayout implements IMultiTabView {

    /**
     * Line containers; their count is the divisor in refreshData's slot mapping.
     */
    private int[] lineIds = new int[]{R.id.layout_hor_2_book_line_1, R.id.layout_hor_2_book_line_2, R.id.layout_hor_2_book_line_3};
    /**
     * Book positions inside each line.
     */
    private int[] bookIds = new int[]{R.id.layout_book_1,R.id.layout_book_2};
    private Context context;
    private int extraInfo1;
    private int extraInfo2;
    private int extraInfo3;
    private int extraInfo4;

    public GroupOf3x2BookItemView(Context context) {
        super(context);
        this.context = context;
    }

    public GroupOf3x2BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void inflateLayout(Context context) {
        // Keeps the context the layout was inflated with, which openBook later uses to start the
        // detail page.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_feed_grid_3x2_hor_book, this);

    }


    @Override
    public void refreshData(List mDatas, boolean isInflate) {
        try {
            if (mDatas != null && mDatas.size() > 0) {
                if(! isInflate){
                    inflateLayout(context);
                }

                // Stops at min(6, data size); extra items are ignored, and unused slots keep their
                // earlier content.
                for (int i = 0; i < lineIds.length * bookIds.length && i < mDatas.size(); i++) {
                    View lineView = findViewById(lineIds[i % lineIds.length]);
                    // A line absent from the layout skips that slot without shifting later items.
                    if (lineView == null) {
                        continue;
                    }

                    final FeedHor2HorBookItemView bookItemView = (FeedHor2HorBookItemView) lineView.findViewById(bookIds[i / lineIds.length]);

                    if (bookItemView != null) {
                        final BookItem bookItem = (BookItem) mDatas.get(i);
                        final int index = i;
                        Hor2HorBookModel hor2HorBookModel = new Hor2HorBookModelByBookItemAdapter().toHor2HorModel(bookItem,extraInfo1,extraInfo2,extraInfo3,extraInfo4);
                        bookItemView.setViewData(hor2HorBookModel);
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
            ex.printStackTrace();
        }
    }

    /**
     * Starts the detail page only when context is an Activity; exceptions are logged, not
     * rethrown.
     */
    public void openBook(final BookItem bookItem, final int index) {
        try {
            if (context instanceof Activity) {
                JumpActivityUtil.goBookDetail(((Activity) context), String.valueOf(bookItem.getBookId()), bookItem.getStatParamString(), null, null);
            }
        } catch (Exception ex) {
            Logger.e("FeedFirstColumn3VerListCard", ex.getMessage());
        }
    }


    /**
     * The values are passed unchanged to the model adapter on the next refreshData.
     */
    public void setExtraInfo(int extraInfo1, int extraInfo2, int extraInfo3, int extraInfo4) {
        this.extraInfo1 = extraInfo1;
        this.extraInfo2 = extraInfo2;
        this.extraInfo3 = extraInfo3;
        this.extraInfo4 = extraInfo4;
    }
}
