/*
 * Lets tool bundles reach the host activity, the reply text box, and the dialog's picture strip.
 */
package com.qq.reader.module.replyboard;

import android.app.Activity;
import android.widget.EditText;

import com.qq.reader.common.imagepicker.bean.ImageItem;

import java.util.List;

public interface IReplyBoardAbility {
    Activity getAct();
    EditText getEditText();
    void setPics(List<ImageItem> imageItems);
}
