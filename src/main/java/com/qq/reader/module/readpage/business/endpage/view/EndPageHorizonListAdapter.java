/*
 * Feeds end-page items into a RecyclerView, using each item's type as the view type so that a
 * factory can build the matching holder. Every holder gets the same click listener, which switches
 * on the item type (1 to 4), builds a jump URL into the shared jumpUrl and bookId fields, and
 * opens it through openDetailUrl, recording a click statistic for some types. The book info set by
 * the owning view sends comic books down a separate path and supplies the name that openDetailUrl
 * reads.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.task.callback.UrlJumpTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageBookInfo;
import com.qq.reader.module.readpage.business.endpage.view.item.AdEndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.BookEndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.RecommendEndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.ShelfEndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.viewholder.EndPageListBaseViewHolder;
import com.qq.reader.module.readpage.business.endpage.view.viewholder.EndPageViewHolderFactory;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndPageHorizonListAdapter extends RecyclerView.Adapter
{

    private EndPageViewHolderFactory viewHolderFactory;
    private EndPageBookInfo bookInfo;
    private LayoutInflater inflater;
    /**
     * The click listener writes this just before openDetailUrl reads it, so it holds the target of
     * the last clicked item.
     */
    private String jumpUrl;
    /**
     * This is created once in the constructor and shared by all holders.
     */
    private OnItemClickListener itemClickListener;
    private List items;
    private String bookId;
    private Context context;

    public EndPageHorizonListAdapter(Context context1)
    {
        viewHolderFactory = new EndPageViewHolderFactory();
        items = new ArrayList();
        context = context1;
        inflater = LayoutInflater.from(context1);
        itemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int i, EndPageItem endpageitem)
            {
                // Clicks without an item are dropped.
                if(endpageitem == null)
                {
                    return;
                }
                // Types other than 1 to 4 match no case and do nothing.
                int j = endpageitem.getItemType();
                Map<String, String> hashmap = new HashMap<String, String>();
                switch(j)
                {
                case 1:
                    AdEndPageItem adItem = (AdEndPageItem)endpageitem;
                    jumpUrl = adItem.getJumpUrl();
                    // For comic books the ad's URL runs directly, with failures only printed and
                    // no statistic. Other books go through openDetailUrl and report the ad id and
                    // origin.
                    if(bookInfo != null && bookInfo.isComic())
                    {
                        if(bookInfo.isComic())
                        {
                            try
                            {
                                if(!TextUtils.isEmpty(jumpUrl))
                                {
                                    URLCenter.excuteURL((Activity)context, jumpUrl);
                                }
                            }
                            catch(Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    } else
                    {
                        openDetailUrl();
                        hashmap.clear();
                        hashmap.put("aid", adItem.getAdId());
                        hashmap.put("origin", String.valueOf(adItem.getOrigin()));
                        RDM.stat("event_Z580", hashmap, ReaderApplication.getApplicationImp());
                    }
                    break;

                case 2:
                    RecommendEndPageItem recommendItem = (RecommendEndPageItem)endpageitem;
                    bookId = recommendItem.getRecommendBookId();
                    if(bookInfo != null && bookInfo.isComic())
                    {
                        bookInfo.isComic();
                    } else
                    {
                        // The stat params are appended as given. For example, book id 77 with
                        // params s gives a detail link ending in bid=77&stat_params=s.
                        jumpUrl = (new StringBuilder()).append("uniteqqreader://nativepage/book/detail?bid=").append(bookId).append("&stat_params=").append(recommendItem.getStatParams()).toString();
                        openDetailUrl();
                        hashmap.clear();
                        hashmap.put("bid", recommendItem.getRecommendBookId());
                        hashmap.put("origin2", String.valueOf(recommendItem.getOrigin()));
                        RDM.stat("event_Z584", hashmap, ReaderApplication.getApplicationImp());
                    }
                    break;

                case 3:
                    // Shelf items always open their detail page, with no comic check and no
                    // statistic.
                    bookId = ((ShelfEndPageItem)endpageitem).getShelfBookId();
                    jumpUrl = (new StringBuilder()).append("unitexxreader://nativepage/book/detail?bid=").append(bookId).toString();
                    openDetailUrl();
                    break;

                case 4:
                    // Book items build a detail link like recommended items but without stat
                    // params, and they report their own event.
                    BookEndPageItem bookItem = (BookEndPageItem)endpageitem;
                    bookId = bookItem.getBookId();
                    if(bookInfo != null && bookInfo.isComic())
                    {
                        bookInfo.isComic();
                    } else
                    {
                        jumpUrl = (new StringBuilder()).append("uniteqqreader://nativepage/book/detail?bid=").append(bookId).toString();
                        openDetailUrl();
                        hashmap.clear();
                        hashmap.put("bid", bookItem.getBookId());
                        hashmap.put("origin", String.valueOf(bookItem.getOrigin()));
                        RDM.stat("event_Z582", hashmap, ReaderApplication.getApplicationImp());
                    }
                    break;
                }
            }
        };
    }

    public void setItems(List list)
    {
        // Items are copied into this adapter's own list, so later changes to the caller's list do
        // not show until setItems runs again. Null or empty input leaves the list empty.
        items.clear();
        if(list == null || list.size() <= 0)
        {
            return;
        } else
        {
            items.addAll(list);
            return;
        }
    }

    public List getItems()
    {
        return items;
    }

    public EndPageListBaseViewHolder createItemViewHolder(ViewGroup viewgroup, int i)
    {
        // The type passed in is the item type that getItemViewType returns.
        return viewHolderFactory.create(context, i, inflater, viewgroup, itemClickListener);
    }

    public void bindItemViewHolder(EndPageListBaseViewHolder endpagelistbaseviewholder, int i)
    {
        endpagelistbaseviewholder.bindData((EndPageItem)items.get(i));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int i)
    {
        // Because the view type equals the item type, holders are reused only among items of the
        // same type.
        return ((EndPageItem)items.get(i)).getItemType();
    }

    public EndPageBookInfo getBookInfo()
    {
        return bookInfo;
    }

    public void setBookInfo(EndPageBookInfo endpagebookinfo)
    {
        bookInfo = endpagebookinfo;
    }

    private void openDetailUrl()
    {
        // The task runs at once on the calling thread, so the URL opens before the listener goes
        // on to its statistic. Exceptions from the jump are printed and not passed on.
        UrlJumpTask urljumptask = new UrlJumpTask() {

            @Override
            public void run()
            {
                try
                {
                    if(!TextUtils.isEmpty(jumpUrl))
                    {
                        URLCenter.excuteURL((Activity)context, jumpUrl);
                    }
                    return;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        };
        Bundle bundle = new Bundle();
        // getBookInfo() is dereferenced here, so book info must be set before any click reaches
        // this method.
        bundle.putString("name", getBookInfo().getBookName());
        urljumptask.run();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i)
    {
        // The cast holds because onCreateViewHolder only returns holders from
        // createItemViewHolder, which is typed EndPageListBaseViewHolder.
        bindItemViewHolder((EndPageListBaseViewHolder)viewholder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        return createItemViewHolder(viewgroup, i);
    }

    public interface OnItemClickListener
    {

        /**
         * This receives the clicked view, a position and the item, and the shared listener uses
         * only the item.
         */
        void onItemClick(View view, int i, EndPageItem endpageitem);
    }
}
