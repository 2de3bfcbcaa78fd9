/*
 * Holds the guide overlay view, its pager and its page-indicator dots, and tears them down. hide
 * detaches the overlay from its parent and drops the view, gesture detector, dot container and
 * pager. It then marks the guide finished through AdvertisementHandle and clears
 * Constant.featureFlagI. handleTouch lets the gesture detector consume touches while the overlay
 * is visible, and isVisible reports that same visibility condition.
 */
package com.qq.reader.common.widget.viewpager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.xx.reader.common.Constant;

/*
 * 新手引导页面控制类
 */
public class ViewPagerManager {

    private View guideView;

    private ViewPager viewPager;

    private ViewGroup parentView;

    private Context context;

    private int currentPage;

    private GestureDetector gestureDetector;

    private int[] pageImageIds;

    private ImageView[] dots;

    private ViewGroup dotContainer;

    
    
    
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged( int state ) {

        }

        @Override
        public void onPageScrolled( int position , float positionOffset , int positionOffsetPixels ) {

        }

        @Override
        public void onPageSelected( int position ) {
            if ( position < pageImageIds.length ) {
                if ( pageImageIds.length > 1 ) {
                	for( int i = 0; i< dots.length; i ++){
                    }
                }
            }
            // currentPage is updated for every selected position, including positions past the end
            // of pageImageIds.
            currentPage = position;

        }

    }

    /**
     * Synchronized on this manager, so concurrent hide calls run one after another; the second
     * finds guideView null and only clears the flag.
     */
    public synchronized void hide() {
        if ( null != guideView ) {
        	// An overlay that exists but is not visible is left attached, yet the guide is still
        	// marked finished below.
        	if( guideView.getVisibility() == View.VISIBLE ){
        		guideView.setVisibility( View.GONE );
                parentView.removeView( guideView );
        		parentView = null;
        		guideView = null;
        		if( null != gestureDetector){
        			gestureDetector = null;
        		}
        		if( null != dotContainer ){
        			dotContainer.removeAllViews();
        			dotContainer = null;
        		}
        		if( null != viewPager){
        			viewPager.removeAllViews();
        			viewPager = null;
        		}
            }
     
            // Needs context to be set; this runs whenever guideView is non-null, whether or not it
            // was visible.
            AdvertisementHandle.getInstance( context).setGuideFinished( true );
        }
        // 整个新手引导结束，消除当前屏蔽标志
        Constant.featureFlagI = false;
    }

    public void handleTouch( MotionEvent ev ) {
        if ( guideView != null && guideView.getVisibility() == View.VISIBLE ) {
            if ( null != gestureDetector && gestureDetector.onTouchEvent( ev ) ) {
                // Rewriting the consumed event as ACTION_CANCEL makes later handlers treat the
                // gesture as aborted.
                ev.setAction( MotionEvent.ACTION_CANCEL );
            }
        }
    }

    public boolean isVisible() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }
}
