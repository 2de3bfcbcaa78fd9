/*
 * Shows a reminder card for the most recently read book, built from its own layout on a rounded
 * background, and reports it to statistics. The constructor inflates the layout, binds the cover,
 * name, description, read-button and close views, then registers a collector with
 * StatisticsBinder. The collector reads latestBook each time it runs, so it adds nothing while
 * that field is null. Callers reach the close button through getCloseView to attach their own
 * handling.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.module.feed.model.LatestReadBookItem;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

import java.net.URLEncoder;

public class LatestReadBookRemindView extends HookRelativeLayout {
    private ImageView coverView;
    private ImageView closeView;
    private TextView bookNameView;
    private TextView descView;
    private TextView readButton;
    private Context context;
    private LatestReadBookItem latestBook;

    public ImageView getCloseView() {
        return closeView;
    }

    public LatestReadBookRemindView(Context context) {
        this(context, null);
    }

    public LatestReadBookRemindView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LatestReadBookRemindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.latest_read_book_remind_view_layout, this, true);
        setBackgroundResource(R.drawable.bg_round_rect_black_8dp);
        bindViews();
        initStatistics();
    }

    private void bindViews() {
        coverView = findViewById(R.id.iv_book_cover);
        closeView = findViewById(R.id.iv_close);
        bookNameView = findViewById(R.id.tv_book_name);
        descView = findViewById(R.id.tv_desc);
        readButton = findViewById(R.id.btn_to_read);
    }

    private void initStatistics(){
        // The collector is bound once here but runs later, so it sees the current latestBook
        // rather than the value at construction.
        StatisticsBinder.bindStatistical(this, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                if(latestBook!=null) {
                    ds.put("dt", "bid");
                    ds.put("did", latestBook.getBookName());
                    // The whole "stat_params=..." pair is URL-encoded as one value, using the
                    // history text FeedTabInfoPreloadManager returns at collection time.
                    ds.put("param",  URLEncoder.encode("stat_params="+ FeedTabInfoPreloadManager.getInstance().getShowHistoryText()));
                }
            }
        });

    }



}
