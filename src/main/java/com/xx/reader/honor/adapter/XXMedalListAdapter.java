/*
 * Shows medals in a RecyclerView, one icon-and-title row each, taken from a list that the adapter
 * copies and owns. onCreateViewHolder inflates each row into a MedalViewHolder, and
 * onBindViewHolder fills it from the medal at that position. onBindViewHolder also attaches a
 * click handler that opens a medal detail dialog, and a statistics binding. buildStatParams builds
 * the JSON string that both the dialog's statistics and the row's button statistics use.
 */
package com.xx.reader.honor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.main.usercenter.medal.XXMedalDetailDialog;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XXMedalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy of the medals shown; its size is the item count and its positions match the
     * adapter positions.
     */
    private final List<XXMedalModel> medals = new ArrayList<>();
    final Activity activity;

    public XXMedalListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a JSON string, e.g. bid "12", honorMedalId "3", have null gives
     * {"bid":"12","honor_medal_id":"3","is_get":"0"}; if a put throws, the error is printed and
     * the keys already added are still returned.
     */
    final String buildStatParams(String bid, String honorMedalId, Boolean have) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bid", bid);
            jsonObject.put("honor_medal_id", honorMedalId);
            // A null Boolean counts as not obtained, so "1" is written only for an explicit true.
            jsonObject.put("is_get", have != null && have ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Replaces the contents with copies of the given references, so later changes to the caller's
     * list do not reach the adapter; an empty list clears it and a null list makes addAll throw.
     */
    public void setMedals(List<XXMedalModel> xxMedalModels) {
        medals.clear();
        medals.addAll(xxMedalModels);
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only MedalViewHolder instances are bound; onCreateViewHolder creates nothing else.
        if(!(holder instanceof MedalViewHolder))return;

        final MedalViewHolder _holder = (MedalViewHolder) holder;
        XXMedalModel model = medals.get(position);
        YWImageLoader.loadImage(_holder.icon, model.getIcon());
        _holder.title.setText(model.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A medal without detail pages opens no dialog, but the click is still reported to
                // the tracking agent.
                if (model.getViewPagers() == null){
                    EventTrackAgent.onClick(view);
                    return;
                }
                XXMedalDetailDialog dialog = new XXMedalDetailDialog(activity);
                dialog.setPageList(model.getViewPagers());
                // The dialog's statistics reuse the same parameters as the row binding below,
                // under the detail page id.
                dialog.setStatistical(new IStatistical() {
                    @Override
                    public void collect(@NonNull DataSet ds) {
                        ds.put("pdid","book_honor_page_medal_detail");
                        ds.put("x2","1");
                        ds.put("x5",buildStatParams(String.valueOf(model.getCbid()), String.valueOf(model.getHonorLevelId()), model.getHave()));
                    }
                });
                dialog.show();
                EventTrackAgent.onClick(view);
            }
        });

        // Binds this row's click statistics with the medal's bid, level id and obtained flag.
        StatisticsBinder.bindStatistical(holder.itemView,new AppStaticButtonStat("honor_medal",buildStatParams(String.valueOf(model.getCbid()), String.valueOf(model.getHonorLevelId()), model.getHave())));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached (false), as RecyclerView attaches rows itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.xx_book_honor_medal_single_item, parent,false);
        return new MedalViewHolder(inflate);
    }

    static class MedalViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.medal_single_item_img);
            title = itemView.findViewById(R.id.medal_single_item_title);
        }
    }
}
