/*
 * Shows a subtitle, a background image and an author postcard image above a horizontally scrolling
 * row of FreeItem books. parseExtraData reads the three text fields and parseItem builds each
 * FreeItem. bindBookList copies the displayed items into itemList and hands them to the inner
 * adapter. The adapter turns each item into a HorSlotBookModel, reports its exposure and wires a
 * click that jumps to the book. statVisibleItemExposure relies on the layoutManager and itemList
 * saved by bindBookList, so it reports nothing until the list has been bound.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView4PenguinSelect;
import com.qq.reader.module.feed.subtab.FeedBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.HorizontalRecyclerView;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 企鹅严选组合卡
 */
public class FeedPenguinSelectBookCard extends FeedCommonBaseCard {

    /**
     * 副标题
     */
    private String pushName;
    /**
     * 背景图url
     */
    private String bgImgUrl;
    /**
     * 作者明信片图片url
     */
    private String authorImgUrl;
    /**
     * Books currently shown, in display order; reused across binds and read by
     * statVisibleItemExposure.
     */
    private List<Item> itemList;
    /**
     * Created in bindBookList and kept so visible positions can be read from the manager actually
     * attached to the list; null before the first bind.
     */
    private LinearLayoutManager layoutManager;

    public FeedPenguinSelectBookCard(NativeBasePage bindPage, int index, int loadType) {
        super(bindPage, "PenguinSelectBookCard", index, loadType);
    }

    @Override
    protected String getStatModuleKey() {
        return "bookList";
    }

