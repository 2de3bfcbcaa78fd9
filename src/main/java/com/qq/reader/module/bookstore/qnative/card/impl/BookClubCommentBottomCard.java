/*
 * Reads a comment's aggregated topic list and creation time from JSON, then binds the view by
 * hiding the topic tag group and showing the formatted publish time. parseData must run before
 * attachView for the time to appear, since attachView only reads the publishTime field that
 * parsing sets.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.view.TopicCommentTagGroupView;
import com.xx.reader.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookClubCommentBottomCard extends BaseCommentCard
{
    private String publishTime;
    private List<TopicCommentBean> topicList;

    public BookClubCommentBottomCard(NativeBasePage nativebasepage, String s, int i)
    {
        super(nativebasepage, s, i);
    }

    @Override
    public void attachView()
    {
        // Returns early while the card has no root view, so nothing is bound.
        if(getCardRootView() == null)
        {
            return;
        } else
        {
            ((TopicCommentTagGroupView)ViewHolder.findCachedView(getCardRootView(), R.id.topic_group)).setVisibility(View.GONE);
            TextView textview = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.publishtime);
            // When publishTime is empty, the text view keeps whatever text it already held.
            if(!TextUtils.isEmpty(publishTime))
                textview.setText(publishTime);
            return;
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonobject)
        throws Exception
    {
        // A new list is made on each parse, so parsing again replaces the earlier topics instead
        // of appending to them.
        topicList = new CopyOnWriteArrayList<>();
        JSONArray jsonarray = jsonobject.optJSONArray("aggtopiclist");
        if(jsonarray != null)
        {
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject jsonobject1 = jsonarray.optJSONObject(i);
                if(jsonobject1 != null)
                {
                    String s = jsonobject1.optString("aggtopicName");
                    long l = jsonobject1.optLong("id");
                    // Entries with an empty topic name are skipped; a missing id falls back to 0
                    // through optLong.
                    if(!TextUtils.isEmpty(s))
                    {
                        TopicCommentBean topiccommentbean = new TopicCommentBean(s, l);
                        topicList.add(topiccommentbean);
                    }
                }
            }

        }
        // A missing "createtime" is passed to formatTimestamp as 0.
        publishTime = DateTimeUtil.formatTimestamp(jsonobject.optLong("createtime"));
        // Parsing reports success for any input, including one with no topic array.
        return true;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.bookclub_comment_bottom_card;
    }
}
