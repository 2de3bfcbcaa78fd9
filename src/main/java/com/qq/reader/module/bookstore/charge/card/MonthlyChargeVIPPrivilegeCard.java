/*
 * Shows a fixed set of VIP privileges as pages in a ViewPager, with a row of dots under it. The
 * content is hard-coded in buildPrivilegeGroups, three pages of four entries, so parseData accepts
 * any JSON. attachView first reads the logged-in user's VIP type into vipType, then initPager.
 * initPager creates the adapter once, sets it on the pager and rebuilds the dots when their count
 * differs from the page count. It also adds a single listener that widens the selected dot.
 */
package com.qq.reader.module.bookstore.charge.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.charge.view.VIPPrivilegeGroupView;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthlyChargeVIPPrivilegeCard extends ChargeBaseCard {
    private VIPPrivilegeAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Stays -1 until attachView runs and whenever no user is logged in.
     */
    private int vipType;

    @Override
    public int getResLayoutId() {
        return R.layout.charge_vip_privilege;
    }

    public MonthlyChargeVIPPrivilegeCard(NativeBasePage page, String type) {
        super(page, type);
        this.vipType = -1;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Always true, so the card is kept whatever the JSON holds.
        return true;
    }

    @Override
    public void attachView() {
        loadVipType();
        initPager();
    }

    private void initPager() {
        ViewPager pager = (ViewPager) ViewHolder.findCachedView(getCardRootView(), R.id.previlege_container);
        // The adapter and its page views are created on the first attach and reused on later ones.
        if (this.adapter == null) {
            this.adapter = new VIPPrivilegeAdapter(getEvnetListener().getFromActivity(), buildPrivilegeGroups());
        }
        // Keeps up to three pages on each side attached. With the three pages built here, every
        // page stays attached while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(this.adapter);
        // Dots are built from the adapter's page count, so they match the pages before any
        // selection event arrives.
        updateIndicator(this.adapter.getCount());
        // Guarded so that calling attachView again does not add a second listener to the pager.
        if (this.pageChangeListener == null) {
            this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The selected page's dot is drawn wider than the others
                    LinearLayout indicatorLayout = MonthlyChargeVIPPrivilegeCard.this.getIndicatorLayout();
                    // For example, selecting position 1 of 3 makes dot 1 8dp wide and selected,
                    // and dots 0 and 2 4dp wide and not selected.
                    for (int index = 0; index < indicatorLayout.getChildCount(); index++) {
                        View childAt = indicatorLayout.getChildAt(index);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                        if (index == position) {
                            layoutParams.width = YWCommonUtil.dpToPx(8.0f);
                            childAt.setLayoutParams(layoutParams);
                            childAt.setSelected(true);
                        } else {
                            layoutParams.width = YWCommonUtil.dpToPx(4.0f);
                            childAt.setLayoutParams(layoutParams);
                            childAt.setSelected(false);
                        }
                    }
                }
            };
            pager.addOnPageChangeListener(this.pageChangeListener);
        }
    }

    private LinearLayout getIndicatorLayout() {
        return (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.previlege_indicator);
    }

    private void updateIndicator(int count) {
        LinearLayout indicatorLayout = getIndicatorLayout();
        // Dots are rebuilt only when the count changes, so an attach with the same count keeps the
        // current highlight. Rebuilt dots always highlight index 0.
        if (indicatorLayout.getChildCount() != count) {
            if (indicatorLayout.getChildCount() > 0) {
                indicatorLayout.removeAllViews();
            }
            // Each dot gets the common_dp_2 dimension as its left and right margin.
            int dimensionPixelSize = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_2);
            for (int index = 0; index < count; index++) {
                ImageView imageView = new HookImageView(getEvnetListener().getFromActivity());
                // -2 is WRAP_CONTENT for both sides, but the width is then replaced by a fixed 8dp
                // or 4dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.leftMargin = dimensionPixelSize;
                layoutParams.rightMargin = dimensionPixelSize;
                if (index == 0) {
                    imageView.setSelected(true);
                    layoutParams.width = YWCommonUtil.dpToPx(8.0f);
                } else {
                    layoutParams.width = YWCommonUtil.dpToPx(4.0f);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.monthly_viewpager_indicator_selector);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                indicatorLayout.addView(imageView);
            }
        }
    }

    /**
     * Passed to every bindPrivileges call as the key for each privilege's link.
     */
    private String getUrlKey() {
        return "url";
    }

    /**
     * Each array becomes one pager page. Targets run "0" to "11" in the same order as the names.
     * No image ids are given, so imageRes keeps its default.
     */
    private List<VIPPrivilegeGroupView.VIPPrivilegeBean[]> buildPrivilegeGroups() {
        List<VIPPrivilegeGroupView.VIPPrivilegeBean[]> arrayList = new ArrayList<>();
        arrayList.add(createPrivileges(new String[]{"免费读会员书", "优惠购买", "每日礼包", "书籍免广告"}, new String[]{"0", "1", "2", "3"}, null));
        arrayList.add(createPrivileges(new String[]{"书架云分组", "专属装扮", "粉丝特权", "专享限免"}, new String[]{"4", "5", "6", "7"}, null));
        arrayList.add(createPrivileges(new String[]{"身份铭牌", "签到特权", "成长加速", "专属活动"}, new String[]{"8", "9", "10", "11"}, null));
        return arrayList;
    }

    /**
     * targets must be at least as long as names, and so must imageResIds when it is not null.
     * Otherwise indexing throws ArrayIndexOutOfBoundsException.
     */
    private VIPPrivilegeGroupView.VIPPrivilegeBean[] createPrivileges(String[] names, String[] targets, int[] imageResIds) {
        VIPPrivilegeGroupView.VIPPrivilegeBean[] beans = new VIPPrivilegeGroupView.VIPPrivilegeBean[names.length];
        int i = 0;
        while (i < names.length) {
            VIPPrivilegeGroupView.VIPPrivilegeBean bean = new VIPPrivilegeGroupView.VIPPrivilegeBean();
            if (imageResIds != null) {
                bean.imageRes = imageResIds[i];
            }
            bean.name = names[i];
            bean.target = targets[i];
            beans[i] = bean;
            i++;
        }
        return beans;
    }

    private void loadVipType() {
        if (isLogin()) {
            this.vipType = NativeMonthAreaActivity.getVipType(getLoginUser());
        } else {
            this.vipType = -1;
        }
    }

    private class VIPPrivilegeAdapter extends PagerAdapter {
        /**
         * One group view per page is built up front, so a page removed and instantiated again
         * reuses the same view.
         */
        private ArrayList<VIPPrivilegeGroupView> groupViews = new ArrayList<>();
        private List<VIPPrivilegeGroupView.VIPPrivilegeBean[]> groups;

        public VIPPrivilegeAdapter(Context context, List<VIPPrivilegeGroupView.VIPPrivilegeBean[]> list) {
            this.groups = list;
            for (int i = 0; i < list.size(); i++) {
                this.groupViews.add(new VIPPrivilegeGroupView(context));
            }
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // Removes the cached view for the position rather than the passed object. These are
            // the same instance, because instantiateItem returns the cached view.
            viewGroup.removeView(this.groupViews.get(position));
        }

        @Override
        public int getCount() {
            return this.groups.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // The cached view is bound again each time its page is instantiated.
            VIPPrivilegeGroupView groupView = this.groupViews.get(position);
            groupView.bindPrivileges(MonthlyChargeVIPPrivilegeCard.this.getEvnetListener().getFromActivity(), this.groups.get(position), MonthlyChargeVIPPrivilegeCard.this.getUrlKey());
            viewGroup.addView(groupView);
            return groupView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }
    }
}