    @Override
    protected int getMaxItemCount() {
        return -1;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected void parseExtraData(JSONObject jsonObject) {
        super.parseExtraData(jsonObject);
        // optString returns an empty string for a missing key, so these fields are never null
        // after parsing.
        pushName = jsonObject.optString("pushName");
        bgImgUrl = jsonObject.optString("bgImgUrl");
        authorImgUrl = jsonObject.optString("authorImgUrl");
    }

    @Override
    protected Item parseItem(int i, JSONObject jsonObject) {
        FreeItem bookItem = new FreeItem();
        bookItem.parseData(jsonObject);
        return bookItem;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_penguin_select_book;
    }

    @Override
    protected void bindAuthorImages() {
        super.bindAuthorImages();
        RoundImageView authorBg = ViewHolder.get(getCardRootView(), R.id.im_author_bg);
        ImageView authorPostcard = ViewHolder.get(getCardRootView(), R.id.im_author_postcard);

        YWImageLoader.loadImage(authorBg, bgImgUrl,
                YWImageOptionUtil.getInstance().defaultConfig());
        YWImageLoader.loadImage(authorPostcard, authorImgUrl,
                YWImageOptionUtil.getInstance().defaultConfig());
    }

    @Override
    protected void bindBookList(List<Item> dataProvider) {
        // The shared card divider is hidden on every bind.
        ViewHolder.get(getCardRootView(), R.id.layout_card_divider)
                .setVisibility(View.GONE);
        HorizontalRecyclerView recyclerView = ViewHolder.get(getCardRootView(),
                R.id.rv_book_list);

        // A new horizontal manager replaces the previous one on each bind, and the field is
        // updated to match.
        layoutManager = new
                LinearLayoutManager(getEvnetListener().getFromActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 设置Item之间的间距
        if (recyclerView.getItemDecorationCount() == 0 || recyclerView.getItemDecorationAt(0) == null) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(
                    YWCommonUtil.dpToPx(12f),
                    YWCommonUtil.dpToPx(16f),
                    layoutManager.getOrientation()
            ));
        }

        // The list is reused and cleared so a rebind replaces the previous items instead of
        // appending to them.
        if (itemList == null) {
            itemList = new ArrayList<>(mDispaly);
        } else {
            itemList.clear();
        }

        // Takes mDispaly entries, in the order given by displayIndexes. For example, with mDispaly
        // 3 and displayIndexes {4, 0, 2}, itemList holds dataProvider items 4, 0 and 2.
        // displayIndexes must have at least mDispaly valid positions.
        for (int i = 0; i < mDispaly; i++) {
            itemList.add(dataProvider.get(displayIndexes[i]));
        }
        // The first bind creates the adapter; later binds reuse it and replace its data. Either
        // way the adapter holds its own copy of itemList, and the notify call below redraws it.
        if (recyclerView.getAdapter() == null) {
            BookListAdapter adapter = new BookListAdapter(getEvnetListener().getFromActivity(), itemList);
            recyclerView.setAdapter(adapter);
        } else {
            ((BookListAdapter) recyclerView.getAdapter()).setDataList(itemList);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void bindCardTitle() {
        super.bindCardTitle();
        UnifyCardTitle cardTitle = ViewHolder.get(getCardRootView(), R.id.layout_card_title);
        cardTitle.setStyle(5);
        // pushName is shown as the subtitle under the title, and both right-side item colours use
        // keep_gray0.
        cardTitle.setSubTitleBelowTitle(pushName);
        cardTitle.setPadding(YWCommonUtil.dpToPx(12f), 0, YWCommonUtil.dpToPx(12f), 0);
        cardTitle.setRightItmesColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0),
                getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0));
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // A new decoration model is built and set on every call, and the method always returns
        // true.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(12, 0, 12, 12);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected void statVisibleItemExposure() {
        // Skips reporting before bindBookList has run or when no book is shown.
        if (layoutManager != null && itemList != null && !itemList.isEmpty()) {
            int showItemSize = itemList.size();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // Reports each position from first to last visible; any position past the end of
            // itemList is skipped.
            for (int i = firstVisible; i <= lastVisible; ++i) {
                if (i < showItemSize) {
                    FreeItem trackItem = (FreeItem) itemList.get(i);
                    if (trackItem != null) {
                        statItemExposure("bid", String.valueOf(trackItem.getBookId()), i);
                    }
                }
            }
        }
    }

    /**
     * Keeps its own copy of the item list, so later changes to itemList reach the adapter only
     * through setDataList.
     */
    private class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookListViewHolder> {
        private Context context;
        private List<Item> dataList;

        public BookListAdapter(Context context, @NonNull List<Item> dataList) {
            this.context = context;
            this.dataList = new ArrayList<>(dataList.size());
            this.dataList.addAll(dataList);
        }

        @NonNull
        @Override
        public BookListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The cast in onBindViewHolder expects this layout's root to be a
            // FeedHor3BookItemView4PenguinSelect.
            View view = View.inflate(context, R.layout.layout_whole_hor_3_book_item_view, null);
            return new BookListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final BookListViewHolder holder, int position) {
            final FreeItem item = (FreeItem) dataList.get(position);
            HorSlotBookModelByFreeItemAdapter adapter = new HorSlotBookModelByFreeItemAdapter();
            // A fresh converter per bind builds the display model from the item, the card index,
            // loadType and the model type.
            final HorSlotBookModel horSlotBookModel = adapter.convert(item, index, loadType, getModelType(), true);

            try {
                // On a FeedBasePage, exposure on bind counts only while that page is visible; on
                // any other host it always counts. Exceptions from reporting are printed and
                // swallowed so binding still finishes.
                if (getBindPage() instanceof FeedBasePage) {
                    if (((FeedBasePage) getBindPage()).getPageVisible()) {
                        statItemExposure("bid", String.valueOf(item.getBookId()), position);
                    }
                } else {
                    statItemExposure("bid", String.valueOf(item.getBookId()), position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((FeedHor3BookItemView4PenguinSelect) holder.itemView).setViewData(horSlotBookModel);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at click time rather than the bind-time position.
                    // The jump needs the context to be an Activity; a failed jump is printed and
                    // the click is still tracked.
                    statItemClick("bid", String.valueOf(item.getBookId()), holder.getAdapterPosition());
                    try {
                        item.jump((Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public void setDataList(List<Item> dataList) {
            // A null or empty list is ignored, and the adapter keeps its previous items.
            if (dataList != null && dataList.size() > 0) {
                if (this.dataList == null) {
                    this.dataList = new ArrayList<Item>(dataList.size());
                    this.dataList.addAll(dataList);
                } else {
                    this.dataList.clear();
                    this.dataList.addAll(dataList);
                }
            }
        }

        class BookListViewHolder extends RecyclerView.ViewHolder {
            BookListViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Puts space after each item on the trailing edge for the given orientation: spacing after
     * every item but the last, and lastSpacing after the last. For example, with five horizontal
     * items and 12dp/16dp, positions 0 to 3 get 12dp on the right and position 4 gets 16dp.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int lastSpacing;
        private final int orientation;

        public SpaceItemDecoration(int spacing, int lastSpacing, int orientation) {
            this.spacing = spacing;
            this.lastSpacing = lastSpacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            switch (orientation) {
                case RecyclerView.HORIZONTAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = spacing;
                    } else {
                        outRect.right = lastSpacing;
                    }
                    break;
                case RecyclerView.VERTICAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = spacing;
                    } else {
                        outRect.bottom = lastSpacing;
                    }
                    break;
            }
        }
    }
}
