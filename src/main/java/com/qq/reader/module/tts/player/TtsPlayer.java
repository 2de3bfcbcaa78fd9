package com.qq.reader.module.tts.player;

import android.app.Activity;
import android.content.DialogInterface;

import com.qq.reader.ad.AdManager;
import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;

/**
 * Voice reading (human voice) of the older reader screen: it is not offered on chapters the user
 * reads free by watching ads while ads are on; such a chapter needs VIP or a purchase first.
 */
public class TtsPlayer {

    private static volatile TtsPlayer instance;

    public static TtsPlayer getInstance() {
        if (instance == null) {
            synchronized (TtsPlayer.class) {
                if (instance == null) {
                    instance = new TtsPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Voice reading is limited on an online chapter (chapterId 0 or more) of a book with a net id
     * that is read free by ads (freeChapterAd) while ads are on (an ad state of AdManager other than
     * AD_STATE_NONE).
     */
    public boolean isLimited(long bookId, int chapterId, int adState, boolean freeChapterAd) {
        if (bookId <= 0L || chapterId < 0) {
            return false;
        }
        return freeChapterAd && adState != AdManager.AD_STATE_NONE;
    }

    /** Tells the user why voice reading is not offered; retry checks again (after a purchase). */
    public void showLimitDialog(Activity activity, final Runnable retry) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tts_limit_title)
                .setMessage(R.string.tts_limit_message)
                .setPositiveButton(R.string.tts_limit_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (retry != null) {
                            retry.run();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
