package com.qq.reader.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The younger mode's password box: digits only, four of them; the listener hears every change and,
 * once all four are in, the finished code.
 */
public class PwdEditTextView extends AppCompatEditText {

    public interface OnInputListener {
        void onInputChanged(String code);

        void onInputFinished(String code);
    }

    private static final int PASSWORD_LENGTH = 4;

    private OnInputListener onInputListener;

    public PwdEditTextView(Context context) {
        this(context, null);
    }

    public PwdEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                String code = s.toString();
                onInputListener.onInputChanged(code);
                if (code.length() == PASSWORD_LENGTH) {
                    onInputListener.onInputFinished(code);
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }
}
