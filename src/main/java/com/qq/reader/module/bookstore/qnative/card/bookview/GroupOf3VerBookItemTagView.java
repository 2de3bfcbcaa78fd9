/*
 * Column of three tagged book items bound from TagBookItem entries. refreshData inflates the
 * layout when asked and builds each SingleBookModel through
 * SingleBookModelWithColumnIdByBookItemAdapter. It adds the item's tags, tag text and statistics
 * id to that model, then sets a click handler that opens the item's detail. setExtraInfo supplies
 * the column and first-page values and must come before refreshData to take effect.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.TagBookItem;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class GroupOf3VerBookItemTagView extends HookLinearLayout implements IMultiTabView {
    private Context context;
    List<SingleBookItemWithTagView> bookViews = new ArrayList<>();
    private int columnId;
    private boolean isFirstPage;
    /**
     * Passed to the adapter, but setExtraInfo does not set it, so it holds its default of 0 here.
     */
    private int pageId;
    public GroupOf3VerBookItemTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void inflateBooks(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qr_layout_vertical_three_single_book_tag, this);
        bookViews.clear();
        SingleBookItemWithTagView view1 = findViewById(R.id.single_book_content1);
        SingleBookItemWithTagView view2 = findViewById(R.id.single_book_content2);
        SingleBookItemWithTagView view3 = findViewById(R.id.single_book_content3);
        bookViews.add(view1);
        bookViews.add(view2);
        bookViews.add(view3);

        // All three child views get the same statistics view id.
        UIElementIdentify.setViewId(view1,"groupOf3VerBookItemTagView");
        UIElementIdentify.setViewId(view2,"groupOf3VerBookItemTagView");
        UIElementIdentify.setViewId(view3,"groupOf3VerBookItemTagView");
    }

    @Override
    public void refreshData(List data, boolean isInflated) {
        try {
            if (data != null && data.size() > 0) {
                // A false isInflated inflates the layout and rebuilds bookViews. With null or
                // empty data, nothing is inflated or bound.
                if (!isInflated) {
                    inflateBooks(context);
                }
                // Binds at most three entries, one per child view. A view missing from the layout
                // is skipped, and its entry stays unbound.
                for (int position = 0; position < data.size() && position < bookViews.size(); position++) {
                    final SingleBookItemWithTagView book = bookViews.get(position);
                    if(book == null){
                        continue;
                    }
                    final TagBookItem item = (TagBookItem) data.get(position);
                    final SingleBookModel model = new SingleBookModelWithColumnIdByBookItemAdapter().createModel(item, columnId, pageId, isFirstPage);
                    model.setTagItems(item.getBookTags());
                    model.setExtraInfo(item.buildTagText());
                    model.setStatId(item.getCid());
                    book.setViewData(model);
                    book.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context is cast to Activity here. Any exception from the cast or
                            // from opening is printed, and the click is still tracked afterwards.
                            try {
                                item.openDetail((Activity) context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                }
            }

        } catch (Exception e) {
            // A failure, such as an entry that is not a TagBookItem, is printed and stops binding
            // of the entries after it.
            e.printStackTrace();
        }
    }

    public void setExtraInfo(int columnId, boolean isFirstPage) {
        this.columnId = columnId;
        this.isFirstPage = isFirstPage;
    }

}
