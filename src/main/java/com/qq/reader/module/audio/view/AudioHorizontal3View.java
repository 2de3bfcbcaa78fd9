/*
 * Row of three AudioVerticalItemView slots taken from the audio_3horizontal layout, where the
 * order of itemIds sets each slot's index. setBookInfo fills the first count slots, reports their
 * exposure and hides the rest. setAudioOnClickListener gives each filled slot a click handler that
 * tells the optional OnItemClickListener, opens the book through its qurl or handleClick, reports
 * the click and logs it with EventTrackAgent. setCoverMask shows or removes the cover mask on
 * every slot at once.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioHorizontal3View extends HookLinearLayout{

    /**
     * Slot order: index 0, 1 and 2 map to these ids in turn.
     */
    private int[] itemIds = {R.id.audio1_v, R.id.audio2_v, R.id.audio3_v};
    private List<AudioVerticalItemView> itemViews;
    private OnItemClickListener itemClickListener;

    public AudioHorizontal3View(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_3horizontal, this, true);
        getCoverLength();
        initItemViews();
    }

    /**
     * Width of one cover is (screenWidth − 56dp − 2 × 16dp) / 3. With screenWidth 1080 px at
     * density 3 this is (1080 − 168 − 96) / 3 = 272 px.
     */
    private int getCoverLength(){
        return (CommonConstant.screenWidth - YWCommonUtil.dpToPx(56.0F) - YWCommonUtil.dpToPx(16.0F) * 2) / 3;
    }

    private void initItemViews() {
        itemViews = new ArrayList<>();
        for ( int i = 0; i < itemIds.length; i++) {
            AudioVerticalItemView audioVerticalItemView = (AudioVerticalItemView) findViewById(itemIds[i]);
            itemViews.add(audioVerticalItemView);
        }
    }

    public void setAudioOnClickListener(final List<AudioBookItem> audios, final IEventListener listener){
        // Only the first min(size, 3) slots get a handler. Slots past the list keep whatever
        // handler they had before.
        for (int i = 0; i < Math.min(audios.size(), 3); i++) {
            final int index = i;
            final AudioBookItem item = audios.get(index);
            itemViews.get(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after binding still gets
                    // the call.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                    // Without an IEventListener, nothing is opened and no click is reported, but
                    // the item callback and EventTrackAgent still run.
                    if (listener != null) {
                        // A non-empty qurl is opened through URLCenter, with a failure printed
                        // rather than thrown; otherwise the item handles the click itself.
                        if (!TextUtils.isEmpty(item.getQurl())) {
                            try {
                                URLCenter.excuteURL(listener.getFromActivity(), item.getQurl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            item.handleClick(listener);
                        }
                        // The list is read again at click time, so changing it after binding
                        // changes which item is reported.
                        itemViews.get(index).reportClick(audios.get(index));
                    }
                    EventTrackAgent.onClick(v);
                }
            });

        }
    }

    /**
     * count must not be larger than audios.size() for the slots below 3, or get throws. With count
     * 2, slots 0 and 1 are filled and shown and slot 2 is hidden.
     */
    public void setBookInfo(List<AudioBookItem> audios, int count, int tagStyle) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < count) {
                itemViews.get(i).setBookInfo(audios.get(i), false, tagStyle);
                itemViews.get(i).setVisibility(VISIBLE);
                // Exposure is reported for each shown slot on every call, including when the same
                // data is bound again.
                itemViews.get(i).reportExposure(audios.get(i));
            } else {
                // INVISIBLE keeps the slot's space, so the filled slots stay in their columns.
                itemViews.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * true sets every slot's mask to VISIBLE and false sets it to GONE.
     */
    public void setCoverMask(boolean show) {
        int s = itemViews.size();
        for (int i = 0; i < s; i++) {
            if (show) {
                itemViews.get(i).getCoverMask().setVisibility(VISIBLE);
            } else {
                itemViews.get(i).getCoverMask().setVisibility(GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
