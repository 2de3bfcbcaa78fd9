package com.qq.reader.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.reader.view.ProgressDialogHelper;

/**
 * Base of the app's activities: a main-thread handler whose messages go to handleMessageImp().
 */
public class ReaderBaseActivity extends AppCompatActivity {

    private final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessageImp);

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Subclasses handle their messages here and return true for those they consumed.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public void showProgress(int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }
}
