/*
 * Shows a titled, horizontally scrolling row of end-page items, with a button that opens the full
 * recommendation list. A caller sets the parser and then calls loadData, which parses the source
 * string into items, passes them and the book info to the adapter, and redraws through refreshView
 * and updateViews. updateViews shows the row, title and button only while the adapter holds items,
 * and hides all three otherwise. The source key and book info from the last loadData are kept so
 * reloadIfReady can repeat that load.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.qq.reader.appconfig.AppConfigUrls;
import com.qq.reader.common.utils.DrawableStateIds;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.bookstore.qnative.item.TextItem;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageBookInfo;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageParser;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.StatisticsParams;
import com.qq.reader.view.HorizontalRecyclerView;
import com.xx.reader.ActivityNavigator;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.stat.helper.StatHelper;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EndPageHorizonList extends EndPageView
{

    /**
     * This must be set through setParser before loadData, which calls it without a null check.
     */
    private EndPageParser parser;
    private Context context;
    EndPageHorizonListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * This is the index of the item whose title heads the row and the more-list page, and nothing
     * in this class changes it from 0.
     */
    private int currentIndex;
    private HorizontalRecyclerView recyclerView;
    private String sourceKey;
    private EndPageBookInfo bookInfo;
    private TextItem moreText;
    private View contentView;
    private TextView titleView;
    private TextView moreView;
    /**
     * These are the row's items, and the adapter keeps its own copy of them, filled through
     * setItems.
     */
    private List items;

    public EndPageHorizonList(Context context1, AttributeSet attributeset)
    {
        super(context1, attributeset);
        // Orientation 0 is horizontal, and false means the layout is not reversed.
        layoutManager = new LinearLayoutManager(ReaderApplication.getApplicationImp(), 0, false);
        currentIndex = 0;
        moreText = new TextItem();
        items = new LinkedList();
        context = context1;
        // Inflating with this view as root attaches the layout to it, so the returned view is this
        // view itself.
        contentView = LayoutInflater.from(context1).inflate(R.layout.endpage_list_horizontal, this);
        titleView = (TextView)contentView.findViewById(R.id.listTitle_tv);
        moreView = (TextView)contentView.findViewById(R.id.listTitle_more);
        recyclerView = (HorizontalRecyclerView)ViewFinder.findView(getRootView(), R.id.endpage_list_horizontal);
        recyclerView.setLayoutManager(layoutManager);
        // This creates and attaches the adapter, and since there are no items yet, the row, title
        // and button start hidden.
        updateViews();
    }

    private void setupMoreStat()
    {
        StatHelper.bindElementStat(moreView, new StatisticsParams() {

            @Override
            public void collect(DataSet dataset)
            {
                dataset.put("did", "recommend_more");
                dataset.put("dt", "button");
                dataset.put("x2", "3");
                // This runs when the statistics are collected, so the adapter needs book info by
                // then. For example, book id 100 gives {"bid":100}.
                dataset.put("x5", (new StringBuilder()).append("{\"bid\":").append(adapter.getBookInfo().getBookNetId()).append("}").toString());
            }
        });
    }

    public void setParser(EndPageParser endpageparser)
    {
        parser = endpageparser;
    }

    @Override
    public void loadData(String s, EndPageBookInfo endpagebookinfo)
    {
        sourceKey = s;
        bookInfo = endpagebookinfo;
        if(endpagebookinfo != null)
        {
            adapter.setBookInfo(endpagebookinfo);
        }
        // Every load resets the button text to its default, replacing any TextItem given earlier
        // through setMoreText.
        moreText = new TextItem();
        moreText.text = "\u66F4\u591A";
        Collection collection = parser.parse(s, endpagebookinfo, context);
        // A null or empty parse result leaves the previous items and view untouched.
        if(collection != null && collection.size() > 0)
        {
            items.clear();
            items.addAll(collection);
            adapter.setItems(items);
            refreshView();
        }
    }

    public void setMoreText(TextItem textitem)
    {
        if(textitem != null)
        {
            // Null is ignored, so the current text stays.
            moreText = textitem;
        }
    }

    @Override
    public void onVisibilityChanged(boolean flag)
    {
    }

    @Override
    public void onNightModeChanged(boolean flag)
    {
    }

    @Override
    public void onSelectedChanged(boolean flag)
    {
    }

    @Override
    public void refreshView()
    {
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
            updateViews();
        }
        invalidate();
    }

    protected void updateViews()
    {
        if(adapter == null)
        {
            adapter = new EndPageHorizonListAdapter(context);
            recyclerView.setAdapter(adapter);
        }
        // The adapter is read back from the list so the field matches the adapter that is
        // attached.
        adapter = (EndPageHorizonListAdapter)recyclerView.getAdapter();
        // The adapter's count, already set by loadData, decides the visibility, and then the row's
        // own list is pushed to it again.
        if(adapter.getItems().size() > 0)
        {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // The bounds check keeps an empty list from throwing on the title lookup.
            if(currentIndex >= 0 && currentIndex < items.size())
            {
                titleView.setText(((EndPageItem)items.get(currentIndex)).getTitle());
            }
            moreView.setText(moreText.text);
            moreView.setVisibility(View.VISIBLE);
            // The button background is a drawable tinted from the theme's primary color, and a
            // null result leaves the existing background.
            Drawable adrawable[] = DrawableStateIds.tintDrawables(ThemeManager.getInstance().getThemeColor("THEME_COLOR_PRIMARY", 0.5F), new Drawable[] {
                context.getResources().getDrawable(R.drawable.u4)
            });
            if(adrawable != null)
            {
                moreView.setBackground(adrawable[0]);
            }
        } else
        {
            recyclerView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        }
        // This runs on every update and binds the statistics to the button again each time.
        setupMoreStat();
    }

    private List getItemList()
    {
        return items;
    }

    @Override
    public void setBookFormatType(int i)
    {
        super.setBookFormatType(i);
        // Each call replaces the button's click listener. A click needs at least one item and book
        // info on the adapter, because it reads the item at currentIndex and the book id.
        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                ActivityNavigator.openListPage((Activity)context, ((EndPageItem)items.get(currentIndex)).getTitle(), true, true, AppConfigUrls.EndPage.RECOMMEND_URL, null, (new StringBuilder()).append("cbid=").append(adapter.getBookInfo().getBookNetId()).toString(), "guess_page");
                EventTrackAgent.onClick(view);
            }
        });
    }

    public boolean reloadIfReady()
    {
        // This returns false until a loadData call has stored both a key and book info, and after
        // that it repeats that load with the same arguments.
        if(sourceKey == null || bookInfo == null)
        {
            return false;
        } else
        {
            loadData(sourceKey, bookInfo);
            return true;
        }
    }
}
