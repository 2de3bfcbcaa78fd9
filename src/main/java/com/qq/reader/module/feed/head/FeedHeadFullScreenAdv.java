/*
 * Drives a full-screen banner carousel in the feed header: a HeadViewPager shows the inner
 * Headadapter's views, a click opens the tagged Advertisement, and page selection restarts
 * auto-scroll and replays the number and chart animations. A click sends statistics and writes
 * stat_params into the ad's bundle. It then either opens a matching qurl through URLCenter,
 * appending the pager's per-link auto-scroll count as posId, or hands the click to the ad itself.
 * The adapter's getItemPosition and destroyItem share a stale counter, so views leave the
 * container only after a data change has marked them stale.
 */
package com.qq.reader.module.feed.head;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatUtils;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.HeadViewPager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeadFullScreenAdv implements View.OnClickListener, ViewPager.OnPageChangeListener, IEventListener {
    protected Activity activity;
    protected HeadViewPager viewPager;
    protected Headadapter adapter;
    private OnBannerSelectListener listener;
    private FeedHeadNewNewUser newUser;

    @Override
    public void onClick(View v) {
        // Views without an Advertisement tag skip all reporting and navigation but still reach
        // EventTrackAgent at the end.
        if (v.getTag() != null && v.getTag() instanceof Advertisement) {
            Advertisement adv = (Advertisement) v.getTag();
            StatData statData = new StatData();
            // Any exception while building or sending this first report is printed and the click
            // goes on.
            try {
                JSONObject object = new JSONObject();
                object.put("origin", adv.e());
                adv.z().a().putString("stat_params", object.toString());
                statData.a("pn_feedfirstpage");
                statData.c(adv.e());
                statData.e("aid");
                statData.f(String.valueOf(adv.c()));
                StatManager.b(statData);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A separate RDM event records the ad's numeric id under origin.
            Map<String, String> map = new HashMap<String, String>();
            map.put("origin", String.valueOf(adv.c()));
            RDM.stat("event_C111", map, ReaderApplication.getApplicationImp());
            String statParams = null;
            // 准备上报
            try {
                JSONObject object = new JSONObject();
                object.put("origin", "11605"); // 固定值
                statParams = object.toString();
                // If JSON building fails, statParams stays null and is passed as null to
                // StatUtils.a below.
                adv.z().a().putString("stat_params", statParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 处理点击动作
            if (URLCenter.isMatchQURL(adv.g())) {
                String link = adv.g();
                // 附带该链接的轮播计数
                if (viewPager.clickCounts.get(link) != null) {
                    // For example, a link with a count of 3 becomes link + "&posId=3"; a link that
                    // never auto-scrolled gets no posId.
                    link = link + "&posId=" + viewPager.clickCounts.get(link);
                }
                try {
                    Logger.e("adv", link);
                    // Failures while opening the link are printed and swallowed, so the tracking
                    // call below still runs.
                    URLCenter.excuteURL(activity, StatUtils.a(link, statParams));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 非 qurl 链接交由广告自身处理
                adv.z().a(this);
            }
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Expects a real page index into the adapter's views; the number view and the histogram found
     * by id each get b() called only if present.
     */
    private void playNumberAnimations(int position) {
        View view = adapter.getViews().get(position);
        if (view != null) {
            RisingNumberView numberView = view.findViewById(R.id.feedheadadv_maintext);
            if (numberView != null) {
                numberView.b();
            }
            NewHistogramView histogramView = view.findViewById(R.id.feedheadadv_graphlayout);
            if (histogramView != null) {
                histogramView.b();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each selection restarts the 5-second auto-scroll timer, so a manual swipe also delays
        // the next automatic move.
        viewPager.startAutoScroll();
        // The pager reports virtual positions; with 3 views, position 4 maps to view 1, and the
        // ads list is indexed with the same value, so it must be at least as long as views.
        int realPosition = position % adapter.getViews().size();
        playNumberAnimations(realPosition);
        if (listener != null) {
            listener.onBannerSelected(adapter.getAdvertisements().get(realPosition).f());
        }

    }

    public interface OnBannerSelectListener {
        public void onBannerSelected(String eventLabel);
    }

    @Override
    public void doFunction(Bundle arg0) {

    }

    @Override
    public Activity getFromActivity() {
        return activity;
    }

    /**
     * Pager adapter over prebuilt views; onPageSelected reads the view and the ad that share an
     * index.
     */
    protected class Headadapter extends PagerAdapter {
        FeedHeadFullScreenAdv owner;

        public ArrayList<View> getViews() {
            return views;
        }

        /**
         * Counts items marked POSITION_NONE by getItemPosition and not yet removed; destroyItem
         * removes a view only while this is positive.
         */
        int staleCount = 0;

        @Override
        public int getCount() {
            // While newUser is set, one page is reported whatever the ads hold; otherwise the
            // count follows ads, not views.
            return owner.newUser == null ? ads.size() : 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every call marks the item stale, so notifyDataSetChanged makes the pager destroy and
            // re-instantiate each page.
            staleCount++;
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // Views are reused, so one still attached elsewhere is detached first, because adding
            // a view that has a parent throws.
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            // A single-page carousel plays view 0's animations on each instantiation instead of
            // relying on page selection.
            if(getCount()==1) {
                owner.playNumberAnimations(0);
            }
            return (view);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that are not stale stay attached, so ordinary scrolling away keeps their views
            // in the container.
            if (staleCount > 0) {
                staleCount--;
                container.removeView((View) object);
            }
        }

        private ArrayList<View> views = new ArrayList<View>();
        private List<Advertisement> ads;

        public List<Advertisement> getAdvertisements() {
            return ads;
        }
    }

}
