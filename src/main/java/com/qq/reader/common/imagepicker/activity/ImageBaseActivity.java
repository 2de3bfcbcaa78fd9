package com.qq.reader.common.imagepicker.activity;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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

    /** Whether this app holds the permission (e.g. "android.permission.CAMERA"). */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
