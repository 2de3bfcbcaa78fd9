/*
 * A dialog anchored at the bottom that offers delete, an optional do-not-remind action and cancel
 * for a message. Callers register the two action listeners through the setters. onClick runs the
 * matching listener, if any, then dismisses, and every click is reported. The do-not-remind button
 * appears only when non-empty text is given to the constructor.
 */
package com.xx.reader.main.usercenter.mymsg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookDialog;
import com.xx.reader.R;

/**
 * 底部弹出的消息操作选项框
 */

public class MsgOperationBottomDialog extends HookDialog implements View.OnClickListener {

    private TextView deleteButton;
    private TextView doNotRemindButton;
    private TextView cancelButton;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener doNotRemindClickListener;
    /**
     * Label for the optional button; null or empty text hides the button.
     */
    private String doNotRemindText;

    public MsgOperationBottomDialog(@NonNull Context context, String doNotRemindText) {
        super(context, R.style.popBottomDialog);
        this.doNotRemindText = doNotRemindText;
    }


    private void init() {
        setContentView(R.layout.xx_dialog_mymsg_operation_bottom);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the screen
        // width and is as tall as its content.
        getWindow().setLayout(-1, -2);
        deleteButton =  findViewById(R.id.mymsg_operation_delete);
        doNotRemindButton =  findViewById(R.id.mymsg_operation_do_not_remind);
        cancelButton =  findViewById(R.id.mymsg_operation_cancel);
        deleteButton.setOnClickListener(this);
        doNotRemindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (TextUtils.isEmpty(doNotRemindText)) {
            doNotRemindButton.setVisibility(View.GONE);
        } else {
            doNotRemindButton.setVisibility(View.VISIBLE);
            doNotRemindButton.setText(doNotRemindText);
        }
    }

    /**
     * Can be set before or after show, because onClick reads the field at click time. With no
     * listener set, the button only dismisses.
     */
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteClickListener = listener;
    }

    public void setOnDoNotRemindClickListener(View.OnClickListener listener) {
        this.doNotRemindClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Listeners run before dismiss. Any view other than the two action buttons, which here
        // means cancel, only dismisses.
        if (v == deleteButton) {
            if(deleteClickListener != null) {
                deleteClickListener.onClick(v);
            }
            dismiss();
        }else if (v == doNotRemindButton) {
            if(doNotRemindClickListener != null) {
                doNotRemindClickListener.onClick(v);
            }
            dismiss();
        }else {
            dismiss();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gravity is set before init, so the content sits at the bottom from the first show. The
        // popBottomDialog style comes from the constructor.
        getWindow().setGravity(Gravity.BOTTOM);
        init();
    }
}
