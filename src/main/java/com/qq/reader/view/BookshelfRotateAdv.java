/*
 * Bookshelf advert: a frame with an advert image and a close button at its top right. initViews
 * builds both children and prepares a two-stage rotation. setImage loads the picture and starts
 * the rotation loaded from R.anim.bookshelf_rotate_anim; when it ends the listener starts a second
 * rotation back to 0 degrees. setListenser wires both click handlers and setStat attaches
 * statistics data to the image.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class BookshelfRotateAdv extends HookFrameLayout {
    private ImageView advImage;
    private ImageView closeButton;
    private Context context;
    private Animation rotateAnim;

    public BookshelfRotateAdv(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.advImage = new HookImageView(this.context);
        float width = this.context.getResources().getDimension(R.dimen.book_shelf_eng_adv_width);
        float height = this.context.getResources().getDimension(R.dimen.book_shelf_eng_adv_height);
        // Fixed size from dimensions; ScaleType.CENTER draws the picture unscaled within it.
        FrameLayout.LayoutParams advlp = new FrameLayout.LayoutParams((int) width, (int) height);
        this.advImage.setScaleType(ImageView.ScaleType.CENTER);
        float imgMaxHeight = this.context.getResources().getDimension(R.dimen.book_shelf_eng_adv_img_max_height);
        float imgMaxWidth = this.context.getResources().getDimension(R.dimen.book_shelf_eng_adv_img_max_width);
        this.advImage.setMaxHeight((int) imgMaxHeight);
        this.advImage.setMaxWidth((int) imgMaxWidth);
        addView(this.advImage, advlp);
        this.closeButton = new HookImageView(this.context);
        // -2 is WRAP_CONTENT in both directions.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(-2, -2);
        // Gravity 5 is Gravity.RIGHT, pinning the button to the right edge; the top margin lowers
        // it.
        closeParams.gravity = 5;
        closeParams.setMargins(0, (int) this.context.getResources().getDimension(R.dimen.book_shelf_eng_adv_close_btn_top), 0, 0);
        addView(this.closeButton, closeParams);
        this.rotateAnim = AnimationUtils.loadAnimation(this.context, R.anim.bookshelf_rotate_anim);
        // The listener is set once here, so each setImage replays both stages.
        this.rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Pivot type 1 is Animation.RELATIVE_TO_SELF: it turns from -14 to 0 degrees
                // around 60% of the image width at its top edge.
                Animation animation2 = new RotateAnimation(-14.0f, 0.0f, 1, 0.6f, 1, 0.0f);
                animation2.setInterpolator(new LinearInterpolator());
                animation2.setDuration(2080);
                // Keeps the final 0-degree state after the 2080 ms linear run.
                animation2.setFillAfter(true);
                BookshelfRotateAdv.this.advImage.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void setImage(String imageUrl) {
        YWImageLoader.displayImageWithConfig(this.advImage, imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
        // The rotation starts right after the load call.
        this.advImage.startAnimation(this.rotateAnim);
    }

    public void setListenser(View.OnClickListener advClickListener, View.OnClickListener closeClicklistener) {
        this.advImage.setOnClickListener(advClickListener);
        this.closeButton.setOnClickListener(closeClicklistener);
    }

    public void setStat(long id) {
        // The id is made a string once and captured for later collect calls.
        final String idText = "" + id;
        StatisticsBinder.bindStatistical(this.advImage, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                // Keys and values are reported exactly as written here.
                ds.put("dt", "aid");
                ds.put("did", idText);
                ds.put("cl", "204243");
            }
        });
    }
}
