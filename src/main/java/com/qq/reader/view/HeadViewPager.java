/*
 * ViewPager for header banners that loops, auto-advances and shares touch direction with its
 * parent. setAdapter wraps the given adapter in HeadPagerAdapter, which reports 10000 virtual
 * pages when there are more than two real ones and maps each position back by modulo. getAdapter
 * still returns the unwrapped adapter. A WeakReferenceHandler delivers message 0, which moves one
 * page ahead unless a finger is down and adds one to a per-jump-URL counter in clickCounts. The
 * handler does not post the next tick, so startAutoScroll must be called again to keep advancing.
 * dispatchTouchEvent decides once per gesture whether this pager or its parent takes the drag.
 */
package com.qq.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.statistics.hook.view.HookViewPager;
import com.qq.reader.widget.FixedSpeedScroller;
import com.tencent.util.WeakReferenceHandler;
import com.ixlefen.baseutil.YWCommonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadViewPager extends HookViewPager implements Handler.Callback {
    private PagerAdapter originalAdapter;
    /**
     * Maps an ad jump URL to how many auto-scroll ticks found that ad's index current; public so
     * banner click handling can read it.
     */
    public Map<String, Integer> clickCounts = new HashMap<String, Integer>();
    //横向位移与纵向位移的比较系数
    private float horizontalRatio = 2.0f;
    private float lastX = 0;
    private float lastY = 0;
    private boolean intercept = true;
    //记住首次手势判断结果，直到下一次按下或抬起
    private boolean gestureDecided = false;
    //判定完成后是否禁止父布局拦截
    private boolean disallowIntercept = false;
    //判定为纵向拖动所需的最小位移差
    private float touchSlop = YWCommonUtil.dpToPx(4.0f);

    public HeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScroller(context);
    }

    public HeadViewPager(Context context) {
        super(context);
        setupScroller(context);
    }

    /**
     * Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller; if the field
     * is missing or inaccessible, the error is printed and the default scroller stays.
     */
    private void setupScroller(Context context) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context, null);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The pager itself runs on the wrapper and its virtual count, while originalAdapter keeps
        // the adapter passed in.
        hPagerAdapter = adapter == null ? null :  new HeadPagerAdapter(adapter);
        super.setAdapter(hPagerAdapter);
        originalAdapter = adapter;
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the unwrapped adapter, so getCount here is the real page count, unlike
        // getMyPagerAdapter.
        return originalAdapter;
    }
    public PagerAdapter getMyPagerAdapter(){
        return hPagerAdapter;
    }

    @Override
    public void setCurrentItem(int item) {
        // Single-argument calls always animate.
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void startAutoScroll(long delay) {
        // Clearing pending ticks first means at most one auto-scroll message is queued.
        stopAutoScroll();
        handler.sendEmptyMessageDelayed(0, delay);
    }

    public void startAutoScroll() {
        stopAutoScroll();
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    public void stopAutoScroll() {
        handler.removeMessages(0);
    }

    private PagerAdapter hPagerAdapter;
    /**
     * Set by onTouchEvent; while true, handleMessage does not advance.
     */
    private boolean isTouching;
    private class HeadPagerAdapter extends PagerAdapter {
        private PagerAdapter adapter;

        public HeadPagerAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // For example, 5 real pages report 10000 virtual ones, while 1 or 2 pages report their
            // real count and do not loop.
            return adapter.getCount() > 2 ? 10000 : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 7 with 3 real pages asks the inner adapter for page 1; with 0 real pages
            // the count is 0, so this is not reached.
            return adapter.instantiateItem(container, position % adapter.getCount());
        }

        @Override
        public int getItemPosition(Object object) {
            return this.adapter.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position % adapter.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Deltas are measured from the previous event; on ACTION_DOWN they span from the last
        // gesture's end, but a down event never decides.
        float mScrollx = event.getX() - lastX;
        //当前Y位移
        float mScrolly = event.getY() - lastY;
        // Down and up both reset the decision, so each gesture is judged anew from its first move.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureDecided = false;
        }

        //手势尚未判定
        if (!gestureDecided) {
            // Oblique means vertical travel beats horizontal by more than touchSlop, e.g. dy 20
            // and dx 5 against a slop of 12 pixels.
            boolean isOblique = Math.abs(mScrolly) - Math.abs(mScrollx) > touchSlop;
            //横向位移按系数放大后不小于纵向位移
            if (event.getAction() != MotionEvent.ACTION_DOWN
                    && horizontalRatio * Math.abs(mScrollx) >= Math.abs(mScrolly)) {
                // Reached when scaled horizontal travel is at least the vertical, e.g. ratio 2, dx
                // 10, dy 18 passes since 20 is not below 18; the branches are tried in order, and
                // if none matches the decision stays open for the next move.
                if (!intercept && !isOblique) {
                    //截取横向控制权
                    disallowIntercept = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    gestureDecided = true;
                } else if (canScrollHorizontally(1) && canScrollHorizontally(-1)
                        && Math.abs(mScrolly) < Math.abs(mScrollx)) {
                    // 可向两侧滑动且横向位移更大时，截取横向控制权
                    disallowIntercept = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    gestureDecided = true;
                } else if (!canScrollHorizontally(1) && !canScrollHorizontally(-1)) {
                    // 两侧都不可滑动时，交还父布局
                    disallowIntercept = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    gestureDecided = true;
                } else if (!canScrollHorizontally(-1) && mScrollx < 0) {
                    // 位于起点并向左滑动时，截取横向控制权
                    disallowIntercept = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    gestureDecided = true;
                } else if (!canScrollHorizontally(1) && mScrollx > 0) {
                    // 位于终点并向右滑动时，截取横向控制权
                    disallowIntercept = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    gestureDecided = true;
                } else if (intercept && isOblique) {
                    //解除横向控制权
                    disallowIntercept = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    gestureDecided = true;
                }
            } else if (event.getAction() != MotionEvent.ACTION_DOWN && isOblique){
                //解除横向控制权
                disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                gestureDecided = true;
            }
        } else {
            // Once decided, every later event of the gesture repeats the stored choice to the
            // parent.
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        // Stored after the decision, so the next event's deltas are relative to this one.
        lastX = event.getX();
        lastY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // isTouching follows the events reaching this onTouchEvent: down or move sets it, up or
        // cancel clears it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE){
            isTouching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * Takes this pager as its callback, so delayed message 0 arrives in handleMessage.
     */
    WeakReferenceHandler handler = new WeakReferenceHandler(this);
    @Override
    public boolean handleMessage(Message msg) {
        // Ticks with fewer than two real pages, or during a touch, do nothing but still consume
        // the message.
        if (getAdapter()!=null && getAdapter().getCount() > 1 && !isTouching) {
            int curPosition = getCurrentItem();
            try {
                // Maps the virtual position onto the list for "103170" by modulo; any exception
                // is ignored so scrolling goes on.
                List<Advertisement> advertisements = AdvertisementHandle.getInstance(getContext()).getAdvertisements("103170");
                if (advertisements!= null && advertisements.size() > 0){
                    // Position 12 with 5 ads counts the ad at index 2.
                    Advertisement adv = advertisements.get(curPosition % advertisements.size());
                    //按广告链接累计自动轮播次数
                    int clickCount = clickCounts.get(adv.getJumpUrl())!=null?clickCounts.get(adv.getJumpUrl()):0;
                    clickCount++;
                    clickCounts.put(adv.getJumpUrl(), clickCount);
                }
            } catch (Exception e1) {
            }
            // Moves one virtual page ahead and wraps to 0 at the last one, e.g. at 9999 of 10000,
            // or at 1 of 2.
            if (curPosition + 1 < getMyPagerAdapter().getCount()) {
                setCurrentItem(curPosition + 1, true);
            } else {
                setCurrentItem(0, true);
            }
        }
        // Returns true to mark the message handled; no further tick is posted here.
        return true;
    }
}
