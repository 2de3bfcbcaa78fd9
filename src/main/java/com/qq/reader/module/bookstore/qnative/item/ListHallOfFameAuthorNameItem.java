/*
 * Keeps an author's name and id, taken from JSON or set directly through setNameAndId, and shows
 * the name in the row. A tap opens the author's page with both values through the listener's
 * activity. Keys missing from the JSON become empty strings.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * A row of the hall-of-fame author name list (ListCardHallOfFameAuthorName): the author's name; a
 * tap opens the author's page.
 */
public class ListHallOfFameAuthorNameItem extends ListItem {
    private String name = "";
    private String authorId = "";

    @Override
    public void parseData(JSONObject json) {
        // A null entry leaves the current name and id, which are empty by default.
        if (json == null) {
            return;
        }
        setNameAndId(json.optString("name"), json.optString("id"));
    }

    /**
     * Lets a caller fill the row without JSON; parseData also goes through here.
     */
    public void setNameAndId(String name, String authorId) {
        this.name = name;
        this.authorId = authorId;
    }

    public String getName() {
        return name;
    }

    public String getAuthorId() {
        return authorId;
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        TextView nameView = ViewHolder.findCachedView(view, R.id.author_name_text);
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    @Override
    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
        // Nothing opens when the listener gives no activity.
        Activity activity = listener.getFromActivity();
        if (activity != null) {
            JumpActivityUtil.goAuthorPage(activity, authorId, name, null, null);
        }
    }
}
