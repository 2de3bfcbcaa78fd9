/*
 * Shows a user's recent search keywords as tappable tags in a flow layout and passes each tap to a
 * registered listener. The attribute-set constructors store the context and inflate the container
 * layout into this view. onFinishInflate then looks up the flow layout and the expand icon and
 * hands the icon to the flow layout. bindTags depends on both steps having run, because it uses
 * the stored context and flowLayout, and each bind rebuilds every tag from the list it is given.
 */
package com.qq.reader.module.bookstore.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.module.bookstore.search.SearchHistory;
import com.qq.reader.module.bookstore.search.stat.SearchHistoryTagStatItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.SearchFlowLayout;
import com.xx.reader.R;

import java.util.List;

public class SearchHistoryTagContainer extends HookRelativeLayout {
    /**
     * Set only by initLayout; bindTags inflates tag views from it.
     */
    Context context;
    private OnTagClickListener tagClickListener;
    private SearchFlowLayout flowLayout;
    private ImageView expandIcon;

    public SearchHistoryTagContainer(Context context) {
        super(context);
    }

    /**
     * Attaching the inflated layout to this view (third argument true) makes its children children
     * of the container, so onFinishInflate can find them by id.
     */
    private void initLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.search_tag_flow_layout,
                this,true);
    }

    public boolean bindTags(List<SearchHistory> tags) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing first means a repeated bind replaces the tags instead of adding to them.
        flowLayout.removeAllViews();
        // At most ten tags are shown: with 25 history entries, only the first ten in list order
        // are bound. An empty list leaves the flow layout empty.
        int size = Math.min(tags.size(),10);
        for (int i = 0; i < size; i++) {
            final SearchHistory history = tags.get(i);
            // Inflating with this as parent but not attached gives the tag view layout params from
            // the container; the view is added to the flow layout further down instead.
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.search_history_tag,
                    this,false);
            TextView textView = vg.findViewById(R.id.search_tag_text);
            ImageView imageView = vg.findViewById(R.id.search_tag_img);
            int imageRes = getTagIcon(history);
            imageView.setImageResource(imageRes);
            // The keyword is shortened by EmoUtils.ellipsize with a limit of 8 and a trailing
            // ellipsis before emotion codes are parsed, and the emotions are sized to match the
            // text.
            textView.setText(EmoUtils.parseEmotion(context,
                    EmoUtils.ellipsize(history.getKeyWord(), 8, "…"),
                    textView.getTextSize()));
            // An entry with no statistics parameters of its own gets a fixed default origin
            // payload. Otherwise the entry's own parameters are bound under the same id.
            if(TextUtils.isEmpty(history.getStatParams())) {
                StatisticsBinder.bindStatistical(vg,new SearchHistoryTagStatItem("text",history.getKeyWord(),"29261","{\"origin\":\"29261\"}"));

            }else {
                StatisticsBinder.bindStatistical(vg,new SearchHistoryTagStatItem("text",history.getKeyWord(),"29261",history.getStatParams()));

            }
            vg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and the click is reported to EventTrackAgent
                    // whether or not a listener is set.
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(history);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            flowLayout.addView(vg);
        }
        // Returns true on every path that completes.
        return true;
    }

    public void setSingleLine() {
        flowLayout.setSingleLineMode(true);
    }

    /**
     * Runs after the inflater has added this view's children, so the ids looked up here resolve to
     * the views that initLayout inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandIcon = (ImageView) findViewById(R.id.expand_icon);
        flowLayout = (SearchFlowLayout) findViewById(R.id.flow_layout);
        flowLayout.setExpandView(expandIcon);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * tag 本身带的图标，目前不显示
     */
    private int getTagIcon(SearchHistory history) {
        // Returning 0 makes setImageResource leave the tag image without a drawable.
        int ret = 0;
        return ret;
    }
    public SearchHistoryTagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public SearchHistoryTagContainer(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }
    public interface OnTagClickListener {
        void onTagClick(SearchHistory history);
    }
}
