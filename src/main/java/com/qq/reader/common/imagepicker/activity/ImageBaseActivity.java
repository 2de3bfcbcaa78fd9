package com.qq.reader.common.imagepicker.activity;

import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.view.ReaderToast;

/**
 * Base of the screens that pick or crop pictures (the user info editor's avatar): a reader screen
 * that tells the user short messages.
 */
public class ImageBaseActivity extends ReaderBaseActivity {

    public void showToast(String toastText) {
        ReaderToast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }
}
