/*
 * Lays out the pictures attached to a comment: bindImages shows one scaled image when there is
 * exactly one, otherwise up to three fixed slots with a "+N图" badge for the rest. The single-image
 * path reads the picture's size from the url's w and h query values or from the bean's width and
 * height, and falls back to the three-slot layout when neither gives positive numbers. Each shown
 * image gets a review-status label from CommentUtils and, in night mode, reduced alpha. ImgUrlBean
 * carries one picture's size, id, status and url, filled from JSON or a Parcel.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.utils.comment.CommentUtils;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentPicsView extends HookRelativeLayout {

    /**
     * The three arrays are parallel: index i names slot i's image, its container and its status
     * label.
     */
    private int[] imageIds = new int[]{R.id.img1, R.id.img2, R.id.img3};
    private int [] imageContainerIds = new int[]{R.id.img1_container, R.id.img2_container, R.id.img3_container};
    private int[] imageStateIds = new int[]{R.id.iv_pic_state_img1, R.id.iv_pic_state_img2, R.id.iv_pic_state_img3};
    /**
     * Sizes in dp for bindSingleImage: the longer side of a single image is set to 203 dp and the
     * shorter side scaled to match.
     */
    private int maxImageSize = 203;
    private int singleImageSize = 203;

    private ImageView singleImage;
    private ViewGroup singleImageContainer;
    private View picContainer;


    public CommentPicsView(Context context) {
        this(context, null);
    }

    /**
     * Run from the three-argument constructor, which the other two chain to; it caches the
     * single-image views and the three-slot container that both bind methods switch between.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.comment_pics_layout, this);
        singleImage = (ImageView) ViewHolder.get(this,R.id.img_only_one);
        singleImageContainer =  (ViewGroup) ViewHolder.get(this,R.id.img_only_one_container);
        picContainer =  ViewHolder.get(this,R.id.cl_pic_container);
    }

    private void bindMultipleImages(List<ImgUrlBean> imgUrlBeans) {
        singleImage.setVisibility(GONE);
        singleImageContainer.setVisibility(GONE);
        picContainer.setVisibility(VISIBLE);
        // Walks the three slots; a slot with no bean, or a null bean, hides its container as
        // INVISIBLE so the other slots keep their places.
        for (int i = 0; i < imageIds.length; i++) {
            ImageView iv = (ImageView) ViewHolder.get(this,imageIds[i]);
            boolean hasImage = i < imgUrlBeans.size() && imgUrlBeans.get(i) != null;
            View container = ViewHolder.get(this, imageContainerIds[i]);
            if(hasImage){
                // Alpha 201 out of 255 dims the picture in night mode.
                if (NightModeConfig.f) {
                    iv.setImageAlpha(201);
                }
                container.setVisibility(VISIBLE);
                YWImageLoader.displayImageWithConfig(iv, imgUrlBeans.get(i).getUrl(), YWImageOptionUtil.getInstance().resourceConfig(R.drawable.comment_pic_default_bg));
                String statusText = CommentUtils.getReviewStatus(imgUrlBeans.get(i).getStatus(), false);
                // An empty status text hides the label but keeps its space.
                if (!TextUtils.isEmpty(statusText)) {
                    ViewHolder.get(this,imageStateIds[i]).setVisibility(VISIBLE);
                    ((TextView) ViewHolder.get(this,imageStateIds[i])).setText(statusText);
                } else {
                    ViewHolder.get(this,imageStateIds[i]).setVisibility(INVISIBLE);
                }
            }else{
                container.setVisibility(INVISIBLE);
            }
            // Only the last slot can carry the badge, shown when it has an image and the list
            // holds more than three; e.g. five images show "+2图".
            if (i == imageIds.length - 1) {
                TextView tvMore = (TextView) ViewHolder.get(this,R.id.img_more);
                boolean visibleMore = hasImage && imgUrlBeans.size() > imageIds.length ;
                tvMore.setVisibility(visibleMore ? VISIBLE : GONE);
                if (visibleMore) {
                    tvMore.setText("+" + (imgUrlBeans.size() - imageIds.length) + "图");
                }
            }
        }
    }

    private void bindSingleImage(List<ImgUrlBean> imgUrlBeans) {
        this.singleImage.setVisibility(VISIBLE);
        picContainer.setVisibility(GONE);
        singleImageContainer.setVisibility(VISIBLE);
        // Callers pass a list of exactly one, and only element 0 is read.
        ImgUrlBean imgUrlBean = imgUrlBeans.get(0);
        String url = imgUrlBean.getUrl();
        int currentWidth = 0;
        int currentHeight = 0;
        // The size comes first from the url's w and h values; a non-numeric value resets both to
        // 0.
        HashMap<String, String> urlParams = parseUrlParams(url);
        if (urlParams != null) {
            try {
                if (urlParams.containsKey("w") && !TextUtils.isEmpty(urlParams.get("w"))) {
                    currentWidth = Integer.parseInt(urlParams.get("w"));
                }
                if (urlParams.containsKey("h") && !TextUtils.isEmpty(urlParams.get("h"))) {
                    currentHeight = Integer.parseInt(urlParams.get("h"));
                }
            } catch (Exception e) {
                currentWidth = 0;
                currentHeight = 0;
            }
        }
        // The bean's own size is used only when both of its values are positive.
        if (currentWidth <= 0 || currentHeight <= 0) {
            if (imgUrlBean.getWidth() > 0 && imgUrlBean.getHeight() > 0) {
                currentWidth = imgUrlBean.getWidth();
                currentHeight = imgUrlBean.getHeight();
            }
        }
        // Without a usable size the three-slot layout is used instead, showing this image in the
        // first slot.
        if (currentWidth <= 0 || currentHeight <= 0) {
            bindMultipleImages(imgUrlBeans);
            return;
        }
        if (NightModeConfig.f) {
            this.singleImage.setImageAlpha(201);
        }
        singleImage.setVisibility(VISIBLE);
        // Landscape or square: width is fixed at singleImageSize and height scaled; e.g. if
        // dpToPx(203) returns 609, a 400x300 image gets 609x456 after integer division.
        if (currentWidth - currentHeight >= 0) {
            int targetHeight = YWCommonUtil.dpToPx(singleImageSize) * currentHeight / currentWidth;
            singleImage.setLayoutParams(new RelativeLayout.LayoutParams(YWCommonUtil.dpToPx(singleImageSize), targetHeight));
            YWImageLoader.displayImageWithConfig(singleImage, url, YWImageOptionUtil.getInstance().resourceConfig(R.drawable.comment_pic_default_bg));
        } else {
            // Portrait: height is fixed at singleImageSize and width scaled from maxImageSize;
            // with 609 for 203 dp, a 300x600 image gets 304x609.
            int targetWidth = YWCommonUtil.dpToPx(maxImageSize) * currentWidth / currentHeight;
            singleImage.setLayoutParams(new RelativeLayout.LayoutParams(targetWidth, YWCommonUtil.dpToPx(singleImageSize)));
            YWImageLoader.displayImageWithConfig(singleImage, url, YWImageOptionUtil.getInstance().resourceConfig(R.drawable.comment_pic_default_bg));
        }
        String statusText = CommentUtils.getReviewStatus(imgUrlBean.getStatus(), false);
        if (!TextUtils.isEmpty(statusText)) {
            TextView stateView = (TextView) ViewHolder.get(this,R.id.iv_pic_state_only_one);
            stateView.setText(statusText);
            stateView.setVisibility(VISIBLE);
        } else {
            ViewHolder.get(this,R.id.iv_pic_state_only_one).setVisibility(INVISIBLE);
        }
    }

    public CommentPicsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPicsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private HashMap<String, String> parseUrlParams(String url) {
        // Takes everything after the first "?"; with no "?" indexOf gives -1 and the whole url is
        // split instead. The url must not be null, as this runs before the try.
        String queryString = url.substring(url.indexOf("?") + 1);
        try {
            if (TextUtils.isEmpty(queryString)) {
                return null;
            } else {
                // Pairs split on "&" and then "="; a piece without a value is skipped, "a=b=c"
                // keeps "b", an empty key or value is stored as null, and a repeated key keeps its
                // last value.
                String[] params = queryString.split("&");
                if (params != null) {
                    HashMap<String, String> urlParams = new HashMap<String, String>(params.length);
                    for (int i = 0; i < params.length; i++) {
                        String[] param = params[i].split("=");
                        if (param != null && param.length > 1) {
                            String paramKey = !TextUtils.isEmpty(param[0]) ? param[0].trim() : null;
                            String paramValue = !TextUtils.isEmpty(param[1]) ? param[1].trim() : null;
                            urlParams.put(paramKey, paramValue);
                        }
                    }
                    return urlParams;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
        }
        // Reached only when the try threw; the caller then treats the url as carrying no size.
        return null;
    }

    public boolean bindImages(@Nullable  List<ImgUrlBean> imgUrlBeans) {
        // A null or empty list returns false without touching any view; otherwise one layout is
        // bound and true returned.
        if (imgUrlBeans == null || imgUrlBeans.isEmpty()) {
            return false;
        }
        if (imgUrlBeans.size() == 1) {
            bindSingleImage(imgUrlBeans);
        } else {
            bindMultipleImages(imgUrlBeans);
        }
        return true;
    }

    /**
     * One comment picture: its width and height, id, review status code and url.
     */
    public static class ImgUrlBean implements Parcelable {
        private int height;
        private int width;
        private long id;
        private int status;
        private String url;

        public ImgUrlBean() {
        }

        public ImgUrlBean(int height, int width, long id, int status, String url) {
            this.height = height;
            this.width = width;
            this.id = id;
            this.status = status;
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public long getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public void parseData(JSONObject item) {
            if (item == null) {
                return;
            }
            // Missing keys read as 0 and a missing url as an empty string, the defaults of optInt,
            // optLong and optString.
            this.height = item.optInt("height");
            this.width = item.optInt("width");
            this.id = item.optLong("id");
            this.status = item.optInt("status");
            this.url = item.optString("url");
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match the Parcel constructor and readFromParcel: height, width, id,
            // status, url.
            dest.writeInt(this.height);
            dest.writeInt(this.width);
            dest.writeLong(this.id);
            dest.writeInt(this.status);
            dest.writeString(this.url);
        }

        protected ImgUrlBean(Parcel in) {
            this.height = in.readInt();
            this.width = in.readInt();
            this.id = in.readLong();
            this.status = in.readInt();
            this.url = in.readString();
        }

        /**
         * Refills this instance in place from a Parcel written by writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.height = source.readInt();
            this.width = source.readInt();
            this.id = source.readLong();
            this.status = source.readInt();
            this.url = source.readString();
        }

        /**
         * Lets Android rebuild beans, and arrays of them, from a Parcel through the protected
         * constructor.
         */
        public final static Creator<ImgUrlBean> CREATOR = new Creator<ImgUrlBean>() {
            @Override
            public ImgUrlBean createFromParcel(Parcel source) {
                return new ImgUrlBean(source);
            }

            @Override
            public ImgUrlBean[] newArray(int size) {
                return new ImgUrlBean[size];
            }
        };
    }
}
