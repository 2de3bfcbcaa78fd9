package com.qq.reader.common.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.imagepicker.bean.ImageItem;

import java.util.List;

/**
 * The inline reply box of the comment pages and the reply screen: the reply box of
 * {@link ReplyViewWrapper} (tap opens the reply dialog, send hands the text back) with the
 * older listener its callers implement (panel shown, text changed, send, active).
 */
public class ReplyView extends ReplyViewWrapper {

    private ReplyActionListener actionListener;

    public ReplyView(@NonNull Context context) {
        super(context);
        watchText();
    }

    public ReplyView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        watchText();
    }

    public ReplyView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watchText();
    }

    private void watchText() {
        TextView textView = getTextView();
        if (textView == null) {
            return;
        }
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (actionListener != null) {
                    actionListener.onTextChanged(s);
                }
            }
        });
    }

    public void setReplyActionListener(final ReplyActionListener listener) {
        actionListener = listener;
        if (listener == null) {
            super.setReplyActionListener((ReplyViewWrapper.ReplyActionListener) null);
            return;
        }
        super.setReplyActionListener(new ReplyViewWrapper.ReplyActionListener() {
            @Override
            public void onReply(CharSequence content, List<ImageItem> images) {
                listener.onSend(content);
            }

            @Override
            public boolean isActive() {
                return listener.isActive();
            }
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        if (actionListener != null) {
            actionListener.onReplyPanelShow();
        }
        super.onClick(v);
    }

    /** Focuses the reply box (the keyboard then opens for the current focus). */
    public void requestInputFocus() {
        getInputFocus();
    }

    /** Whether a reply is being written (the box holds typed text). */
    public boolean isInputActive() {
        TextView textView = getTextView();
        return textView != null && textView.length() > 0;
    }

    /** Opens the reply panel again on the typed text. */
    public void resumeInput() {
        performClick();
    }

    /** Clears the typed text. */
    public void resetInput() {
        setText("");
    }

    public interface ReplyActionListener {

        /** The reply panel opened. */
        default void onReplyPanelShow() {
        }

        default void onAction() {
        }

        void onTextChanged(CharSequence content);

        void onSend(CharSequence content);

        boolean isActive();
    }
}
