/*
 * Popup dialog with a title, body text, a close control and a confirm button, built on BaseDialog.
 * Callers set the texts and an optional confirm callback after construction.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public class ReaderWebPopDialog extends BaseDialog implements View.OnClickListener {
    private OnConfirmClickListener confirmListener;
    private Button confirmButton;
    private TextView titleView;
    private TextView contentView;
    private View closeView;

    public interface OnConfirmClickListener {
        void onConfirm();
    }

    /**
     * Views must be looked up before the click listeners are bound, since binding uses those view
     * references.
     */
    public ReaderWebPopDialog(Activity act) {
        initDialog(act, null, R.layout.readerwebpopdialog, 0, false);
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        titleView = (TextView) dialog.findViewById(R.id.reader_popwebdialog_title);
        contentView = (TextView) dialog.findViewById(R.id.reader_popwebdialog_content);
        closeView = dialog.findViewById(R.id.reader_popwebdialog_close);
        confirmButton = (Button) dialog.findViewById(R.id.reader_popwebdialog_confirm);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTexts(CharSequence title, CharSequence content, CharSequence confirmButtonText) {
        titleView.setText(title);
        contentView.setText(content);
        confirmButton.setText(confirmButtonText);
    }

    @Override
    public void onClick(View v) {
        // The confirm callback runs before dismissal. A click on either control closes the dialog,
        // and the click is then reported for tracking.
        if (v.getId() == R.id.reader_popwebdialog_confirm && confirmListener != null) {
            confirmListener.onConfirm();
        }
        dismiss();
        EventTrackAgent.onClick(v);
    }
}
