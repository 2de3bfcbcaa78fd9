/*
 * Shows search cards as a horizontal, paged carousel inside a frame layout. Each constructor
 * inflates the container, finds its RecyclerView, and attaches a horizontal LinearLayoutManager,
 * the adapter and a PagerSnapHelper, so swipes settle one card at a time. setCards replaces the
 * adapter's data and redraws it. setSearchMode stores the parameter collection that each card gets
 * when it is next bound. A scroll listener tracks the first fully visible card. When that card
 * changes, it compares the visible child counts of the current card and the card it is moving
 * toward, and asks the neighbour to lay out again if the neighbour has more.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.bean.SearchCard;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchCardsHandlerView extends HookFrameLayout {
    private final String logTag = "SearchCardsHandlerView";
    LayoutInflater inflater;
    ViewGroup container;
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    /**
     * Starts at -1 so the first scroll that fully shows position 0 counts as a move right. For
     * example, 0 > -1, so currentPosition becomes 0 and card 1 is checked against card 0.
     */
    private int currentPosition = -1;
    private ListAdapter adapter;
    /**
     * Used until setSearchMode replaces it, and handed to every card in onBindViewHolder.
     */
    private ISearchParamCollection searchParams = new CommonBookSearchParamCollection();

    public SearchCardsHandlerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Counts only direct children whose visibility is VISIBLE; INVISIBLE and GONE both count as
     * hidden. For example, four children with one GONE gives 3, and a null group gives 0.
     */
    private int countVisibleChildren(ViewGroup grid) {
        if (grid == null)
            return 0;
        int i = 0;
        for (int j = 0; j < grid.getChildCount(); j++) {
            if (grid.getChildAt(j).getVisibility() == View.VISIBLE) {
                i++;
            }
        }
        return i;
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // With a null parent the root element's layout_ attributes are not applied, so the
        // container gets whatever params addView supplies by default.
        container = (ViewGroup) inflater.inflate(R.layout.search_cards_container_layout, null);
        addView(container);
        // findViewById searches this view's own children, so it only finds the list after addView
        // has attached the inflated container.
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter(context);
        recyclerView.setAdapter(adapter);

        //对齐方式
        PagerSnapHelper mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取第一个完全可见的ItemPosition
                int curVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (curVisibleItemPosition < 0) {
                    return;
                }
                // May be null if that position has no attached view; relayoutNeighbor then does
                // nothing.
                View cur = layoutManager.findViewByPosition(curVisibleItemPosition);

                if (currentPosition < curVisibleItemPosition) {
                    //右滑
                    currentPosition = curVisibleItemPosition;
                    Logger.d(logTag, "invalidateLayout :   rightView = " + (currentPosition + 1) + " curVisibleItemPosition = " + currentPosition);
                    // For example, moving from card 2 to card 3 compares card 3 with card 4. Card
                    // 4 is null if it has not been created yet.
                    View next = layoutManager.findViewByPosition(currentPosition + 1);
                    relayoutNeighbor(cur, next);
                } else if (currentPosition > curVisibleItemPosition) {
                    //左滑
                    currentPosition = curVisibleItemPosition;
                    Logger.d(logTag, "invalidateLayout :   leftView = " + (currentPosition - 1) + " curVisibleItemPosition = " + currentPosition);
                    View pre = layoutManager.findViewByPosition(currentPosition - 1);
                    relayoutNeighbor(cur, pre);
                }
            }
        });
    }

    /**
     * Only relays out when the neighbour shows more children than the current card: 3 against 4
     * triggers requestLayout, while 4 against 3 or 3 against 3 does nothing. The request is
     * posted, so it runs after this scroll callback returns.
     */
    private void relayoutNeighbor(View cur, View neighbor) {
        if (neighbor == null || cur == null)
            return;
        final ViewGroup curGridContainer = (ViewGroup) cur.findViewById(R.id.layout_card_container);
        int curVisibleChildrenCount = countVisibleChildren(curGridContainer);
        Logger.d(logTag, "cur - > getVisibleItemsCount : " + curVisibleChildrenCount);

        final ViewGroup nextGridContainer = (ViewGroup) neighbor.findViewById(R.id.layout_card_container);
        int nextVisibleChildrenCount = countVisibleChildren(nextGridContainer);
        Logger.d(logTag, "cur - > getVisibleItemsCount : " + nextVisibleChildrenCount);
        if (curVisibleChildrenCount < nextVisibleChildrenCount) {
            Logger.d(logTag, "invalidateLayout :   requestLayout()");
            neighbor.post(new Runnable() {
                @Override
                public void run() {
                    neighbor.requestLayout();
                }
            });
        }
    }

    public void setSearchMode(ISearchParamCollection searchParams) {
        this.searchParams = searchParams;
    }

    /**
     * The adapter copies the entries into its own list, so later edits to the caller's list are
     * not shown until setCards is called again. A null list throws from ArrayList.addAll. Every
     * item is then rebound.
     */
    public void setCards(List<SearchCard> searchCards) {
        adapter.setData(searchCards);
        adapter.notifyDataSetChanged();
    }

    public SearchCardsHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchCardsHandlerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {
        private Context context;
        private List<SearchCard> data = new ArrayList<>();
        /**
         * Converted from 12dp once, when the adapter is created.
         */
        int itemMargin = YWCommonUtil.dpToPx(12.0f);

        public ListAdapter(Context context) {
            this.context = context;
        }

        /**
         * The first card gets the margin on both sides; every other card, including the last, gets
         * it only on the right. With three cards: position 0 is 12/12, position 1 is 0/12 and
         * position 2 is 0/12. A single card takes the first branch.
         */
        private void applyMargins(View view, int pos) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                if (pos == 0) {
                    //首项左右边距一样
                    params.leftMargin = itemMargin;
                    params.rightMargin = itemMargin;
                } else if (pos == data.size() - 1) {
                    params.rightMargin = itemMargin;
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = 0;
                    params.rightMargin = itemMargin;
                }
                view.setLayoutParams(params);
            }
        }

        private void setData(List<SearchCard> list) {
            this.data.clear();
            this.data.addAll(list);
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull ListAdapter.ItemViewHolder holder, int position) {
            // Margins are set on every bind because a recycled holder may have been laid out for a
            // different position.
            applyMargins(holder.itemView, position);
            // If the item layout has no R.id.layout_search_card view, only the margins are
            // applied.
            if (holder.cardView != null) {
                holder.cardView.setSearchMode(searchParams);
                holder.cardView.setCard(data.get(position), false);
            }
        }

        @NonNull
        @NotNull
        @Override
        public ListAdapter.ItemViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets the RecyclerView's own layout
            // params be created for the item before the adapter attaches it.
            View item = LayoutInflater.from(context).inflate(R.layout.layout_search_card_item, parent, false);
            ListAdapter.ItemViewHolder holder = new ListAdapter.ItemViewHolder(item);
            return holder;
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private SearchCardView cardView;

            ItemViewHolder(View view) {
                super(view);
                cardView = (SearchCardView) view.findViewById(R.id.layout_search_card);
            }
        }
    }
}
