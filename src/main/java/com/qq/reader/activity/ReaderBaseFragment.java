package com.qq.reader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.activity.readerbase.MyAlertDialogFragment;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * Base of the app's fragments; its handler, hooks and tab callbacks are those of {@link BaseFragment},
 * which the page hosts (the page frame, the tab pagers) take every page as. Like the activities, it builds
 * the dialogs of its fragment dialogs (createDialog); it has none of its own.
 */
public class ReaderBaseFragment extends BaseFragment implements MyAlertDialogFragment.DialogHost {

    @Nullable
    @Override
    public Dialog createDialog(int dialogId, Bundle dialogBundle) {
        return null;
    }

    @Override
    public void onFragmentDialogCancel(DialogInterface dialog) {
    }
}
