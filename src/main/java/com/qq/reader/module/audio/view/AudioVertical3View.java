/*
 * Hosts three fixed item slots inflated from a layout and binds a list of audio books to them by
 * index. setBookInfo shows the first count slots and hides the rest. setAudioOnClickListener gives
 * each list entry a click handler that notifies the optional position listener, then opens the
 * item's qurl or delegates to the item, and finally reports the click. The position listener is
 * read at click time, so setOnItemClickListener can be called before or after the handlers are
 * attached.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class AudioVertical3View extends HookLinearLayout {
    private List<AudioHorizontalItemView> itemViews;
    private OnItemClickListener itemClickListener;
    /**
     * Slot ids in display order. Their count of three bounds how many items can be shown and how
     * many click handlers can be attached.
     */
    private int[] itemIds = new int[]{R.id.audio1_v, R.id.audio2_v, R.id.audio3_v};

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public AudioVertical3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_3vertival, this, true);
        initItemViews();
    }

    private void initItemViews() {
        itemViews = new ArrayList<>();
        for (int i = 0; i < itemIds.length; i++) {
            // The cast assumes each id resolves to an AudioHorizontalItemView in the inflated
            // layout.
            itemViews.add((AudioHorizontalItemView) findViewById(itemIds[i]));
        }
    }

    /**
     * Loops over the list, not the slots. A list with more than three entries makes
     * itemViews.get(i) throw IndexOutOfBoundsException, and a shorter list leaves the later slots
     * without a new handler.
     */
    public void setAudioOnClickListener(List<AudioBookItem> list, final IEventListener listener) {
        for (int i = 0; i < list.size(); i++) {
            AudioBookItem item = list.get(i);
            // Copied into a final local so each anonymous listener captures its own index; for
            // example, clicking the second item reports position 1.
            final int position = i;
            itemViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                    // Navigation needs the event listener to supply the activity. When listener is
                    // null, only the position callback and click tracking run.
                    if (listener != null) {
                        if (!TextUtils.isEmpty(item.getQurl())) {
                            // Exceptions thrown while executing the URL are caught and printed, so
                            // a bad qurl does not break the click.
                            try{
                                URLCenter.excuteURL(listener.getFromActivity(), item.getQurl());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            item.handleClick(listener);
                        }
                    }
                    EventTrackAgent.onClick(view);
                }
            });
        }

    }

    /**
     * count is the number of slots to fill. For count 2, slots 0 and 1 are bound and shown and
     * slot 2 is hidden. count must not exceed list.size(), or list.get throws.
     */
    public void setBookInfo(List<AudioBookItem> list, int count, int MMBookFlag) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < count) {
                itemViews.get(i).setBookInfo(list.get(i), MMBookFlag);
                itemViews.get(i).setVisibility(VISIBLE);
            } else {
                itemViews.get(i).setVisibility(GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
