/*
 * Shows a row of selectable sort tags built from a PageRankInfo's action IDs, a description label,
 * and a past-list entry. setData drives it: on a rank tab with more than one action ID it copies
 * them and rebuilds one tag view per ID. It shows the past-list entry only when
 * checkPastListEligible accepts the tab name, which also records the rank key. A tag tap marks
 * that child selected and reports the ID to the OnSelectedListener, which has to be set first; a
 * past-list tap opens NativeBookStorePreviousJournalActivity with the recorded key.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStorePreviousJournalActivity;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class RankInfoSelectedView extends HookLinearLayout {
    /**
     * Own copy, refilled by setData; index i here matches child i of sortContainer, which
     * setTagSelected relies on.
     */
    private final List<PageRankInfo.ActionID> actionIds = new ArrayList<>();
    private LinearLayout sortContainer;
    private TextView originSortView;
    private View sortScrollView;
    private TextView descView;
    private OnSelectedListener selectedListener;
    /**
     * Null unless the context is an Activity; a past-list tap then only records the click.
     */
    private Activity activity;
    private String sourceTag = "";
    /**
     * Set by checkPastListEligible and read on a past-list tap; it keeps the last eligible rank's
     * key.
     */
    private String rankKey = "";
    private String extraKey = "";
    private int styleValue;

    public RankInfoSelectedView(Context context) {
        this(context, null, 44);
    }

    public RankInfoSelectedView(Context context, int style) {
        this(context, null, style);
    }

    public RankInfoSelectedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 44);
    }

    public RankInfoSelectedView(Context context, @Nullable AttributeSet attrs, int style) {
        super(context, attrs);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.styleValue = style;
        LayoutInflater.from(context).inflate(R.layout.qr_layout_rank_info_selected, this, true);
        initView();
    }

    private void initView() {
        sortScrollView = findViewById(R.id.tv_rank_sort_scroll);
        sortContainer = findViewById(R.id.tv_rank_sort);
        descView = findViewById(R.id.tv_rank_desc);
        originSortView = findViewById(R.id.tv_origin_sort);
        originSortView.setOnClickListener(this::onOriginSortClick);
    }

    /**
     * True only for a non-null rankInfo and a tab named exactly as the escaped string; tabName is
     * dereferenced, so it must not be null. On success it records the rank key as a side effect.
     */
    private boolean checkPastListEligible(PageRankInfo rankInfo, String tabName) {
        boolean eligible = false;
        if (rankInfo != null && actionIds != null && tabName.equals("\u6f47\u6e58\u7968\u699c")) {
            eligible = true;
            rankKey = rankInfo.getRankKey();
        }
        return eligible;
    }

    private void resetState() {

    }

    private void onOriginSortClick(View view) {
        resetState();
        // The past-list entry opens the previous lists of the rank it recorded (往期榜单).
        if (activity != null) {
            Intent intent = new Intent(activity, NativeBookStorePreviousJournalActivity.class);
            intent.putExtra("KEY_JUMP_PAGENAME", "pn_previous_rank");
            intent.putExtra("LOCAL_STORE_IN_TITLE", "往期榜单");
            intent.putExtra("rank_origin_cid", rankKey);
            activity.startActivity(intent);
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * Updates the selection look before notifying; selectedListener is called without a check, so
     * it must be set before tags are tapped.
     */
    private void onActionTagClick(int index, PageRankInfo.ActionID actionID, View view) {
        setTagSelected(index);
        selectedListener.onSelected(actionID);
        EventTrackAgent.onClick(view);
    }

    /**
     * Selects only the child at selectedIndex and clears the rest; an out-of-range index clears
     * all.
     */
    private void setTagSelected(int selectedIndex) {
        if (sortContainer == null) {
            return;
        }

        for (int i = 0; i < sortContainer.getChildCount(); i++) {
            View child = sortContainer.getChildAt(i);
            child.setSelected(selectedIndex == i);
        }
    }

    private void rebuildTags() {
        if (sortContainer == null) {
            return;
        }
        sortContainer.removeAllViews();

        boolean isSelected = false;
        for (int i = 0; i < actionIds.size(); i++) {
            PageRankInfo.ActionID actionID = actionIds.get(i);
            // Inflated with no parent, so the item's XML layout params are dropped and the
            // explicit wrap-content params below apply, with a 12dp gap after every tag but the
            // last.
            TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.xx_layout_tag_onprimary_item, null);
            tv.setText(actionID.name);
            tv.setSelected(actionID.selected);
            if (actionID.selected) {
                isSelected = true;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != actionIds.size() - 1) {
                params.rightMargin = YWCommonUtil.dpToPx(12.0f);
            }
            int index = i;
            tv.setOnClickListener((view) -> onActionTagClick(index, actionID, view));
            sortContainer.addView(tv, params);
        }
        // The row shows only if some ID arrives selected; three unselected IDs still get views,
        // but the row stays hidden.
        if (isSelected) {
            sortScrollView.setVisibility(VISIBLE);
        } else {
            sortScrollView.setVisibility(GONE);
        }
    }

    public void setData(PageRankInfo rankInfo, String rankName, String argName, boolean isRankTab) {
        // A null rankInfo or a non-rank tab leaves actionIds and the built tags as they were and
        // only hides the row.
        if (rankInfo != null && isRankTab) {
            actionIds.clear();
            // With one ID or none the list stays empty, so rebuildTags clears the container and
            // hides the row; a single choice offers nothing to pick.
            if (rankInfo.getActionIds() != null && rankInfo.getActionIds().size() > 1) {
                actionIds.addAll(rankInfo.getActionIds());
            } else {
                if (sortScrollView != null) {
                    sortScrollView.setVisibility(GONE);
                }
            }
            rebuildTags();
        } else {
            if (sortScrollView != null) {
                sortScrollView.setVisibility(GONE);
            }
        }
        // The past-list entry is shown for an eligible tab and hidden otherwise.
        if (checkPastListEligible(rankInfo, argName)) {
            originSortView.setVisibility(VISIBLE);
            StatisticsBinder.bindStatistical(originSortView, new AppStaticButtonStat("past_list"));
        } else {
            originSortView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(rankName)) {
            descView.setText(rankName);
            descView.setVisibility(VISIBLE);
        } else {
            descView.setVisibility(GONE);
        }

    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface OnSelectedListener {
        void onSelected(PageRankInfo.ActionID actionID);
    }

}
