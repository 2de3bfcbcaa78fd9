/*
 * A BaseAdapter over ListBookItem_2 entries with two row kinds chosen by template: "webpage" rows
 * use the horizontal layout, and all other rows use the vertical one. Each branch inflates its
 * layout only when no recycled view is passed in, fetches child views through
 * ViewHolder.findCachedView and binds the title, cover, popularity, label and text. The vertical
 * row also builds an author line. When a listener is set, a click calls the item's handleClick and
 * then records the click for tracking.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookItem_2;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

public class NativeBookStoreListAdapterKinds extends BaseAdapter {
    Context context;
    /**
     * May be null; getCount then reports 0 and getItem returns null.
     */
    List<Item> items;
    private IEventListener eventListener = null;

    public NativeBookStoreListAdapterKinds(Context context, List<Item> list) {
        this.context = context;
        this.items = list;
    }

    public void setEventListener(IEventListener l) {
        eventListener = l;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null)
            return null;
        return items.get(position);

    }

    @Override
    public int getItemViewType(int position) {
        // Every entry must be a ListBookItem_2. A template of "webpage" gives 0; "detail", null or
        // any other value gives 1.
        ListBookItem_2 listBookItem = (ListBookItem_2) getItem(position);
        String template = listBookItem.getTemplate();
        if ("webpage".equals(template)) {
            return 0;
        }
        if ("detail".equals(template)) {
            return 1;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values returned by getItemViewType, so the list only passes a recycled
        // view from the same row kind into getView.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        int viewtype = getItemViewType(position);
        // Type 0 builds the horizontal row and returns early; everything after this branch is the
        // type 1 row.
        if (viewtype == 0) {
            if (view == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.localstore_listcard_item_horizontal2, null);
            }

            final ListBookItem_2 listBookItem = (ListBookItem_2) getItem(position);

            TextView bookname = (TextView) ViewHolder.findCachedView(view, R.id.book_name);
            ImageView bookcover = (ImageView) ViewHolder.findCachedView(view, R.id.book_cover);
            TextView bookauthor = (TextView) ViewHolder.findCachedView(view, R.id.book_author);
            TextView bookdescription = (TextView) ViewHolder.findCachedView(view, R.id.book_info);
            TextView bookpopulartiy = (TextView) ViewHolder.findCachedView(view, R.id.book_popularity);
            TextView booklabel = (TextView) ViewHolder.findCachedView(view, R.id.book_lable);
            // The label is shown only when both text and color are non-empty. The color must be a
            // string Color.parseColor accepts, such as "#FF5500", or it throws
            // IllegalArgumentException. Otherwise the label is hidden, so a recycled row drops an
            // earlier label.
            if (!TextUtils.isEmpty(listBookItem.getLabelText())
                    && !TextUtils.isEmpty(listBookItem.getLabelColor())) {
                booklabel.setVisibility(View.VISIBLE);
                booklabel.setText(listBookItem.getLabelText());
                booklabel.setBackgroundColor(Color.parseColor(listBookItem.getLabelColor()));
            } else {
                booklabel.setVisibility(View.GONE);
            }

            // The horizontal row loads getImageUrl, while the vertical row loads getCoverUrl.
            YWImageLoader.displayImageWithConfig(bookcover, listBookItem.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());

            bookname.setText(listBookItem.getTitle());
            // The popularity text shows a positive read count, formatted by
            // countTransform and followed by "读过". Otherwise it is cleared.
            if (listBookItem.getReadCount() > 0) {
                bookpopulartiy.setText(Item.countTransform(listBookItem.getReadCount())
                        + "读过");
            } else {
                bookpopulartiy.setText("");
            }

            // The horizontal row shows getSummary, while the vertical row shows getDescription.
            bookdescription.setText(listBookItem.getSummary());
            if (eventListener != null) {

                // The handler captures this bind's item, so clicks on a recycled row act on the
                // item bound last.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listBookItem.handleClick(eventListener);
                        EventTrackAgent.onClick(v);
                    }
                });
            }

            return view;
        }
        // The vertical layout is inflated only when no recycled view arrived; type 1 recycled
        // views already have it.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.localstore_listcard_item_vertical2,
                    null);
        }

        final ListBookItem_2 listBookItem = (ListBookItem_2) getItem(position);
        TextView bookname = (TextView) ViewHolder.findCachedView(view, R.id.book_name);
        ImageView bookcover = (ImageView) ViewHolder.findCachedView(view, R.id.book_cover);
        TextView bookauthor = (TextView) ViewHolder.findCachedView(view, R.id.book_author);
        TextView bookdescription = (TextView) ViewHolder.findCachedView(view, R.id.book_info);
        TextView bookpopulartiy = (TextView) ViewHolder.findCachedView(view, R.id.book_popularity);
        TextView booklabel = (TextView) ViewHolder.findCachedView(view, R.id.book_lable);
        // Same popularity rule as the horizontal row: a positive count is formatted and followed
        // by "读过", and anything else clears the text so stale counts do not remain.
        if (listBookItem.getReadCount() > 0) {
            bookpopulartiy.setText(Item.countTransform(listBookItem.getReadCount())
                    + "读过");
        } else {
            bookpopulartiy.setText("");
        }

        // Same label rule as the horizontal row, including the requirement that the color string
        // be parseable.
        if (!TextUtils.isEmpty(listBookItem.getLabelText())
                && !TextUtils.isEmpty(listBookItem.getLabelColor())) {
            booklabel.setVisibility(View.VISIBLE);
            booklabel.setText(listBookItem.getLabelText());
            booklabel.setBackgroundColor(Color.parseColor(listBookItem.getLabelColor()));
        } else {
            booklabel.setVisibility(View.GONE);
        }


        YWImageLoader.displayImageWithConfig(bookcover, listBookItem.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        // With both author and sub info present, the line reads "author | subinfo". Otherwise it
        // shows whichever one is non-empty. With neither, the text is cleared.
        if (!TextUtils.isEmpty(listBookItem.getAuthor())
                && !TextUtils.isEmpty(listBookItem.getSubInfo()))
        {
            bookauthor.setText(listBookItem.getAuthor() + " | " + listBookItem.getSubInfo());
        }else if(!TextUtils.isEmpty(listBookItem.getAuthor())){
            bookauthor.setText(listBookItem.getAuthor());
        } else if(!TextUtils.isEmpty(listBookItem.getSubInfo())){
        	 bookauthor.setText(listBookItem.getSubInfo());
        } else {
            bookauthor.setText("");
        }
        // Description and title are set on every bind, so recycled rows never keep old text.
        bookdescription.setText(listBookItem.getDescription());
        bookname.setText(listBookItem.getTitle());
        // A click handler is attached only when a listener has been set through setEventListener.
        if (eventListener != null) {

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listBookItem.handleClick(eventListener);
                    EventTrackAgent.onClick(v);
                }
            });
        }

        return view;
    }

}
