package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readpage.ReadPageStateListener;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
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
}
