/*
 * Base fragment for book-square screens without a list, giving subclasses the fragment arguments
 * and helpers that set the host activity's result and finish it. Each helper checks that the
 * fragment is still attached to an activity before touching it.
 */
package com.qq.reader.module.booksquare.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

public abstract class BookSquareNoListBaseFragment extends BaseFragment
{
    private static final String TAG = "BookSquareNLBaseFrag";

    protected Bundle enterBundle;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // enterBundle stays null until the view is created, so subclasses should read it only
        // after onViewCreated.
        enterBundle = getArguments();
    }

    protected void finishActivity(boolean success)
    {
        if (success)
        {
            QRToastUtil.showSuccess();
        }

        Activity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }

    protected void setActivityResult(int resultCode)
    {
        setActivityResult(resultCode, null);
    }

    protected void setActivityResult(int resultCode, @Nullable Intent intent)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.setResult(resultCode, intent);
        }
    }
}
