/*
 * Shows a list of images full screen in a ViewPager with a "n/total" title, and subclasses choose
 * what a tap or long press does. onCreate fixes the list and the start page once from the intent,
 * then builds one PhotoView per page. Each page is loaded through the picker's image loader when
 * it has one, else through YWImageLoader. Subclasses get onPreviewPageSelected once for the start
 * page and again after each swipe, and getCurrentItem always follows mCurrentPosition. Opening and
 * closing run without animation.
 */
package com.qq.reader.common.imagepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.view.PhotoView;
import com.tencent.qmethod.pandoraex.monitor.SensorMonitor;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over a list of images. The launch intent gives the list
 * ({@link #EXTRA_IMAGE_ITEMS}, read when {@link #EXTRA_FROM_ITEMS} is true; else the shared
 * picker's selection) and the page to open ({@link #EXTRA_SELECTED_IMAGE_POSITION}). A tap on an
 * image goes to {@link #onImageSingleTap}, a long press to {@link #onImageItemAction}.
 */
public abstract class ImagePreviewBaseActivity extends ReaderBaseActivity {

    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    protected final ArrayList<ImageItem> mImageItems = new ArrayList<>();
    protected int mCurrentPosition;
    protected View previewContainer;
    protected ViewPager mViewPager;
    protected TextView mTitleView;

    /** Puts the preview extras on intent: the items (copied into a list), the start page. */
    protected static void putPreviewExtras(Intent intent, int position, List<ImageItem> items, boolean fromItems) {
        intent.putExtra(EXTRA_SELECTED_IMAGE_POSITION, position);
        // Copies the items into a new ArrayList so the list goes as a Serializable extra; a null
        // list becomes an empty one.
        intent.putExtra(EXTRA_IMAGE_ITEMS, items == null ? new ArrayList<ImageItem>() : new ArrayList<>(items));
        intent.putExtra(EXTRA_FROM_ITEMS, fromItems);
    }

    protected int getLayoutId() {
        return R.layout.imagepicker_activity_image_preview;
    }

    protected abstract void onImageSingleTap(View v, ImageItem item);

    protected abstract void onImageItemAction(View v, ImageItem item);

    /** The picker whose image loader shows the preview pictures (see instantiateItem). */
    protected ImagePicker imagePicker;

    /**
     * Only the image loader comes from this picker; the pages taken from a selection always come
     * from ImagePicker.getInstance().
     */
    protected ImagePicker createImagePicker() {
        return ImagePicker.getInstance();
    }

    /** Called after the shown page changed, and once for the start page. */
    protected void onPreviewPageSelected(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        imagePicker = createImagePicker();
        previewContainer = findViewById(R.id.preview_container);
        mViewPager = findViewById(R.id.imagepicker_preview_pager);
        mTitleView = findViewById(R.id.imagepicker_preview_title);

        Intent intent = getIntent();
        mCurrentPosition = intent.getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0);
        // Only ImageItem elements are kept from the extra; anything else in the list, or an extra
        // that is not a List, is skipped.
        if (intent.getBooleanExtra(EXTRA_FROM_ITEMS, false)) {
            Serializable items = intent.getSerializableExtra(EXTRA_IMAGE_ITEMS);
            if (items instanceof List) {
                for (Object item : (List<?>) items) {
                    if (item instanceof ImageItem) {
                        mImageItems.add((ImageItem) item);
                    }
                }
            }
        } else {
            // addAll copies the selection, so the pages stay fixed when the selection later
            // changes.
            mImageItems.addAll(ImagePicker.getInstance().getSelectedImages());
        }
        // An out-of-range page falls back to the first one: position 5 with 3 items opens page 0.
        // An empty list also gives 0, and getCurrentItem then returns null.
        if (mCurrentPosition < 0 || mCurrentPosition >= mImageItems.size()) {
            mCurrentPosition = 0;
        }

        // Layouts without the pager still get a title and the start-page callback below.
        if (mViewPager != null) {
            mViewPager.setAdapter(new PreviewPagerAdapter());
            // The start page is set before the listener is added, so it fires no onPageSelected;
            // the two calls after this block stand in for that first event.
            mViewPager.setCurrentItem(mCurrentPosition, false);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    updateTitle();
                    onPreviewPageSelected(position);
                }
            });
        }
        updateTitle();
        onPreviewPageSelected(mCurrentPosition);
    }

    private void updateTitle() {
        if (mTitleView != null) {
            // Page index 1 of 5 reads "2/5"; an empty list shows an empty title.
            mTitleView.setText(mImageItems.isEmpty() ? "" : (mCurrentPosition + 1) + "/" + mImageItems.size());
        }
    }

    /** The item on the page shown now, or null when the list is empty. */
    protected ImageItem getCurrentItem() {
        // mCurrentPosition is never negative after the clamp in onCreate, so only the upper bound
        // needs checking.
        return mCurrentPosition < mImageItems.size() ? mImageItems.get(mCurrentPosition) : null;
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own PhotoView, returned by instantiateItem and removed
            // again in destroyItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageItem item = mImageItems.get(position);
            final PhotoView photoView = new PhotoView(ImagePreviewBaseActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnClickListener(v -> onImageSingleTap(v, item));
            photoView.setOnLongClickListener(v -> {
                onImageItemAction(v, item);
                return true;
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The picker's loader gets the container size as the target size. The fallback loader
            // gets no size, and its listener makes the same orientEnable call whether loading
            // succeeds or fails.
            if (imagePicker != null && imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImagePreview(ImagePreviewBaseActivity.this, item.path, photoView,
                        container.getWidth(), container.getHeight());
                return photoView;
            }
            YWImageLoader.loadImage(photoView, item.path, null, new OnImageListener() {
                @Override
                public void onSuccess(Drawable drawable) {
                    SensorMonitor.orientEnable(photoView);
                }

                @Override
                public void onFail(String msg) {
                    SensorMonitor.orientEnable(photoView);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every finish, including a tap in the save preview, so closing has no exit
        // animation.
        overridePendingTransition(0, 0);
    }
}
