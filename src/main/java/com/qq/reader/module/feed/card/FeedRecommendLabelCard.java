/*
 * Shows a title above a horizontal row of recommendation labels. parseData fills title and
 * labelDataList and uses the first label's origin as the column id and card stat info. attachView
 * binds the title, rebuilds the list's layout manager, decoration and adapter, reports exposure
 * and sets the divider. Exposure and click events go to RDM with each label's own stat_params.
 * Exposure is sent only when the host page, cast to NativeServerPageOfFeedRecommend, reports
 * itself as exposed.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.subtab.recommend.page.NativeServerPageOfFeedRecommend;
import com.qq.reader.module.feed.widget.FeedRecommendLabelView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendLabelCard extends FeedBaseCard {

    private String title;
    /**
     * Created once and refilled by parseData; each adapter takes a copy, so a later parse does not
     * change an adapter already set.
     */
    private ArrayList<FeedRecommendLabelView.RecommendLabelData> labelDataList = new ArrayList<>();

    private View dividerView;

    public FeedRecommendLabelCard(NativeBasePage baseContainer, String columnId) {
        super(baseContainer, columnId);
        mDataState = 1001;
    }

    /**
     * RDM打点 - label点击
     */
    private void rdmClick(String statParams) {
        // A label without stat_params sends no click event.
        if (TextUtils.isEmpty(statParams)) {
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("pn", "pn_featured_feed");
        data.put("pdid", "pn_featured_feed");
        // dis carries the current time in milliseconds as a string.
        data.put("dis", System.currentTimeMillis() + "");
        data.put("stat_params", statParams);

        RDM.stat("event_feed_click", data, ReaderApplication.getApplicationImp());
    }

    /**
     * RDM打点 - label曝光
     */
    private void rdmShow(String statParams) {
        // Same payload as rdmClick, but sent under the exposure event name; labels without
        // stat_params send nothing.
        if (TextUtils.isEmpty(statParams)) {
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("pn", "pn_featured_feed");
        data.put("pdid", "pn_featured_feed");
        data.put("dis", System.currentTimeMillis() + "");
        data.put("stat_params", statParams);

        RDM.stat("event_feed_exposure", data, ReaderApplication.getApplicationImp());
    }

    private FeedRecommendLabelView.RecommendLabelData parseLabelData(JSONObject labelObj) {
        if (labelObj == null) {
            return null;
        }
        // Each field is filled only from keys found below; stat_params is kept as the serialized
        // JSON object.
        FeedRecommendLabelView.RecommendLabelData data = new FeedRecommendLabelView.RecommendLabelData(null, null);
        data.setItemId(labelObj.optString("item_id"));

        //RDM
        JSONObject rdmObject = labelObj.optJSONObject("stat_params");
        if (rdmObject != null) {
            data.setStatParams(rdmObject.toString());
        }

        JSONObject extObj = labelObj.optJSONObject("ext_info");
        if (extObj != null) {
            data.setTagName(extObj.optString("tagname"));
            data.setTagReader(extObj.optString("tagreader"));
            data.setOrigin(extObj.optString("origin"));
            // Only non-empty bid values are kept, and the id list is set only if at least one
            // remains. For example, [{"bid":"1"},{"bid":""},{}] gives ["1"].
            JSONArray array = extObj.optJSONArray("booklist");
            if (array != null && array.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int idx = 0; idx < array.length(); idx++) {
                    String bid = array.optJSONObject(idx).optString("bid");
                    if (!TextUtils.isEmpty(bid)) {
                        list.add(bid);
                    }
                }
                if (list.size() > 0) {
                    data.setBookIds(list);
                }
            }
        }

        return data;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        // Only the base parsing runs here; per-label stats come from each label's stat_params.
        super.analysisStatData(jsonObject);
        /**
         * 各自Item会有各自的stat_params
         */
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = ViewHolder.get(getCardRootView(), R.id.layout_card_title);
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setStyle(0);
        cardTitle.setTitle(title);
        // The title's right part is hidden.
        cardTitle.setRightPartVisibility(View.GONE);

        RecyclerView labelList = ViewHolder.get(getCardRootView(), R.id.rv_recommend_label);
        // The layout manager is replaced on each attach.
        labelList.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Any decoration at index 0 is removed before adding the new one, so repeated attaches
        // keep a single spacing decoration.
        if (labelList.getItemDecorationCount() > 0 && labelList.getItemDecorationAt(0) != null) {
            labelList.removeItemDecoration(labelList.getItemDecorationAt(0));
        }
        // The orientation 0 equals RecyclerView.HORIZONTAL, so each label except the last gets
        // 16dp on its right.
        labelList.addItemDecoration(new SpaceItemDecoration(YWCommonUtil.dpToPx(16f), 0));
        // A new adapter is built on each attach from a copy of the current labels.
        RecommendLabelAdapter adapter = new RecommendLabelAdapter(getEvnetListener().getFromActivity(), labelDataList);
        labelList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Exposure is attempted on every attach; cardExposure decides whether anything is sent.
        cardExposure();

        dividerView = ViewHolder.get(getCardRootView(), R.id.qr_card_common_divider);
        // The divider reference must be stored first, because updateDividerVisibility does nothing
        // while it is null.
        updateDividerVisibility();
    }

    @Override
    public void cardExposure() {
        try {
            // On a host that is not NativeServerPageOfFeedRecommend, the cast throws and the catch
            // swallows it, so no exposure is sent.
            NativeServerPageOfFeedRecommend bindPage = (NativeServerPageOfFeedRecommend) getBindPage();
            if (bindPage != null && bindPage.isExposed()) {
                if (labelDataList.size() > 0) {
                    for (int idx = 0; idx < labelDataList.size(); idx++) {
                        rdmShow(labelDataList.get(idx).getStatParams());
                    }
                }
                statColumnExposure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Logs the whole raw card JSON.
        QRLogger.log(jsonObject.toString());
        // 标题
        title = jsonObject.optString("title");
        //标签
        if (labelDataList != null) {
            // Clearing first makes each parse replace the labels rather than append to them.
            labelDataList.clear();
        }

        JSONArray labelArray = jsonObject.optJSONArray("data");
        if (labelArray != null && labelArray.length() > 0) {
            for (int idx = 0; idx < labelArray.length(); idx++) {
                FeedRecommendLabelView.RecommendLabelData labelData = parseLabelData(labelArray.optJSONObject(idx));
                if (labelData != null) {
                    labelDataList.add(labelData);
                }
            }
        }

        // With no labels, the column id and card stat info keep their earlier values.
        if (labelDataList.size() > 0) {
            String cid = labelDataList.get(0).getOrigin();
            mCardStatInfo = new CardStatInfo(cid);
            setColumnId(cid);
        }
        // Returns true even when no labels were parsed.
        return true;
    }

    /**
     * 卡片位置为1时隐藏分割线
     */
    public void updateDividerVisibility() {

        if (dividerView == null) {
            return;
        }

        // Position 1 hides the divider; any other position shows it.
        if (getPosition() == 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_recommend_label;
    }

    private class RecommendLabelAdapter extends RecyclerView.Adapter<RecommendLabelAdapter.RecommendLabelHolder> {
        private Context context;
        private ArrayList<FeedRecommendLabelView.RecommendLabelData> dataList;

        public RecommendLabelAdapter(Context context, List<FeedRecommendLabelView.RecommendLabelData> list) {
            this.context = context;
            // The adapter copies the list it receives, so later changes to labelDataList do not
            // reach it.
            dataList = new ArrayList<>();
            dataList.addAll(list);
        }

        @NonNull
        @Override
        public RecommendLabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FeedRecommendLabelView v = new FeedRecommendLabelView(context);
            return new RecommendLabelHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecommendLabelHolder holder, int position) {
            FeedRecommendLabelView.RecommendLabelData data = dataList.get(position);
            if (data == null) {
                return;
            }
            View v = holder.itemView;
            if (v == null) {
                return;
            }
            if (v instanceof FeedRecommendLabelView) {
                ((FeedRecommendLabelView) v).setViewData(data);
            }
            //点击事件
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpActivityUtil.goRecommendLabel(getEvnetListener().getFromActivity(), data.getItemId(), data.getTagName(), null);
                    rdmClick(data.getStatParams());
                    EventTrackAgent.onClick(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RecommendLabelHolder extends RecyclerView.ViewHolder {
            public RecommendLabelHolder(FeedRecommendLabelView itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Adds spacing on the trailing edge after every item except the last, which gets none. For
     * example, with four horizontal labels, positions 0 to 2 get spacing on the right and position
     * 3 gets none.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int orientation;

        public SpaceItemDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            switch (orientation) {
                case RecyclerView.HORIZONTAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = spacing;
                    }
                    break;
                case RecyclerView.VERTICAL:
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = spacing;
                    }
                    break;
            }
        }
    }
}
