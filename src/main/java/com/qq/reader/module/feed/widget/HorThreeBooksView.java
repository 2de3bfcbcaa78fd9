/*
 * Shows three book covers side by side, loaded from numeric book ids. setBookCovers hides the
 * whole view unless it gets at least three ids. Otherwise it turns each of the first three into a
 * cover URL through UniteCover and loads it with the default image config. FeedRecommendLabelView
 * and OneTextLeftThreeBooksRightView pass their id lists here.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

/**
 * 水平的三本书显示
 */
public class HorThreeBooksView extends HookRelativeLayout {

    private QRImageView leftCover;
    private QRImageView centerCover;
    private QRImageView rightCover;
    private Context context;


    public HorThreeBooksView(Context context) {
        this(context, null);
    }

    public HorThreeBooksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorThreeBooksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.qr_hor_three_books_view, this, true);
        bindViews();
    }

    /**
     * Called from the constructor after inflation, so the three cover views are cached for every
     * later setBookCovers call.
     */
    private void bindViews() {
        leftCover = findViewById(R.id.iv_book_left);
        centerCover = findViewById(R.id.iv_book_center);
        rightCover = findViewById(R.id.iv_book_right);
    }

    public void setBookCovers(ArrayList<String> covers) {
        // Fewer than three ids hides the view; ids past the third are ignored, so a list of five
        // shows entries 0, 1 and 2.
        if (context == null || covers == null || covers.size() < 3) {
            //没有封面 不显示
            setVisibility(GONE);
            return;
        }
        // Shown again here because an earlier call may have hidden it.
        setVisibility(VISIBLE);
        // Long.valueOf throws NumberFormatException on a non-numeric id, and the catch stops the
        // remaining loads. If the second id is bad, the left cover still loads, and the center and
        // right covers keep their previous images.
        try {
            YWImageLoader.displayImageWithConfig(
                    leftCover,
                    UniteCover.getCoverUrl(Long.valueOf(covers.get(0))),
                    YWImageOptionUtil.getInstance().defaultConfig()
            );
            YWImageLoader.displayImageWithConfig(
                    centerCover,
                    UniteCover.getCoverUrl(Long.valueOf(covers.get(1))),
                    YWImageOptionUtil.getInstance().defaultConfig()
            );
            YWImageLoader.displayImageWithConfig(
                    rightCover,
                    UniteCover.getCoverUrl(Long.valueOf(covers.get(2))),
                    YWImageOptionUtil.getInstance().defaultConfig()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
