/*
 * Shows the pages of a MultiPageProvider in a swipeable pager inside the share dialog's click
 * area. Before a share runs, it draws the page the user is looking at into a bitmap and writes
 * that bitmap to the share image path. The inner adapter builds each page from the provider and
 * records the view and position the ViewPager last marked as primary. getCurPagePos and
 * onBeforeShare both read that record, so a page must have become primary before sharing. The
 * saved file is PNG when the provider is multi-page and JPEG otherwise.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.share.client.impl.R;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.qq.reader.share.request.MultiPageProvider;
import com.qq.reader.share.request.OnShareWayClickListener;
import com.qq.reader.share.request.ShareClientUtil;
import com.qq.reader.widget.RankBaseViewPager;
import com.ixlefen.baseutil.YWBitmapUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MultiPicsShareDialog extends ShareDialog {
    private RankBaseViewPager viewPager;
    private PicPagerAdapter pagerAdapter;
    private MultiPageProvider pageProvider;
    /**
     * Passed to the compressor when the shared image is saved; the constructor always replaces
     * this initial value.
     */
    private int maxImageSize = 1024;

    public MultiPicsShareDialog(Activity activity, MultiPageProvider pageProvider,
            DefaultShareRequestForImage request, List<Integer> shareIcons,
            OnShareWayClickListener listener,
            int maxImageSize) {
        super(activity, request, shareIcons, listener);
        this.maxImageSize = maxImageSize;
        // The base dialog's click area is emptied and refilled with the pager layout at full size;
        // share_vp can only be found after this inflation.
        ViewGroup clickLayout = (ViewGroup) findViewById(R.id.click_layout);
        clickLayout.removeAllViews();
        clickLayout.addView(View.inflate(activity, R.layout.muilt_pics_share_dialog_pager, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        viewPager = (RankBaseViewPager) findViewById(R.id.share_vp);
        // Keeps up to three pages on each side of the current one alive, so their views stay
        // attached while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        this.pageProvider = pageProvider;
        pagerAdapter = new PicPagerAdapter(pageProvider, activity);
        viewPager.setAdapter(pagerAdapter);
        setEnableNightMask(false);
    }

    /**
     * Pager adapter that gets every page from the provider and remembers which page is primary,
     * for capture and position queries.
     */
    private class PicPagerAdapter extends PagerAdapter {
        private MultiPageProvider pageProvider;
        private Activity activity;
        /**
         * Null, and the position 0, until the ViewPager first calls setPrimaryItem.
         */
        private View currentView;
        private int currentPosition;

        public PicPagerAdapter(MultiPageProvider pageProvider, Activity activity) {
            this.pageProvider = pageProvider;
            this.activity = activity;
        }

        public View getCurrentView() {
            return currentView;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public int getCount() {
            return pageProvider.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page serves as its own key, because instantiateItem returns the view it added.
            return o == view;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View picLayout = pageProvider.getPageView(activity, position);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
            container.addView(picLayout, layoutParams);
            return picLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            // The ViewPager calls this as a page settles; the view stored here is the one
            // onBeforeShare captures.
            currentView = (View) object;
            currentPosition = position;
        }
    }

    @Override
    public int getCurPagePos() {
        // Returns -1 only before the constructor has assigned the adapter.
        if (pagerAdapter != null) {
            return pagerAdapter.getCurrentPosition();
        }
        return -1;
    }

    @Override
    protected void onBeforeShare() {
        // Captures the child whose id is the provider's page index, not the whole page; if no such
        // child exists, captureView returns null.
        View pageView = pagerAdapter.getCurrentView().findViewById(pageProvider.getPageIndex());
        Bitmap bitmap = captureView(pageView);
        saveBitmap(bitmap);
    }

    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // The bitmap matches the view's laid-out size, so the view must have been measured with a
        // nonzero width and height.
        Bitmap bitmap = Bitmap
                .createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas back by the view's scroll offset so the visible part of the content
        // lands at the bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    private void saveBitmap(Bitmap bm) {
        FileOutputStream fOut = null;
        try {
            // Any failure while opening, compressing or writing is printed and swallowed, so the
            // share continues without a fresh image.
            fOut = new FileOutputStream(ShareClientUtil.getShareImagePath(getContext()));
            fOut.write(YWBitmapUtil.compressToBytes(bm, maxImageSize,
                    pageProvider.isMultiPage() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG));
            System.out.println("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled here whether or not the write succeeded, so it must not be
            // used after saving.
            if (bm != null) {
                bm.recycle();
            }
        }
    }
}
