package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.common.view.nightmode.NightModeConfig;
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
    /** The book whose end this page shows, set by the reader once the book is open. */
    protected QRBook book;

    /** The end page offers its share reward (a gift for sharing the finished book) until it was given once. */
    protected boolean shareRewardAvailable = true;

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

    /** Lays the page out once the reader has its content view; subclasses add their parts. */
    public void init()
    {
        setOrientation(VERTICAL);
    }

    /** The view the reader's flip container shows to the right of the last page. */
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

    public boolean isShareRewardAvailable()
    {
        return shareRewardAvailable;
    }

    /** The share reward was given: the page stops offering it. */
    public void showShareReward()
    {
        shareRewardAvailable = false;
    }

    /** The user starts flipping from the last page towards this page. */
    public void onFlipStart()
    {
        onVisibilityChanged(true);
    }

    /** The flip towards this page was cancelled. */
    public void onFlipBack()
    {
        onVisibilityChanged(false);
    }

    /** The reader's style (background, day or night) changed. */
    public void onStyleChanged(int style)
    {
        onNightModeChanged(NightModeConfig.isNightMode(getContext()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
