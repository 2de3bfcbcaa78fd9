/*
 * Represents the private/public toggle on the reply board: switching modes stores the flag through
 * the base class and then shows a toast for the new mode. Its icons are null and its texts are
 * empty or null, so the base binding hides the label; it has no panel, is never selected and shows
 * no tips.
 */
package com.qq.reader.module.replyboard.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;

public class PrivateToolsBundle extends BaseExtToolsBundle {

    @Override
    protected Drawable getDisabledIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return null;
    }

    @Override
    protected Drawable getPrivateIcon() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        return null;
    }

    /**
     * The toast uses the application context, so it still works when the bundle was built with a
     * null context; returns false, as the base does.
     */
    @Override
    public boolean setPrivateMode(boolean privateMode) {
        super.setPrivateMode(privateMode);
        if (isPrivateMode()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "\u5df2\u8bbe\u4e3a\u79c1\u5bc6", 0).show();
        } else {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "\u5df2\u8bbe\u4e3a\u516c\u5f00", 0).show();
        }
        return false;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    protected String getDisabledText() {
        return null;
    }

    /**
     * Empty strings, like null, make bindState hide the label.
     */
    @Override
    protected String getPublicText() {
        return "";
    }

    @Override
    protected String getPrivateText() {
        return "";
    }

    @Override
    protected boolean showsTips() {
        return false;
    }

    /**
     * A null context means contextRef.get() is always null, so both icon getters return null.
     */
    protected PrivateToolsBundle() {
        super(null, false);
    }
}
