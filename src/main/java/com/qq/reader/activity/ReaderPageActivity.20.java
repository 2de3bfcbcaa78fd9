package com.qq.reader.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import com.qq.reader.ReaderLauncher;
import com.qq.reader.common.db.handle.DbHandleCallback;
import com.qq.reader.common.db.handle.MarkHandle;
import com.qq.reader.common.task.callback.NextTask;
import com.qq.reader.common.utils.CommonListener;
import com.qq.reader.cservice.adv.Adv;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderPopupView;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity
        implements ServiceConnection, SensorEventListener, DbHandleCallback,
        com.qq.reader.common.drm.DrmHelper.DrmCallback,
        com.qq.reader.common.screenadaptation.ScreenAdapter.AdaptListener, CommonListener,
        com.qq.reader.cservice.buy.BuyHelper.BuyListener, BookDownloadListener,
        com.qq.reader.module.readpage.business.paypage.PayPageHelper.PayPageListener,
        ReaderPageSwither.PageListener,
        com.qq.reader.module.worldnews.WorldNewsHelper.NewsListener, ReaderPopupView.PopupListener,
        com.qq.reader.view.dialog.DialogFragmentHelper.DialogListener,
        com.qq.reader.view.web.WebViewListener {
    


    Sensor sensor;
   
    volatile boolean isActive;

	private class AdPollTask extends TimerTask {
		@Override
		public void run() {
			List<Adv> metas = AdvManager.getInstance(getApplicationContext())
					.queryAdvs("100101");
			// A null list, an empty list or a null first entry ends the poll without a message or
			// a hide task.
			if (metas == null) {
				return;
			}
			if (metas.size() <= 0) {
				return;
			}
			Adv meta = metas.get(0);
			if (meta == null) {
				return;
			}
			// The status change is written back through updateAdv before the handler receives the
			// ad.
			meta.setStatus(0);
			AdvManager.getInstance(getApplicationContext()).updateAdv(meta);
			// This runs on the timer thread, so the ad is passed to mHandler as a message rather
			// than handled here.
			Message msg = mHandler.obtainMessage();
			msg.obj = meta;
			msg.what = 1208;
			mHandler.sendMessage(msg);
			// The hide message follows 15000 ms (15 s) after the show message. It is scheduled
			// only when an ad was actually sent.
			adTimer2.schedule(new AdHideTask(), 15000L);
		}
	}

	private class AdHideTask extends TimerTask {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = 1209;
			mHandler.sendMessage(msg);
		}
	}

	/* 书籍 */
    private QRBook book;

    /* 页面实例 */
    public ReaderPageSwither mBookpage;

    /**
     * 加入书架弹窗之后执行的任务
     */
    private NextTask bookshelfDialogNextTask;

   

    /**
     * 设置加入书架弹窗之后执行的任务
     *
     * @param task 任务
     */
    public void setBookshelfDialogNextTask(NextTask task) {
        this.bookshelfDialogNextTask = task;
    }

   

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }

    
    /**
     * 为对话框设置“不再接收”和“取消”按钮
     */
    private void showStopReceivingDialog(final AlertDialog dialog) {
        dialog.setPositiveButton("不再接收",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "不再接收" records the refusal. Both buttons dismiss and then report
                        // the click.
                        com.qq.reader.appconfig.AppConfig.PushSetting.setRefused(true);
                        dialog.dismiss();
                        com.qq.reader.statistics.StatisticsReporter.onDialogClick(dialog, which);
                    }
                });
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        com.qq.reader.statistics.StatisticsReporter.onDialogClick(dialog, which);
                    }
                });
    }

    private boolean handleBookshelfDialogKey(int keyCode,
                                             DialogInterface dialog) {
        if (keyCode == 321) {
            dialog.dismiss();
            if (bookshelfDialogNextTask != null) {
                bookshelfDialogNextTask.execute();
            }
            // Cleared after running, so a set task runs at most once. Keys other than 321 return
            // false and leave the task in place.
            bookshelfDialogNextTask = null;
            return true;
        }
        return false;
    }

    

    /**
     * 从mark打开书
     */
    private void openBookFromMark(String str) {
        Mark mark = MarkHandle.getInstance().queryMark(str);
        if (mark == null) {
            return;
        }

        String sdMark = mark.getId();
        File file = new File(sdMark);
        // The mark at index 1 takes the queried mark's id and name and is saved even when the book
        // file is missing.
        Mark sdcardMark = mBookpage.getBookCore().getMarkAt(1);
        if (sdcardMark == null) {
            return;
        }
        sdcardMark.setId(sdMark);
        sdcardMark.setBookName(mark.getBookName());
        MarkHandle.getInstance().saveMark(sdcardMark, true);

        // The book opens only if the mark id names an existing file and the mark type is not 4.
        if (file.exists() && 4 != mark.getType()) {
            Bundle paramBundle2 = new Bundle();
            paramBundle2.putString("filepath", mark.getId());
            paramBundle2.putString("filename", mark.getBookName());
            paramBundle2.putString("fileauthor", mark.getAuthor());
            paramBundle2.putInt("fileencode", mark.getEncoding());
            Intent paramIntent = new Intent();
            paramIntent.putExtras(paramBundle2);
            ReaderLauncher.openIntent(paramIntent, this);
        }
    }

    @Override
    public void onFragmentDialogCancel(DialogInterface dialog) {
        judgeShouldFinish();
    }

    public void refreshPage() {
        Runnable refreshTask = new Runnable() {

            @Override
            public void run() {
                mBookpage.refresh();
                mBookpage.getTopPage().invalidate();
            }
        };

        // While the top page is animating, or no handler exists, the refresh is stored on the page
        // instead of posted. Otherwise it is queued on mHandler and runs on the handler's thread.
        if(mBookpage.getTopPage().getAnimationProvider().isAnimating() || mHandler == null) {
            mBookpage.getTopPage().setRefreshRunnable(refreshTask);
        } else {
            mHandler.post(refreshTask);
        }

    }
}
