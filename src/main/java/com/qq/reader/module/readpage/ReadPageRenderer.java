package com.qq.reader.module.readpage;

import android.os.Message;
import android.view.View;

import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;

/**
 * The layer that redraws the reading page when the page's layers are told something (a message to the
 * layers, such as the reading gift tip shown): it invalidates the page view it renders on. It takes no
 * message for itself, so the other layers still get them.
 */
public class ReadPageRenderer extends PageLayer {

    private View target;

    /** The page view this layer redraws. */
    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        View view = target;
        if (view != null && getState() != STATE_STOPPED) {
            view.postInvalidate();
        }
        return false;
    }
}
