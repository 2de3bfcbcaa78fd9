/*
 * Shows up to ten books in five lines of two, inflating its layout in both constructors, so
 * refreshData ignores isInflate. refreshData walks every slot row by row, hiding slots past the
 * data size and whole lines whose first slot is empty. It binds the remaining slots with
 * Hor2HorBookModels built from the four values set by setExtraInfo. Subclasses can swap the layout
 * through getResLayoutId and adjust each slot through onBookViewBound, which is called for every
 * slot before that slot is shown or hidden.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.adapter.Hor2HorBookModelByRankItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.card.view.FeedHor2HorSmallBookItemView;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.List;

public class GroupOf5x2BookItemView extends HookLinearLayout implements IMultiTabView {

    private int[] lineIds = new int[]{R.id.layout_hor_2_book_line_1, R.id.layout_hor_2_book_line_2,
            R.id.layout_hor_2_book_line_3, R.id.layout_hor_2_book_line_4, R.id.layout_hor_2_book_line_5};
    private int[] bookIds = new int[]{R.id.layout_book_1, R.id.layout_book_2};
    private Context context;
    private int extraInfo1;
    private int extraInfo2;
    private int extraInfo3;
    private int extraInfo4;

    public GroupOf5x2BookItemView(Context context) {
        super(context);
        this.context = context;
        inflateLayout(context);
    }


    @Override
    public void refreshData(List mDatas, boolean isInflate) {
        try {
            if (mDatas != null && mDatas.size() > 0) {
                int totalCount = lineIds.length * bookIds.length;
                int row = lineIds.length;
                int col = bookIds.length;
                int count = mDatas.size();
                // Index of the next data element to bind; it advances only when a book view was
                // actually bound.
                int datapos = 0;
                for (int i = 0; i < totalCount; i++) {
                    int li = i / col;
                    int bi = i % col;
                    View lineView = findViewById(lineIds[li]);
                    if (lineView == null) {
                        continue;
                    }
                    // Every line gets the same statistics id, so lines are told apart only by
                    // their position.
                    UIElementIdentify.setViewId(lineView, "layout_hor_2_book_line");

                    FeedHor2HorSmallBookItemView bookItemView = (FeedHor2HorSmallBookItemView) lineView.findViewById(bookIds[bi]);
                    // Runs for slots that end up hidden too, and receives null if the book id is
                    // not found in the line.
                    onBookViewBound(bookItemView, bi, li);
                    if (li * col + bi + 1 > count) {
                        //不需要显示更多
                        if (bi == 0) {
                            //当前行第一个不需要显示 同时隐藏当前行
                            lineView.setVisibility(GONE);
                        }
                        bookItemView.setVisibility(GONE);
                    } else {
                        //需要显示更多
                        lineView.setVisibility(VISIBLE);

                        // When a book view is missing, datapos does not advance, so the next slot
                        // receives this item instead.
                        if (bookItemView != null) {
                            final BookItem bookItem = (BookItem) mDatas.get(datapos);
                            Hor2HorBookModel hor2HorBookModel = new Hor2HorBookModelByRankItemAdapter().toHor2HorModel(bookItem, extraInfo1, extraInfo2, extraInfo3, extraInfo4);
                            // Gives the item view its position in the data list.
                            bookItemView.setIndex(datapos);
                            bookItemView.setViewData(hor2HorBookModel);
                            UIElementIdentify.setViewId(bookItemView, "layout_book");
                            bookItemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // getContext must be an Activity; otherwise the cast
                                        // fails, the error is printed, and the click is still
                                        // reported.
                                        bookItem.openDetail((Activity) getContext());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    EventTrackAgent.onClick(v);
                                }
                            });
                            datapos++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void inflateLayout(Context context) {
        this.context = context;
        // getResLayoutId runs during construction, so an override should return its id without
        // relying on fields set in the subclass constructor.
        LayoutInflater.from(context).inflate(getResLayoutId(), this);
    }

    protected int getResLayoutId() {
        return R.layout.layout_feed_grid_5x2_hor_book;
    }


    public void setExtraInfo(int extraInfo1, int extraInfo2, int extraInfo3, int extraInfo4) {
        this.extraInfo1 = extraInfo1;
        this.extraInfo2 = extraInfo2;
        this.extraInfo3 = extraInfo3;
        this.extraInfo4 = extraInfo4;
    }

    public GroupOf5x2BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    /**
     * Empty by default; a hook for subclasses to style each slot, given the book position bi and
     * the line index li.
     */
    protected void onBookViewBound(FeedHor2HorSmallBookItemView bookItemView, int bi, int li) {

    }
}
