/*
 * Describes one grid section whose item list can be cut to a limit behind an expand-all header.
 * The Builder fills a GridParams. build decides on the cut, wires the expand header's callback and
 * sets the main header's visible count, then wraps that same GridParams in the content object. The
 * Builder, the content and the click callback all share this one mutable GridParams, so a click
 * changes what the content reports. setItems and setExpandLimit must be called before build to
 * take effect.
 */
package com.qq.reader.plugin.decogift;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

public class DecoGridExpandContent<T> {
    private GridParams<T> params;

    public static class Builder<T> {
        private GridParams<T> params;

        /**
         * The delegate is kept so that the expand click can ask it to rebuild its lists.
         */
        public Builder(DecoGridDelegate<T> delegate) {
            this.params = new GridParams<>(delegate);
        }

        private DecoGridHeader createHeader(int count, int layoutId) {
            return new DecoGridHeader(count, layoutId);
        }

        private DecoGridHeader createCallbackHeader(int count, int layoutId, IGridCallback callback) {
            return new DecoGridHeader(count, layoutId, callback);
        }

        public Builder<T> setItems(List<T> items) {
            this.params.items = items;
            return this;
        }

        public Builder<T> setExpandLimit(int limit) {
            GridParams<T> gridParams = this.params;
            gridParams.expandLimit = limit;
            // The expand header gets the fixed count 9999, which DecoGridDelegate.getHeaderView
            // passes to its callback's onBind.
            gridParams.expandHeader = createHeader(9999, R.layout.qr_card_layout_expand_all);
            return this;
        }

        public Builder<T> setHeader(int count, int layoutId, IGridCallback callback) {
            this.params.header = createCallbackHeader(count, layoutId, callback);
            return this;
        }

        public DecoGridExpandContent<T> build() {
            prepareHeaders();
            return new DecoGridExpandContent<>(this.params);
        }

        /**
         * Example: 10 items with limit 6 sets expanded, shows the first 6 and gives the main
         * header, if set, a visible count of 6. A click then clears expanded, sets that count to
         * 10 and refreshes the delegate, which drops the expand header. Calling this method again
         * re-runs applyLimit and cuts the list once more.
         */
        public void prepareHeaders() {
            GridParams<T> gridParams = this.params;
            gridParams.expanded = gridParams.applyLimit();
            GridParams<T> gridParams2 = this.params;
            if (gridParams2.expanded && gridParams2.expandHeader != null) {
                this.params.expandHeader.setCallback(new IGridCallback() {
                    @Override
                    public void onBind(View bindView, int count) {
                        // The flag is read at bind time because a click may have cleared it after
                        // this callback was installed.
                        if (Builder.this.params.expanded) {
                            bindView.setVisibility(View.VISIBLE);
                            bindView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Builder.this.params.expanded = false;
                                    if (Builder.this.params.header != null) {
                                        Builder.this.params.header.setVisibleCount(Builder.this.params.getVisibleCount());
                                    }
                                    if (Builder.this.params.delegate != null) {
                                        Builder.this.params.delegate.refresh();
                                    }
                                    EventTrackAgent.onClick(v);
                                }
                            });
                            return;
                        }
                        bindView.setVisibility(View.GONE);
                        bindView.setOnClickListener(null);
                    }
                });
            }
            GridParams<T> gridParams3 = this.params;
            if (gridParams3.header != null) {
                gridParams3.header.setVisibleCount(gridParams3.getVisibleCount());
            }
        }
    }

    private DecoGridExpandContent(GridParams<T> params) {
        this.params = params;
    }

    public DecoGridHeader getHeader() {
        return this.params.header;
    }

    public DecoGridHeader getExpandHeader() {
        return this.params.expandHeader;
    }

    public List<T> getVisibleItems() {
        return this.params.getVisibleItems();
    }

    public List<T> getAllItems() {
        return this.params.items;
    }

    public boolean isExpanded() {
        return this.params.expanded;
    }

    private static class GridParams<T> {
        DecoGridDelegate<T> delegate;
        int expandLimit;
        DecoGridHeader expandHeader;
        boolean expanded;
        DecoGridHeader header;
        List<T> items;
        List<T> limitedItems;

        public GridParams(DecoGridDelegate<T> delegate) {
            this.delegate = delegate;
        }

        private boolean applyLimit() {
            // The list is cut only when there is a positive limit, an expand header and more items
            // than the limit; 6 items with limit 6 stay whole.
            if (this.expandLimit <= 0 || this.expandHeader == null || this.items == null || this.items.size() <= this.expandLimit) {
                return false;
            }
            List<T> list = this.items;
            // subList gives a view over the first expandLimit items, not a copy.
            this.limitedItems = list.subList(0, this.expandLimit);
            return true;
        }

        private int sizeOf(List<?> list) {
            // A null list counts as 0 items.
            return list == null ? 0 : list.size();
        }

        public List<T> getVisibleItems() {
            return this.expanded ? this.limitedItems : this.items;
        }

        public int getVisibleCount() {
            return sizeOf(this.expanded ? this.limitedItems : this.items);
        }
    }
}
