package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.module.readpage.ReadPageStateListener;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * Base for end-page views. formatType starts at 1 and every instance is bound to the page stat.
 */
public abstract class EndPageView extends HookLinearLayout
    implements EndPageContract.IEndPageView, ReadPageStateListener
{

    public int formatType;
    /** The book whose end this page shows. */
    protected QRBook book;
    /** The reader's style (day, night, skins) the page is drawn in. */
    protected int style;
    /** The share reward of this end page was granted already. */
    protected boolean shareRewardShown;

    public EndPageView(Context context)
    {
        super(context);
        // Stays 1 until setBookFormatType is called, which subclasses may override to add
        // behavior.
        formatType = 1;
        initStatistics();
    }

    public EndPageView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        formatType = 1;
        initStatistics();
    }

    public void setBookFormatType(int i)
    {
        formatType = i;
    }

    public void initStatistics()
    {
        // Called from both constructors, so every end-page view reports "read_page" as its page
        // id.
        StatisticsBinder.bindPageStat(this, new IStatistical() {

            @Override
            public void collect(DataSet dataset)
            {
                dataset.put("pdid", "read_page");
            }
        });
    }

    /** Makes the page ready to be shown beside the last page of the book. */
    public void init()
    {
        setVisibility(View.VISIBLE);
        refreshView();
    }

    public View getView()
    {
        return this;
    }

    public void setBookInfo(QRBook book)
    {
        this.book = book;
    }

    public QRBook getBookInfo()
    {
        return book;
    }

    public void onStyleChanged(int style)
    {
        this.style = style;
        refreshView();
    }

    /** The reader starts flipping from the last page to this page. */
    public void onFlipStart()
    {
        onVisibilityChanged(true);
    }

    /** The reader flipped back from this page to the last page. */
    public void onFlipBack()
    {
        onVisibilityChanged(false);
    }

    /** The reward for sharing the book is still to be had from this page. */
    public boolean isShareRewardAvailable()
    {
        return !shareRewardShown;
    }

    /** The share reward was granted: the page shows it and offers it no more. */
    public void showShareReward()
    {
        shareRewardShown = true;
        refreshView();
    }

    /** Public so the reader screen can pass its configuration changes on to the end page. */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }
}
