package com.qq.reader.view.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qq.reader.common.db.handle.HistoryInfoHandler;
import com.qq.reader.common.utils.DateTimeUtil;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the browse history screen (OnlineHistoryActivity): each entry of HistoryInfoHandler
 * with its title (or its content when it has none) and when it was opened, the latest first.
 */
public class OnlineHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<HistoryInfoHandler.HistoryInfoData> items = new ArrayList<HistoryInfoHandler.HistoryInfoData>();

    public OnlineHistoryAdapter(Context context) {
        this.context = context;
    }

    /** Reads the history from its database. */
    public void loadData() {
        items.clear();
        items.addAll(HistoryInfoHandler.getInstance().getAllHistory());
    }

    /** Forgets the whole history; true when it was cleared. */
    public boolean clearAll() {
        if (HistoryInfoHandler.getInstance().clearAll()) {
            items.clear();
            return true;
        }
        return false;
    }

    /** Forgets one entry. */
    public void removeItem(HistoryInfoHandler.HistoryInfoData item) {
        if (item == null) {
            return;
        }
        items.remove(item);
        HistoryInfoHandler.getInstance().deleteHistory(item.type, item.content);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.social_online_history_item, parent, false);
        }
        HistoryInfoHandler.HistoryInfoData item = items.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.history_item_title);
        TextView timeView = (TextView) convertView.findViewById(R.id.history_item_time);
        titleView.setText(TextUtils.isEmpty(item.title) ? item.content : item.title);
        timeView.setText(DateTimeUtil.formatTime(item.time));
        return convertView;
    }
}
