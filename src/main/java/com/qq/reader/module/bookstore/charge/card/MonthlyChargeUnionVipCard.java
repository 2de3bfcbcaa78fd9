/*
 * Shows a horizontally scrolling row of joint-membership ads inside a charge page card. parseData
 * turns the "unionVipAds" array into VipUnionBean objects and copies them into one long-lived
 * list, but only when at least one entry parses. attachView binds that same list to a RecyclerView
 * through HorizontalListAdapter. Binding each item loads its image and title, records an exposure
 * stat, and wires a shared click handler that opens the ad's link and records a click stat. The
 * list starts empty, so items appear only after a successful parseData.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.RoundImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyChargeUnionVipCard extends ChargeBaseCard {
    private HorizontalListAdapter adapter;
    /**
     * Created once in the constructor and handed to the adapter by reference, so parseData refills
     * this same instance instead of replacing it.
     */
    private List<VipUnionBean> vipUnionBeans;

    @Override
    public int getResLayoutId() {
        return R.layout.charge_vip_union;
    }

    public MonthlyChargeUnionVipCard(NativeBasePage page, String type) {
        super(page, type);
        this.vipUnionBeans = new CopyOnWriteArrayList();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONArray adsArray = json.optJSONArray("unionVipAds");
        // A missing or empty array returns false and leaves any beans from an earlier parse in
        // place.
        if (adsArray == null || adsArray.length() == 0) {
            return false;
        }
        // Parsing into a temporary list first means a response where no entry parses keeps the old
        // beans instead of emptying the list.
        List<VipUnionBean> arrayList = new ArrayList<>();
        for (int i = 0; i < adsArray.length(); i++) {
            VipUnionBean vipUnionBean = new VipUnionBean();
            // optJSONObject gives null for an entry that is not an object, and parseFromJson
            // rejects it. For example, ["x", {}] yields one bean.
            if (vipUnionBean.parseFromJson(adsArray.optJSONObject(i))) {
                arrayList.add(vipUnionBean);
            }
        }
        if (arrayList.isEmpty()) {
            return false;
        }
        // clear then addAll keeps the list instance the adapter already holds.
        this.vipUnionBeans.clear();
        this.vipUnionBeans.addAll(arrayList);
        return true;
    }

    @Override
    public void attachView() {
        RecyclerView view = (RecyclerView) ViewHolder.findCachedView(getCardRootView(), R.id.union_list);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        view.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), 0, false));
        HorizontalListAdapter horizontalListAdapter = this.adapter;
        // The first attach creates the adapter and sets it on the view. Later attaches pass the
        // bean list again, which forces a full refresh.
        if (horizontalListAdapter == null) {
            view.setAdapter(this.adapter = new HorizontalListAdapter(getEvnetListener().getFromActivity(), this.vipUnionBeans));
        } else {
            horizontalListAdapter.setBeans(this.vipUnionBeans);
        }
        initTitle();
    }

    /**
     * Builds the RDM stat parameters, with cl set to the bean's type and ad_id set to its id. A
     * null bean gives a null map.
     */
    private Map<String, String> buildStatParams(VipUnionBean vipUnionBean) {
        if (vipUnionBean == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("cl", vipUnionBean.type);
        hashMap.put("ad_id", vipUnionBean.id);
        return hashMap;
    }

    protected void initTitle() {
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        unifyCardTitle.setTitle("联合会员");
        // 8 is View.GONE, which hides the right-hand part of the title.
        unifyCardTitle.setRightPartVisibility(8);
    }

    /**
     * Caches the image, title and button views of one item so binding does no lookups.
     */
    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView image;
        private TextView title;
        private TextView button;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundImageView) itemView.findViewById(R.id.union_img);
            this.title = (TextView) itemView.findViewById(R.id.union_title);
            this.button = (TextView) itemView.findViewById(R.id.union_btn);
        }
    }

    public class VipUnionBean {
        private String id;
        private String imageUrl;
        private String intro;
        private String title;
        private String type;
        private String value;
        private String positionId;

        /**
         * Fails only for a null object. optString turns each missing key into an empty string, so
         * an entry with no fields still counts as parsed.
         */
        boolean parseFromJson(JSONObject json) {
            if (json == null) {
                return false;
            }
            this.imageUrl = json.optString("imageUrl");
            this.intro = json.optString("intro");
            this.id = json.optString("id");
            this.type = json.optString("type");
            this.title = json.optString("title");
            this.value = json.optString("value");
            this.positionId = json.optString("positionId");
            return true;
        }
    }

    private class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {
        Context context;
        /**
         * Pixel sizes are converted from dp once, when the adapter is built.
         */
        int edgeGap = YWCommonUtil.dpToPx(16.0f);
        int rightGap = YWCommonUtil.dpToPx(12.0f);
        int cornerRadius = YWCommonUtil.dpToPx(8.0f);
        List<VipUnionBean> beans;

        public HorizontalListAdapter(Context context, List<VipUnionBean> list) {
            this.context = context;
            this.beans = list;
        }

        /**
         * Sets horizontal spacing by position. The first item gets 16dp on the left and 12dp on
         * the right, the last gets 0 and 16dp, and the others get 0 and 12dp. With one item, the
         * first-item branch wins, so it ends with 12dp on the right.
         */
        private void applyMarginByPosition(View view, int i) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            if (i==0) {
                params.leftMargin = this.edgeGap;
                params.rightMargin = this.rightGap;
            }else if (i == beans.size()-1) {
                params.leftMargin = 0;
                params.rightMargin = this.edgeGap;
            }else {
                params.leftMargin = 0;
                params.rightMargin = this.rightGap;
            }
            view.setLayoutParams(params);
        }

        /**
         * A null list is ignored and the current list is kept.
         */
        public void setBeans(List<VipUnionBean> list) {
            if (list == null) {
                return;
            }
            this.beans = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(HorizontalListViewHolder horizontalListViewHolder, int i) {
            applyMarginByPosition(horizontalListViewHolder.itemView, i);
            VipUnionBean bean = beans.get(i);
            horizontalListViewHolder.image.setType(3);
            horizontalListViewHolder.image.setRadius(cornerRadius);
            YWImageLoader.displayImageWithConfig(horizontalListViewHolder.image, bean.imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
            horizontalListViewHolder.title.setText(bean.title);
            // One listener serves both the button and the whole item, and the clicked view decides
            // which stat is recorded. It captures the bean of this bind, so rebinding a holder
            // replaces it.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In-app links go through URLCenter, anything else opens as a web page
                    if (!TextUtils.isEmpty(bean.value) && bean.value.contains("uniteqqreader")) {
                        // Errors from URLCenter are printed and swallowed, so the click stats
                        // below are still recorded.
                        try {
                            URLCenter.excuteURL(MonthlyChargeUnionVipCard.this.getEvnetListener().getFromActivity(), bean.value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        JumpActivityUtil.openWebPage(MonthlyChargeUnionVipCard.this.getEvnetListener().getFromActivity(), bean.value, null);
                    }
                    // A button click records event_G9 and an item click records event_G11.
                    if (view == horizontalListViewHolder.button) {
                        RDM.stat("event_G9", MonthlyChargeUnionVipCard.this.buildStatParams(bean), ReaderApplication.getApplicationImp());
                    } else if (view == horizontalListViewHolder.itemView) {
                        RDM.stat("event_G11", MonthlyChargeUnionVipCard.this.buildStatParams(bean), ReaderApplication.getApplicationImp());
                    }
                    EventTrackAgent.onClick(view);
                }
            };
            horizontalListViewHolder.button.setOnClickListener(clickListener);
            horizontalListViewHolder.itemView.setOnClickListener(clickListener);
            // event_G10 is recorded on every bind, so an item scrolled back into view is counted
            // again.
            RDM.stat("event_G10", MonthlyChargeUnionVipCard.this.buildStatParams(bean), ReaderApplication.getApplicationImp());
            // This tracking uses positionId as cl, while the RDM params above use type as cl.
            StatisticsBinder.bindStatistical(horizontalListViewHolder.itemView, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", bean.positionId);
                    dataSet.put("dt", "aid");
                    dataSet.put("did", bean.id);
                }
            });
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new HorizontalListViewHolder(LayoutInflater.from(this.context).inflate(R.layout.monthly_union_item_layout, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // With a null list there are no items.
            List<VipUnionBean> list = this.beans;
            if (list == null) {
                return 0;
            }
            return list.size();
        }
    }
}
