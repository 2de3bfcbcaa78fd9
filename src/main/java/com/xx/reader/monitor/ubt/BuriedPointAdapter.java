/*
 * Shows recorded tracking events in a ListView, one row per event with its name, time and
 * parameter string. It colors the event id inside that string red and copies the string to the
 * clipboard when a row is tapped. The shown list, events, is filled from outside through getEvents
 * and replaced wholesale by ListFilter, which matches event names against the typed text. The
 * filter takes a snapshot of events on its first run and filters that snapshot from then on, with
 * lock guarding the copies made on the filter's worker thread.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.qq.reader.common.monitor.debug.EventModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.utils.ClipboardUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuriedPointAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Rows on screen; callers append to it directly and must call notifyDataSetChanged themselves.
     */
    private LinkedList<EventModel> events;

    private ListFilter listFilter;
    /**
     * Snapshot taken the first time the filter runs; events added to the list afterwards are not
     * part of it.
     */
    private ArrayList<EventModel> originalEvents;

    private final Object lock = new Object();

    public BuriedPointAdapter(Context context) {
        events = new LinkedList<>();
        this.context = context;
    }

    /**
     * 根据参数解析出eventId，目前埋点数据有用：eventId={xx}, 这种形式的
     */
    private String extractEventId(String parameter) {
        // Lazy match up to the first comma: "eventId=abc,page=2" yields "abc", and text with no
        // comma after the key yields null.
        Pattern pattern = Pattern.compile("eventId=(.*?),");
        Matcher matcher = pattern.matcher(parameter);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Filter getFilter() {
        if (listFilter == null) {
            listFilter = new ListFilter();
        }
        return listFilter;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three text views are cached in its tag; a recycled row
        // reuses the holder from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buriedpoint, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.paramView = (TextView) convertView.findViewById(R.id.param_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against a position past the current list, which can shrink when filter results
        // replace it; the recycled view is returned unfilled.
        if (events.size() < position + 1)
            return convertView;

        holder.nameView.setText(events.get(position).getEventName());
        holder.timeView.setText(events.get(position).getTime());
        String param = events.get(position).getParameter();
        if (param != null) {
            holder.paramView.setVisibility(View.VISIBLE);

            String eventId = extractEventId(param);

            SpannableStringBuilder spannable = new SpannableStringBuilder(param);

            if (!TextUtils.isEmpty(eventId)) {
                // The id starts right after the first "eventId=" key in param, and that
                // occurrence is the one colored red.
                int eventIndex = param.indexOf("eventId=") + "eventId=".length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        Color.RED);
                spannable.setSpan(foregroundColorSpan, eventIndex,
                        eventIndex + eventId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.paramView.setText(spannable);

            // Effectively final copy so the click listener can read this row's text.
            final SpannableStringBuilder eventInformation = spannable;
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("BuriedPointAdapter", "#EVENT_OUTPUT#" + eventInformation.toString());
                    ClipboardUtil.INSTANCE.copyToClipboard(context, eventInformation.toString());
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            // Recycled rows may still carry the previous row's text and click listener, so both
            // are cleared for events without parameters.
            holder.paramView.setText(null);
            holder.paramView.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    public LinkedList<EventModel> getEvents() {
        return events;
    }

    public class ViewHolder {
        TextView nameView;
        TextView paramView;
        TextView timeView;
    }

    public class ListFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // performFiltering runs on the Filter's background thread, hence the lock around the
            // copies.
            if(originalEvents == null){
                synchronized (lock) {
                    originalEvents = new ArrayList<>(events);// 保存原始数据
                }
            }

            // An empty or null query restores a full copy of the snapshot.
            if(constraint == null || constraint.length() == 0){
                LinkedList<EventModel> list ;
                synchronized (lock) {
                    list = new LinkedList<>(originalEvents);
                }
                results.values = list;
                results.count = list.size();
            }else {
                // Case-insensitive: the query "Click" matches the name "page_click" because the
                // lowercased name contains "click". Names with a space-separated word that starts
                // with the query match too.
                String filterString = constraint.toString().toLowerCase();
                LinkedList<EventModel> values;
                synchronized (lock) {
                    values = new LinkedList<>(originalEvents);
                }

                int count = values.size();
                LinkedList<EventModel> newValues = new LinkedList<EventModel>();

                for(int i = 0;i < count;i++){
                    EventModel value = values.get(i);
                    String valueText = value.getEventName().toString().toLowerCase();


                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(filterString) || valueText.indexOf(filterString.toString()) != -1) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(filterString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // publishResults runs on the main thread and swaps the shown list for the result list,
            // so later appends through getEvents go to that list.
            events = ((LinkedList<EventModel>)results.values);
            // With no matches the list is marked invalid instead of just changed.
            if(results.count > 0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }
}
