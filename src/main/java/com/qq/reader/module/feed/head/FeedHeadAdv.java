/*
 * Builds a fixed-height pager of ad images inside a frame that callers place at the top of a list.
 * setAdvList turns each Advertisement into an ImageView page, installs a fresh adapter over those
 * pages, and hides the frame when there are none. The adapter only hands out the prebuilt pages.
 * Each page starts its own image load, and on success it fills the page and broadcasts the bitmap
 * with its url through the shared receiver helper. Auto scroll is driven by startLoop and
 * stopLoop, and startLoop does nothing unless there are at least two ads.
 */
package com.qq.reader.module.feed.head;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.HeadViewPager;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnBitmapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad banner at the head of a feed list: the page's ads in a looping pager, a tap opens the
 * ad's link. Each loaded banner image goes to the receivers as event 1000 with an ImgInfo (the
 * pages blur it into their background).
 */
public class FeedHeadAdv {

    /**
     * Payload of event 1000: the url the bitmap was loaded from travels with it, so a receiver can
     * tell which banner image arrived.
     */
    public static class ImgInfo {
        public String url;
        public Bitmap bitmap;

        public ImgInfo(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    private final Activity activity;
    private final String pageName;
    private final String pageDid;
    private final int preference;
    private final FrameLayout rootView;
    private final HeadViewPager viewPager;
    /**
     * Fans events out to every receiver added through setEventReceiver or addEventReceiver; the
     * image loads started in createPage send through it.
     */
    private final EventReceiver.ReceiverHelper<Object> receiverHelper = new EventReceiver.ReceiverHelper<>();
    private EventReceiver<Object> eventReceiver;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final List<Advertisement> advList = new ArrayList<>();
    private final List<ImageView> views = new ArrayList<>();

    public FeedHeadAdv(Activity activity, String pageName, String pageDid, int preference) {
        this.activity = activity;
        this.pageName = pageName;
        this.pageDid = pageDid;
        this.preference = preference;
        rootView = new FrameLayout(activity);
        viewPager = new HeadViewPager(activity);
        // The pager gets a 150 dp height, converted to pixels; any top padding from setTopOffset
        // sits above it inside the frame.
        rootView.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, YWCommonUtil.dpToPx(150.0f)));
        // An adapter over the still empty page list, so the pager shows nothing until setAdvList
        // runs.
        viewPager.setAdapter(new AdvAdapter());
    }

    /** The audio zone's head banner: no page of its own is reported. */
    public FeedHeadAdv(Activity activity) {
        this(activity, null, null, 0);
    }

    /** Whether the banner's top edge is on screen. */
    public boolean isTopVisible() {
        android.graphics.Rect rect = new android.graphics.Rect();
        // getLocalVisibleRect fills rect with the part of the frame not clipped by its parents, so
        // a top of 0 means the top edge is not cut off; a frame scrolled 40 px up gives top 40 and
        // false.
        return rootView.isShown() && rootView.getLocalVisibleRect(rect) && rect.top == 0;
    }

    /** Moves the banner down by offset pixels (the height of the title bar above it). */
    public void setTopOffset(int offset) {
        rootView.setPadding(rootView.getPaddingLeft(), offset, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public View getView() {
        return rootView;
    }

    /** The one receiver set here replaces the one set before; addEventReceiver adds more. */
    public void setEventReceiver(EventReceiver<Object> receiver) {
        // Drops the receiver from the previous call first, so only the latest one set here stays;
        // removing the new one before adding it keeps it from being registered twice.
        receiverHelper.removeReceiver(eventReceiver);
        eventReceiver = receiver;
        receiverHelper.removeReceiver(receiver);
        receiverHelper.addReceiver(receiver);
    }

    public void addEventReceiver(EventReceiver<Object> receiver) {
        receiverHelper.removeReceiver(receiver);
        receiverHelper.addReceiver(receiver);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener from here is attached at a time; passing null just detaches the old
        // one.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    public void setAdvList(List<Advertisement> list) {
        advList.clear();
        // Pages are rebuilt from scratch, so every call loads the images again, even for the same
        // list.
        views.clear();
        if (list != null) {
            advList.addAll(list);
        }
        for (int i = 0; i < advList.size(); i++) {
            views.add(createPage(advList.get(i)));
        }
        // A new adapter rather than a notify, so the pager drops pages it cached for the old list.
        viewPager.setAdapter(new AdvAdapter());
        // An empty or null list hides the banner entirely.
        rootView.setVisibility(advList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Looping needs more than one ad. */
    public boolean canLoop() {
        return advList.size() > 1;
    }

    public void startLoop() {
        // With one ad or none, scrolling would only repeat the same page, so it is not started.
        if (canLoop()) {
            viewPager.startAutoScroll();
        }
    }

    public void stopLoop() {
        viewPager.stopAutoScroll();
    }

    public void hide() {
        stopLoop();
        rootView.setVisibility(View.GONE);
    }

    private ImageView createPage(final Advertisement adv) {
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(adv);
        imageView.setOnClickListener(v -> {
            String link = adv.getJumpUrl();
            // Only links that URLCenter recognises are opened, and a failing jump is only logged;
            // the click is tracked either way.
            if (URLCenter.isMatchQURL(link)) {
                try {
                    URLCenter.excuteURL(activity, link);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventTrackAgent.onClick(v);
        });
        final String url = adv.getImageUrl();
        YWImageLoader.loadBitmapAsync(activity, url, new OnBitmapListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // Nothing is sent when the load fails, and the page then stays blank.
                receiverHelper.sendEvent(1000, new ImgInfo(url, bitmap));
            }

            @Override
            public void onFail(String msg) {
            }
        });
        return imageView;
    }

    private class AdvAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position % views.size());
            // A page may still be attached to a container from an earlier call, and a view can
            // have only one parent, so it is detached before being added.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
