/*
 * Holds one clock-in entry's data and binds it into the clockin_danmaku layout row: avatar,
 * nickname, optional medal tag, rank badge and emoji-rendered content. loadAvatar must run before
 * binding so that the avatar cache, keyed by the icon URL, holds a bitmap. That bitmap is the
 * default avatar at first and is replaced by the circle-cropped download when it succeeds, after
 * which the item asks to be measured again. Touches on the avatar or name report a stat and open
 * the user's profile page, while touches on the content only report a stat.
 */
package com.qq.reader.module.clockin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.danmaku.helper.SimpleLayoutDanmakuData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnBitmapListener;
import com.ixlefen.component.rdm.RDM;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

public class ClockInDanmaku extends SimpleLayoutDanmakuData {
    /**
     * A rank from 1 to 3 is shown as a badge.
     */
    private int index;

    private String medalName;

    private String icon;

    private boolean isAuthor;

    private String uid;

    private String nickname;

    private String centerAuthorId;

    private WeakReference<Activity> activityRef;

    /**
     * A nonzero value marks the entry for a highlight colour in bindView.
     */
    private int selectedTag = 0;

    /**
     * Shown while the real avatar loads, and kept if that load fails.
     */
    private Bitmap defaultAvatar;

    public boolean highlighted = false;

    public ClockInDanmaku(Bitmap defAvatar) {
        this.defaultAvatar = defAvatar;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public void setSelectedTag(int selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void bindView(View view) {
        ImageView avatar = view.findViewById(R.id.avatar_img);
        TextView username = view.findViewById(R.id.username);
        TextView tagView = view.findViewById(R.id.tag);
        ImageView indexImageView = view.findViewById(R.id.indextag);
        TextView contentTextView = view.findViewById(com.xx.pay.R.id.content);

        // Reads the bitmap that loadAvatar stored under this icon key.
        avatar.setImageBitmap(cachedBitmaps.get(getIcon()));
        username.setText(getNickname());

        if (TextUtils.isEmpty(getMedalName())) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(getMedalName());
        }

        // Ranks 1, 2 and 3 all show the same badge view, and any other value, including the
        // default 0, hides it.
        switch (getIndex()) {
            case 3:
                indexImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                indexImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                indexImageView.setVisibility(View.VISIBLE);
                break;
            default:
                indexImageView.setVisibility(View.GONE);
                break;
        }

        // Night mode dims only the avatar, badge and medal tag; the content colour is set further
        // down.
        if (NightModeConfig.isNightMode) {
            avatar.setAlpha(0.8f);
            indexImageView.setAlpha(0.8f);
            tagView.setAlpha(0.8f);
        }

        contentTextView.setText(EmoUtils.getEmoSpannable(contentTextView.getContext(), getText(), contentTextView.getTextSize(), 1.0f, 3, 255));

        // The text colour is set only when an activity reference is held; otherwise the layout's
        // own colour stays.
        if (this.activityRef != null) {
            // Selected entries get a random highlight colour
            if (selectedTag != 0) {
                // Math.random() * 2 truncates to 0 or 1 with equal chance, so each bind may pick
                // orange or red anew.
                int rand = (int) (Math.random() * 2.0D);
                if (rand == 1) {
                    contentTextView.setTextColor(this.activityRef.get().getResources().getColor(com.xx.pay.R.color.keep_orange500));
                } else {
                    contentTextView.setTextColor(this.activityRef.get().getResources().getColor(com.xx.pay.R.color.keep_red600));
                }
            } else {
                contentTextView.setTextColor(this.activityRef.get().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            }
        }

        View.OnTouchListener textClickListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The stat is sent on every touch event on the avatar or name. The profile jump
                // happens only on ACTION_DOWN, and only when a uid or a centre author id is
                // present.
                if (v.getId() == R.id.avatar_img || v.getId() == R.id.username) {
                    RDM.stat("event_p37", null, activityRef.get());
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Activity activity = activityRef.get();
                        if (activity != null && (!TextUtils.isEmpty(getUid()) || !TextUtils.isEmpty(getCenterAuthorId()))) {
                            JumpActivityUtil.goUserCenter(activity, isAuthor(), getUid(), getCenterAuthorId(), getIcon(), getNickname());
                            // Returning true consumes the touch; every other branch returns false,
                            // so the event goes on to other handlers.
                            return true;
                        }
                    }
                } else if (v.getId() == com.xx.pay.R.id.content) {
                    RDM.stat("event_p38", null, activityRef.get());
                }
                return false;
            }
        };

        username.setOnTouchListener(textClickListener);
        avatar.setOnTouchListener(textClickListener);
        contentTextView.setOnTouchListener(textClickListener);
    }

    public String getCenterAuthorId() {
        return centerAuthorId;
    }

    public int getIndex() {
        return index;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getIcon() {
        return icon;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.clockin_danmaku;
    }

    public void loadAvatar() {
        // An already cached bitmap is put back unchanged.
        Bitmap bitmap = cachedBitmaps.get(icon);
        if (bitmap == null) {
            // Show the default avatar until the real one has been loaded
            ReaderApplication.getInstance().mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int px24 = YWCommonUtil.dpToPx(24f);
                    YWImageLoader.loadBitmapAsync(ReaderApplication.getApplicationImp(), icon, new OnBitmapListener() {
                        @Override
                        public void onSuccess(@Nullable Bitmap resource) {
                            if (resource != null) {
                                cachedBitmaps.put(icon, resource);
                                // Replacing the cache entry and flagging a remeasure lets the next
                                // bind show the real avatar.
                                setNeedsMeasure(true);
                            }
                        }

                        @Override
                        public void onFail(@Nullable String message) {

                        }
                    }, RequestOptionsConfig.builder().circleCrop().overrideWidth(px24).overrideHeight(px24).build());
                }
            });
            bitmap = defaultAvatar;
        }
        cachedBitmaps.put(icon, bitmap);
    }

    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    public void setCenterAuthorId(String centerAuthorId) {
        this.centerAuthorId = centerAuthorId;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
