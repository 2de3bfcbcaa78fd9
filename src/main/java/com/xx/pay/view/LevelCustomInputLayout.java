/*
 * Custom-amount input panel: the user types a count of 漫溪币, the field is rewritten as the number
 * plus the unit, and a price line and pay button follow the count. Each constructor inflates the
 * layout and then runs initView, which wires a TextWatcher that parses, clamps and reformats the
 * text and stores the count that getInputCount returns. The pay button container stays disabled
 * until the count is positive.
 */
package com.xx.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;

/**
 * @Description: 自定义充值数量输入控件
 */
public class LevelCustomInputLayout extends HookLinearLayout {
  private final String logTag = "ChargeCustomInputCard";
  /**
   * Upper bound for the count; larger input is clamped to it with a toast.
   */
  private final int maxCount = 9999999;
  private EditText inputEdit;   //用户自定义输入
  private TextView realInputView;   //实际充值金额控件
  private LinearLayout priceContainer;     //立即支付的button

  private long inputCount;
  private String inputText;
  TextWatcher textWatcher;
  private Context context;
  private final String unit = "漫溪币";

  public LevelCustomInputLayout(Context context) {
    super(context);
    init(context);
  }


  /**
   * For a positive count, shows the price and enables the pay container; zero shows 0元 and
   * disables it.
   */
  private void updatePriceView(long count, TextView realInputView, LinearLayout priceContainer) {
    if(count > 0){
      realInputView.setText(formatAmount(count));
      priceContainer.setEnabled(true);
    }else{
      realInputView.setText("0元");
      priceContainer.setEnabled(false);
    }
  }
  private void bindStatistics() {
    if (priceContainer != null) {
      YWPayBridge.attachStatistical(priceContainer, new IStatistical() {
        @Override
        public void collect(DataSet dataSet) {
          dataSet.put("pdid", "recharge_page_custom_amount_window");
          dataSet.put("dt", "button");
          dataSet.put("did", "pay_now");
          dataSet.put("x2", "3");
        }
      });
    }
    YWPayBridge.attachStatistical(this, new IStatistical() {
      @Override
      public void collect(DataSet dataSet) {
        dataSet.put("pdid", "recharge_page_custom_amount_window");
        dataSet.put("x2", "1");
      }
    });
  }


  /**
   * Divides by 100 as a double, e.g. 1234 gives "12.34元" and 500 gives "5.0元".
   */
  private String formatAmount(long amount) {
    return amount / 100.00d + "元";
  }


  public long getInputCount() {
    return inputCount;
  }

  public void initView() {
    inputEdit = findViewById(R.id.charge_input);
    realInputView = findViewById(R.id.real_input);
    TextView payBtn = findViewById(R.id.pay_btn);
    priceContainer = findViewById(R.id.charge_price_container);
    //进来设置为false，整个就是灰色
    priceContainer.setEnabled(false);

    // Reuses one watcher across calls and removes it before adding, so calling initView again does
    // not attach it twice.
    if (textWatcher == null) {
      textWatcher = new TextWatcher() {
        String lastInput = "", subfix = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          inputText = s.toString().trim();
          // setText below fires this method again, and this guard ends the repeat, e.g. clearing
          // to "" re-enters, sets "" once more, and that third pass returns here.
          if (lastInput.equals(inputText)) {
            return;
          }
          lastInput = inputText;
          int maxIdx = 0;
          try {
            // Strips a trailing unit before parsing, e.g. "12漫溪币" parses as 12; text that is not a
            // number once the unit is removed, such as "12漫溪", falls to the catch and gives 0.
            if (inputText.contains(unit)) {
              subfix = unit;
            } else {
              subfix = "";
            }
            maxIdx = inputText.length() - subfix.length();
            inputCount = Long.parseLong(inputText.substring(0, maxIdx));
          } catch (Exception e) {
            Logger.e(logTag, e.getMessage());
            inputCount = 0;
            maxIdx = 0;
          }
          inputEdit.requestFocus();
          // Keeps the cursor before the unit, so new digits land in the number.
          inputEdit.setSelection(maxIdx);
          // A zero or unparsable count empties the field.
          if (inputCount == 0) {
            inputEdit.setText("");
          } else {
            String finalText;
            //来到这一步想必已经是数字了
            if (inputCount > maxCount) {
              ReaderToast.makeTextWithMessage(context, "不能超过最大数量：" + maxCount + unit, Toast.LENGTH_SHORT).show();
              inputCount = maxCount;
            }
            finalText = inputCount + unit;

            // Rewrites only when the text differs, e.g. "12" becomes "12漫溪币"; that re-entry then
            // finds the text already formatted and sets nothing.
            if (!finalText.equals(inputText)) {
              inputEdit.setText(finalText);
            }
          }
          updatePriceView(inputCount, realInputView, priceContainer);
        }
      };
    } else {
      inputEdit.removeTextChangedListener(textWatcher);
    }
    inputEdit.addTextChangedListener(textWatcher);
    inputEdit.setHint("自定义" + unit + "数量");
    payBtn.setText("立即支付");
    inputEdit.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showSoftKeyboard();
        EventTrackAgent.onClick(v);
      }
    });
    bindStatistics();
  }

  //打开键盘
  public void showSoftKeyboard() {
    // Shows the keyboard on a later message of the field's queue, and only if the focus request
    // succeeded.
    if (inputEdit.requestFocus()) {
      inputEdit.post(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) {
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
          }
        }
      });
    }
  }

  public void init(Context context) {
    this.context = context;
    // Inflation must come before initView, whose findViewById calls need the inflated children.
    LayoutInflater.from(context).inflate(R.layout.charge_custom_input_layout, this, true);
    initView();
  }

  public LevelCustomInputLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LevelCustomInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

}
