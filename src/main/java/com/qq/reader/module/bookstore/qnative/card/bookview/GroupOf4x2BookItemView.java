/*
 * Shows up to ten books as five rows of two slots, filling each slot from a list of BookBean
 * entries in list order. bindBookList walks the slots, hides rows and slots beyond the list
 * length, and converts each book through BookViewDataConverter using the extra values last set by
 * setExtraInfo. Each filled slot opens book detail on click and is registered for exposure
 * statistics. The layout is inflated from getResLayoutId during construction, so subclasses can
 * swap the layout while reusing the same slot ids.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.stat.data.StatItem;
import com.qq.reader.module.bookstore.qnative.card.converter.BookViewDataConverter;
import com.qq.reader.module.bookstore.qnative.card.model.BookItemViewModel;
import com.qq.reader.module.feed.card.view.FeedHor2HorRankBookItemView;
import com.qq.reader.module.feed.multitab.view.IBookListView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.ExposureStatistics;
import com.xx.reader.ActivityNavigator;
import com.xx.reader.R;
import com.xx.reader.main.feed.bean.BookBean;

import java.util.List;

public class GroupOf4x2BookItemView extends HookLinearLayout implements IBookListView {
    private Context context;
    //有几行
    private int[] bookLineIds = new int[]{R.id.layout_hor_2_book_line_1,
            R.id.layout_hor_2_book_line_2,
            R.id.layout_hor_2_book_line_3,
            R.id.layout_hor_2_book_line_4,
            R.id.layout_hor_2_book_line_5
    };
    //每行几本书
    private int[] bookIds = new int[]{R.id.layout_book_1, R.id.layout_book_2};

    /**
     * These four values are handed unchanged to BookViewDataConverter.convert, so setExtraInfo
     * must run before bindBookList for them to reach the item models; until then they are 0.
     */
    private int extraType;
    private int extraSource;
    private int extraPosition;
    private int extraFlag;

    public GroupOf4x2BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    public GroupOf4x2BookItemView(Context context) {
        super(context);
        this.context = context;
        inflateLayout(context);
    }

    /*
    设置额外信息
     */
    public void setExtraInfo(int extraType, int extraSource, int extraPosition, int extraFlag) {
        this.extraType = extraType;
        this.extraSource = extraSource;
        this.extraPosition = extraPosition;
        this.extraFlag = extraFlag;
    }


    /**
     * Runs from both constructors, so an overriding getResLayoutId is called before any subclass
     * field initializers and must not rely on them.
     */
    protected void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(getResLayoutId(), this);
    }

    @Override
    public void bindBookList(List list, boolean needReBindData) {
        try {
            if (list != null && list.size() > 0) {
                // Total slot count is rows times books per row: 5 × 2 = 10, so list entries past
                // the tenth are never shown.
                int count = bookLineIds.length * bookIds.length;
                int lineCount = bookLineIds.length;//几行
                int bookCount = bookIds.length;//每行几本书
                int totalBookCount = list.size();
                int listCounter = 0;//列表的计数器
                for (int loopCounter = 0; loopCounter < count; loopCounter++) {
                    // Slots are numbered row by row; with 2 books per row, loop index 5 maps to
                    // row 2 (third row), book 1 (second slot).
                    int currentLineIndex = loopCounter / bookCount;//当前行的序号
                    int currentBookIndex = loopCounter % bookCount;//当前第几本书

                    View layoutLine = findViewById(bookLineIds[currentLineIndex]);

                    // A row id missing from the inflated layout is skipped, so a smaller layout
                    // just fills fewer slots.
                    if (layoutLine == null) {
                        continue;
                    }
                    FeedHor2HorRankBookItemView layoutbook = layoutLine.findViewById(bookIds[currentBookIndex]);

                    int currentPosition = currentLineIndex * bookCount + currentBookIndex + 1;//当前是第几本书, 下标从1开始
                    // With 3 books, slots 1–3 are filled and slot 4 is hidden while row 2 stays
                    // visible; slot 5 is the first in row 3, so that whole row collapses, as do
                    // rows 4 and 5.
                    if (currentPosition > totalBookCount) {
                        if (currentBookIndex == 0) {//第一本书的时候，让行空间也被挤掉

                            layoutLine.setVisibility(View.GONE);
                        }
                        layoutbook.setVisibility(View.GONE);
                    } else {
                        // Rows hidden by an earlier bind with a shorter list are made visible
                        // again here.
                        layoutLine.setVisibility(View.VISIBLE);
                        if (layoutbook != null && list.size() > listCounter) {
                            BookBean bookBean = (BookBean) list.get(listCounter);
                            if (bookBean != null) {
                                BookItemViewModel itemViewData = new BookViewDataConverter().convert(bookBean, extraType, extraSource, extraPosition, extraFlag);
                                // The index passed is the list position starting at 0, and
                                // listCounter advances only after a non-null book has been bound.
                                layoutbook.setIndex(listCounter);//设置序号
                                layoutbook.setViewData(itemViewData);
                                listCounter++;

                                layoutbook.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        openBookDetail(bookBean, v);
                                    }
                                });

                                String cbid = String.valueOf(bookBean.getCbid());
                                String alg = bookBean.getStat_params();
                                String eBookPosition = String.valueOf(bookBean.getPosition());
                                // Ties exposure reporting for this slot to the book id, its stat
                                // parameters and its server-side position.
                                ExposureStatistics.bind(layoutbook, new StatItem(cbid, null, alg, null, eBookPosition));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigation only happens when the view was created with an Activity context and the book has
     * a non-null cbid; otherwise the click does nothing.
     */
    final void openBookDetail(BookBean mBookStoreBookEntity, View view) {
        if (context instanceof Activity) {
            Long cbid = mBookStoreBookEntity.getCbid();
            if (cbid != null) {
                ActivityNavigator.openBookDetail((Activity) context, cbid.longValue());
            }
        }
    }

    protected int getResLayoutId() {
        return R.layout.layout_feed_grid_4x2_rank_hor_book;
    }


}
