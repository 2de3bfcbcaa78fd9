/*
 * Shows one image from a list of comment images, scaled to the screen width minus margins, with a
 * review-status label. Tapping the image opens a preview of the whole list at this card's index.
 * The constructor picks the current item by position and sets mDataState to 1001. parseData
 * accepts anything, so the content comes only from the list passed in. updateDisplayRect stores
 * the image's on-screen rectangle on the current item when the card sits inside a ListView, and
 * clears it otherwise.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.utils.Utils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfReply;
import com.qq.reader.utils.comment.CommentUtils;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookClubCommentDetailImageCard extends BaseCommentCard {

    private ArrayList<ImageItem> imageItems;
    private ImageItem currentItem;
    /**
     * Index of currentItem in imageItems, reused as the preview's start index.
     */
    private final int position;

    public BookClubCommentDetailImageCard(NativeBasePage bindPage, String cardId, int type, ArrayList<ImageItem> imageItems, int position) {
        super(bindPage, cardId, type);
        this.imageItems = imageItems;
        // position must be a valid index into a non-null list, or construction throws.
        this.currentItem = imageItems.get(position);
        this.position = position;
        this.mDataState = 1001;
    }

    public void updateDisplayRect() {
        if (getCardRootView() != null) {
            ViewParent parent = getCardRootView().getParent();
            boolean isListView = false;
            // Walks up the ancestors and stops at the first ListView. A chain that ends in a null
            // parent leaves isListView false, so the rect is cleared.
            while (parent != null) {
                if (!(parent instanceof ListView)) {
                    parent = parent.getParent();
                } else {
                    isListView = true;
                    break;
                }
            }
            if (isListView) {
                // The rectangle is measured from the image view, not from the card root.
                View itemImage = ViewHolder.findCachedView(getCardRootView(), R.id.comment_img);
                currentItem.displayRect = Utils.getViewRect(itemImage);
            } else {
                currentItem.displayRect = null;
            }
        } else {
            currentItem.displayRect = null;
        }
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        return true;
    }

    @Override
    public void attachView() {
        if (currentItem == null || imageItems == null) {
            return;
        }
        Logger.i("ATTACH", currentItem.toString() + " card id = " + getCardId());
        ImageView viewItem = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.comment_img);
        // setImageAlpha takes 0 to 255, so 201 draws the image dimmed in night mode.
        if (NightModeConfig.isNightMode && viewItem != null) {
            viewItem.setImageAlpha(201);
        }
        viewItem.setLeft(0);
        viewItem.setRight(0);
        viewItem.setRight(0);
        viewItem.setBottom(0);
        // Target width is the screen width less 16dp on each side. For example, a 1080px screen at
        // 3x density gives 1080 - 48 * 2 = 984.
        int maxSideLengthDp = CommonConstant.screenWidth - YWCommonUtil.dpToPx(16.0F) * 2;

        int imageHeight = currentItem.height;
        int imageWidth = currentItem.width;
        Math.min(imageWidth, maxSideLengthDp);
        // Height scales with the aspect ratio to fill the target width. For example, an 800x600
        // image at width 984 gives 600 * 984 / 800 = 738. A width of 0 yields 0 instead of
        // dividing.
        int showImageHeight = imageWidth == 0 ? 0 : (int) (imageHeight * ((float) maxSideLengthDp / imageWidth));
        Math.min(showImageHeight, imageHeight);
        ViewGroup.LayoutParams params = viewItem.getLayoutParams();
        // Without a usable size, the view falls back to the full margin width and a 140dp height.
        if (maxSideLengthDp == 0 || showImageHeight == 0) {
            params.width = CommonConstant.screenWidth - YWCommonUtil.dpToPx(16.0F) * 2;
            params.height = YWCommonUtil.dpToPx(140.0F);
        } else {
            params.width = maxSideLengthDp;
            params.height = showImageHeight;
        }
        viewItem.setLayoutParams(params);
        YWImageLoader.displayImageWithConfig(viewItem, currentItem.path,
                YWImageOptionUtil.getInstance().defaultConfig());
        viewItem.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clears displayRect on the image items through Iterators.forEach before the
                // preview starts.
                Iterators.forEach(imageItems, new Iterators.Consumer<ImageItem>() {
                    @Override
                    public boolean accept(ImageItem item, int position) {
                        item.displayRect = null;
                        return false;
                    }
                });
                // A reply page is asked to prepare before the preview activity opens.
                if (getBindPage() instanceof NativeServerPageOfReply) {
                    ((NativeServerPageOfReply) getBindPage()).prepareImagePreview();
                }
                // The preview covers the full list and opens at this card's position.
                ImagePreviewSaveActivity.startPreviewActivity(getEvnetListener().getFromActivity(), 0, position, imageItems);
                RDM.stat("event_Z301", null, ReaderApplication.getApplicationImp());
            }
        });
        TextView pictureStatus = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_pic_state);
        // The label text comes from the image's review status. An empty text hides the view with
        // INVISIBLE, which keeps its space in the layout.
        String tips = CommentUtils.getReviewStatus(currentItem.imageStatus,false);
        if (!TextUtils.isEmpty(tips)) {
          pictureStatus.setText(tips);
            pictureStatus.setVisibility(View.VISIBLE);
        } else {
            pictureStatus.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getResLayoutId() {
        return R.layout.comment_detail_img_item;
    }
}
