/*
 * Shows a recharge page built from two JSON slots, the user's balance and the price tiers, and
 * runs payments from it. onCreate reads the options, seeds the slots, creates the pay bridge,
 * registers the result receiver, and then builds the views. Network replies, pay callbacks,
 * keyboard events and payment results all become Messages with a numeric what code, handled in
 * handleMessageImp. A balance reply fills slot 0 and triggers fetchActivityConfig, whose reply
 * fills slot 1; each fill pushes both slots to FrameAdapter. Payment goes through startPay (login
 * check, then the younger-mode check) before message 14 calls payBridge.startPay.
 */
package com.xx.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.qq.reader.widget.titler.GrayBgEnableImageView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.PayResultReceiverImpl;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;
import com.xx.pay.common.CommonClickableSpan;
import com.xx.pay.common.PayConfig;
import com.xx.pay.common.SoftHideKeyBoardUtil;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.dialog.PaySuccessDialog;
import com.xx.pay.frame.FrameAdapter;
import com.xx.pay.model.LevelAmountInfo;
import com.xx.pay.model.PayAmountWithTagItem;
import com.xx.pay.model.PayLevelDataHandler;
import com.xx.pay.payinject.IPayCallBack;
import com.xx.pay.runtime.YWPayRunTime;
import com.xx.pay.task.GetUserBalanceTask;
import com.xx.pay.view.LevelCustomInputLayout;
import com.xx.pay.youngermode.IReturnYoungerModeCallback;
import com.xx.pay.youngermode.IYoungerModeCallBack;
import com.xx.pay.youngermode.YoungerModeCheckpoint;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.pay.core.PayCallback;
import com.ixlefen.pay.core.entity.PayResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  充值页面.
 */
public class PayLevelActivity extends ReaderBaseActivity {

  private static final String PAGE_NAME = "PayLevelActivity";

  private String chargeResource;
  /**
   * When true, each pay success, failure or cancel message closes the page instead of showing
   * feedback; set from the "is_do_finish" extra.
   */
  private boolean finishAfterResult=false;

  private View titlerView;
  private CustomTypeFaceTextView titleText;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Gates both pay entry points (message 9 and the pay button); it becomes true only when a
   * balance reply parses and has code 0.
   */
  private boolean payEnabled = false;
  private View loadingLayout = null;
  private View loadingFailedLayout = null;
  private GrayBgEnableImageView backButton;
  private TextView normalText;
  private LottieAnimationView loadingAnimation;

  private RecyclerView recyclerView;
  private FrameAdapter adapter;

  private FrameLayout customEditLayout;
  private LevelCustomInputLayout customInputLayout;
  private LinearLayout chargePriceContainer;
  private TextView firstChargeTips;

  private YWPayBridge payBridge;

  private PayResultReceiverImpl payResultReceiver;

  private PayLevelDataHandler levelDataHandler;

  private PayCallback<JSONObject> payCallback;

  /**
   * Keyed by the tab types from getTabTypes; 0 holds the raw balance JSON and 1 holds the tier
   * JSON, and getDataList turns them into the adapter's items in key order.
   */
  private ConcurrentHashMap<Integer, String> dataMap = new ConcurrentHashMap<>();

  private PaySuccessDialog paySuccessDialog;

  // 0: 余额数据, 1: 档位数据
  private List<Integer> getTabTypes(){
    // Sets both the keys seeded by resetDataMap and the order getDataList uses, and the same list
    // is handed to FrameAdapter, so all three stay aligned.
    List<Integer> list = new ArrayList<>();
    list.add(0);
    list.add(1);
    return list;
  }

  /**
   * 从intent中读取参数.
   */
  private void readIntentExtras(Bundle bundle) {
    // Values in the saved-state bundle are merged over the intent extras via putAll, so they win
    // on duplicate keys; absent keys fall back to an empty resource and false.
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      extras = new Bundle();
    }
    if (bundle != null) {
      extras.putAll(bundle);
    }
    chargeResource = extras.getString("charge_resource", "");
    finishAfterResult = extras.getBoolean("is_do_finish", false);
  }

  /**
   * 支付结果处理.
   */
  private void handlePayFailure(Message msg){
    // The channel name comes from levelDataHandler's current channel and is spliced into the
    // message, e.g. channel 2 with arg1 -4 yields "充值失败，请先安装微信"; an unlisted channel leaves the
    // name empty.
    String adapterNeedTitle = "";
    switch (levelDataHandler.getCurChannelId()){
      case 2:
        adapterNeedTitle = "微信";
        break;
      case 1:
        adapterNeedTitle = "支付宝";
        break;
      case 4:
        adapterNeedTitle = "手机QQ";
        break;
      default:
        break;
    }
    // arg1 carries the status passed to onPayFailed; codes not listed here show no toast at all.
    switch (msg.arg1) {
      case -5:
        ReaderToast.makeTextWithMessage(PayLevelActivity.this,
                "充值失败，请先升级" + adapterNeedTitle + "版本", 300).show();
        break;
      case -4:
        ReaderToast.makeTextWithMessage(PayLevelActivity.this,
                "充值失败，请先安装" + adapterNeedTitle, 300).show();
        break;

      case -3:
        if (msg.obj != null){
          ReaderToast.makeTextWithMessage(PayLevelActivity.this, msg.obj.toString(), 300)
                  .show();
        } else {
          ReaderToast.makeTextWithMessage(PayLevelActivity.this, "出错啦，请稍后重试", 300)
                  .show();
        }
        break;
      case -6:
      case -1:
        ReaderToast
                .makeTextWithMessage(PayLevelActivity.this, "出错啦，请稍后重试", 300).show();
        break;
      default:
        break;
    }
  }

  public void setManualTvText(String content) {
    normalText = findViewById(R.id.normal_text);
    // The text is rebuilt from scratch on each call, so calling again with new content replaces
    // item 4 rather than appending another.
    String letter_1 = "充值说明： \n1.在Android上获得的书币和赠币，在非Android端不能使用。 \n2.活动所赠赠币均有使用截止时间，具体期限可在我的账户查看。 \n3.查看"
            + "《软件许可及服务协议》" + "。\n";
    // The span length 11 matches the character count of "《软件许可及服务协议》", brackets included; changing
    // the literal needs both the search string and this length updated together.
    int start = letter_1.indexOf("《软件许可及服务协议》");
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(letter_1);
    CommonClickableSpan commonClickableSpan = new CommonClickableSpan(
            CommonClickableSpan.createDefaultState()) {
      @Override
      public void onClick(@NonNull View widget) {
        try {
          // The jump goes through the runtime's jump activity with empty arguments; any exception
          // is printed so a tap never crashes the page.
          YWPayRunTime.getInstance().getJumpActivity().jump(PayLevelActivity.this,"", "", null);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        EventTrackAgent.trackViewClickDirect(widget);
      }
    };

    spannableStringBuilder.setSpan(commonClickableSpan, start, start + 11,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod the TextView would not route taps to the clickable span.
    normalText.setMovementMethod(LinkMovementMethod.getInstance());

    if(!TextUtils.isEmpty(content)) {
      spannableStringBuilder.append("4." +content +"\n");
    }
    normalText.setText(spannableStringBuilder);
    // A highlight colour of 0 is fully transparent, so tapping the link leaves no coloured box.
    normalText.setHighlightColor(0);
  }

  public static void start(Activity activity, String chargeResource, boolean isDoFinish){
    // A null activity is logged and ignored; exceptions from startActivityForResult are printed,
    // not rethrown.
    if (activity == null) {
      Logger.e(PAGE_NAME,"[start] failed, activity cannot be null.", true);
      return;

    }

    try {
      Intent intent = new Intent();
      intent.setClass(activity, PayLevelActivity.class);
      intent.putExtra("charge_resource", chargeResource);
      intent.putExtra("is_do_finish", isDoFinish);

      activity.startActivityForResult(intent, 20001);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  protected PayCallback<JSONObject> getPayCallback(){
    // Converts the activity-config result into messages: a JSON object becomes message 4 carrying
    // its string, while a null object or an error becomes message 5 with a code in arg1.
    return new PayCallback<JSONObject>() {
      @Override
      public void onSuccess(@Nullable JSONObject jsonObject) {
        if (jsonObject != null) {
          Message msg = new Message();
          msg.what = 4;
          msg.obj = jsonObject.toString();
          Logger.i(PAGE_NAME,"[getPayCallback.onSuccess] jsonObject = " + jsonObject, true);
          getHandler().sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.what = 5;
          msg.arg1 = -1;
          msg.obj = "PayCallback jsonObject is null";
          getHandler().sendMessage(msg);
        }
      }

      @Override
      public void onError(int code, String errorMsg) {
        YWPayLogger.logWarning(PAGE_NAME,"code = " + code + "  msg = " + errorMsg);
        Message msg = new Message();
        msg.what = 5;
        msg.arg1 = code;
        msg.obj = errorMsg;
        getHandler().sendMessage(msg);
      }
    };
  }

  @Override
  protected boolean handleMessageImp(Message msg) {
    // Every case ends by falling through to the superclass handler, so the base activity still
    // sees each message.
    switch (msg.what) {
      case 4: // 档位数据加载成功
        if (adapter == null) {
          YWPayLogger.logWarning(PAGE_NAME,"handleMessageImp MSG_LEVEL_DATA_SUCCESS mAdapter is null");
          break;
        }

        if (!(msg.obj instanceof String)) {
          YWPayLogger.logWarning(PAGE_NAME,"handleMessageImp MSG_LEVEL_DATA_SUCCESS !(msg.obj instanceof String)");
          break;
        }

        Logger.i(PAGE_NAME,"[MSG_LEVEL_DATA_SUCCESS] invoked. ", true);
        // The tier JSON is stored in slot 1 and the whole two-item list is re-sent, so the balance
        // in slot 0 is shown again alongside it.
        dataMap.put(1, (String) msg.obj);
        adapter.setItems(getDataList());
        adapter.notifyDataSetChanged();

        break;
      case 5: // 档位数据加载失败
        // No toast here, unlike the balance failure in case 7; the failed layout alone lets the
        // user tap to reload.
        hideLoading();
        loadingFailedLayout.setVisibility(View.VISIBLE);
        break;
      case 6: // 余额加载成功

        hideLoading();

        if (msg.obj instanceof String) {
          try {
            String balanceJsonStr = (String) msg.obj;
            JSONObject balanceJson = new JSONObject(balanceJsonStr);
            JSONObject dataJson = balanceJson.optJSONObject("data");
            if (dataJson != null) {
              // getInt throws when "isFirstSave" is absent, which skips the rest of the block and
              // leaves payEnabled at its previous value while showing the failed layout.
              int isFirstSave = dataJson.getInt("isFirstSave");
              String firstChargeInstructions = dataJson.optString("firstChargeInstructions");
              if (isFirstSave == 1 && !TextUtils.isEmpty(firstChargeInstructions)) {
                firstChargeTips.setVisibility(View.VISIBLE);
                firstChargeTips.setText(firstChargeInstructions.trim());
              }

              String subscribeInstructions = dataJson.optString("subscribeInstructions");
              if (!TextUtils.isEmpty(subscribeInstructions)) {
                setManualTvText(subscribeInstructions);
              }

              int payGearVer = dataJson.optInt("payGearVer");
              // optInt gives 0 for a missing key, so a missing or zero version is sent to the
              // bridge as 1.
              if (payGearVer == 0) {
                payGearVer = 1;
              }
              payBridge.updateAccountState(payGearVer);
              payCallback = getPayCallback();
              // Tier data is requested only after a balance reply with a data object, so the tier
              // slot is never filled without one.
              payBridge.fetchActivityConfig(this, payCallback);
            }
            // A reply with non-zero code disables payment; a reply missing "code" throws and goes
            // to the catch branch.
            payEnabled = 0 == balanceJson.getInt("code");
          } catch (JSONException e) {
            e.printStackTrace();
            loadingFailedLayout.setVisibility(View.VISIBLE);
          }
        }

        // Runs even after a parse error, so the raw reply still reaches the adapter as slot 0.
        dataMap.put(0, (String)msg.obj);
        adapter.setItems(getDataList());
        adapter.notifyDataSetChanged();

        break;
      case 10: // 隐藏自定义金额输入
        // Message 10 is sent when the soft keyboard closes, so dismissing the keyboard also hides
        // the custom amount input.
        customEditLayout.setVisibility(View.GONE);
        customInputLayout.setVisibility(View.GONE);
        break;
      case 8: // 显示自定义金额输入
        customEditLayout.setVisibility(View.VISIBLE);
        customInputLayout.setVisibility(View.VISIBLE);
        customInputLayout.showSoftKeyboard();
        break;
      case 14: // 发起支付
        if (!(msg.obj instanceof LevelAmountInfo)) {
          YWPayLogger.logWarning(PAGE_NAME,"MSG_START_PAY msg.obj not cast LevelAmountInfo");
          break;
        }
        LevelAmountInfo levelAmountInfo = (LevelAmountInfo) msg.obj;
        // The trailing 0 and empty string are passed fixed for every payment started from this
        // page.
        payBridge
                .startPay(this, levelAmountInfo.getChannelId(), levelAmountInfo.getYwAmount(), levelAmountInfo.getAmount(), 0,
                        "");
        break;
      case 11: // 支付成功
        // With finishAfterResult set, the page closes with no toast, dialog or setResult call.
        if (finishAfterResult) {
          finish();
          break;
        }
        if (!(msg.obj instanceof PayResultItem)) {
          break;
        }
        ReaderToast.makeTextWithMessage(this, "充值成功", 300).show();
        PayResultItem payResultItem = (PayResultItem) msg.obj;
        // The paid tier is found again by channel and amount to read its gift coins, gift type and
        // validity text for the success dialog, which shows only when setPayData accepts them.
        PayAmountWithTagItem payAmountWithTagItem = levelDataHandler
                .getAmountItem(payResultItem.mChannelID, payResultItem.mAmount);
        if (payAmountWithTagItem != null) {
          int giftCoin = payAmountWithTagItem.getGiftCoin();
          int giftType = payAmountWithTagItem.getGiftType();
          String validStr = payAmountWithTagItem.getValidStr();
          boolean setPayData = paySuccessDialog.setPayData(giftType, giftCoin, validStr);
          if (setPayData) {
            paySuccessDialog.show();
          }
        } else {
          YWPayLogger.logWarning(PAGE_NAME,"MSG_PAY_SUCCESS payAmountWithTagItem is null: "
                  + "channelID: "+payResultItem.mChannelID+" amount: "+payResultItem.mAmount);
          // If no tier matches, the page reloads without calling setResult.
          reloadPage();
          break;
        }
        // The payment status becomes this activity's result code before the balance is reloaded.
        setResult(payResultItem.mStatu);
        reloadPage();
        break;
      case 12: // 支付失败
        if (finishAfterResult) {
          finish();
          break;
        }
        // Only the log uses this text; the toast shown comes from handlePayFailure using arg1.
        String logMsg = msg.obj instanceof String ? ("充值失败" + (String) msg.obj) : "充值失败";
        YWPayLogger.logWarning(PAGE_NAME,"MSG_PAY_FAIL failMsg :" + logMsg);
        handlePayFailure(msg);
        break;
      case 13: // 支付取消
        if (finishAfterResult) {
          finish();
          break;
        }
        ReaderToast.makeTextWithMessage(this, "已取消充值", 300).show();
        break;
      case 7: // 余额加载失败
        hideLoading();
        loadingFailedLayout.setVisibility(View.VISIBLE);
        ReaderToast.makeTextWithMessage(this, "获取余额失败", 150).show();
        break;
      case 15: // 青少年模式限制充值
        String failMessage = "";
        if (msg.obj instanceof String) {
          failMessage = (String) msg.obj;
        }
        // Both result types 0 and 1 reload the page; any other type leaves it as it is.
        payBridge.requestYoungerModeVerify(failMessage, new IReturnYoungerModeCallback() {
          @Override
          public void onResult(int type) {
            if (type == 0) {
              reloadPage();
            } else if (type == 1) {
              reloadPage();
            }
          }
        });
        break;
      case 16: // 青少年模式校验出错
        ReaderToast.makeTextWithMessage(this, "出错啦，请稍后重试", 300).show();
        break;
      case 9: // 选择档位后充值
        // msg.obj is cast without checking its type; a null item is rejected later inside
        // startPay.
        if (payEnabled) {
          startPay((LevelAmountInfo)msg.obj);
        } else {
          ReaderToast.makeTextWithMessage(this, "网络不稳定，请稍后充值", 300).show();
        }
        break;
      default:
        break;
    }

    return super.handleMessageImp(msg);
  }


  /**
   * 隐藏Loading界面.
   */
  protected void hideLoading() {
    // The failed layout is hidden here too, so failure cases call this first and then show that
    // layout again.
    loadingLayout.setVisibility(View.GONE);
    loadingFailedLayout.setVisibility(View.GONE);
    if (loadingAnimation != null) {
      loadingAnimation.clearAnimation();
    }
  }

  /**
   * 初始化UI.
   */
  protected void init() {
    loadingLayout = findViewById(R.id.loading_layout);
    loadingFailedLayout = findViewById(R.id.loading_failed_layout);
    loadingAnimation = (LottieAnimationView) findViewById(R.id.default_progress);
    backButton = (GrayBgEnableImageView) findViewById(R.id.profile_header_left_back);
    titleText = findViewById(R.id.profile_header_title);
    if (loadingAnimation != null) {
      // The loading animation is set up only when the view exists in the layout, and it loops
      // until hidden.
      ResourceFrom7ZUtil.Companion.loadAnimation(loadingAnimation, "lottie/progressbar/loading/loading.json");
      loadingAnimation.loop(true);
    }

    if (loadingFailedLayout != null) {
      // Tapping the failed layout retries the balance request, and through it the tier request.
      loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          reloadPage();
          EventTrackAgent.onClick(v);
        }
      });
    }

    if (refreshLayout != null) {
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          reloadPage();
        }
      });
    }

    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
          EventTrackAgent.onClick(v);
        }
      });
    }
  }

  private void initSoftKeyboardListener() {
    // Only keyboard dismissal matters; it sends message 10 to hide the custom input shown by
    // message 8.
    SoftHideKeyBoardUtil.setListener(this, new SoftHideKeyBoardUtil.ISoftKeyInputListener() {
      @Override
      public void onShow() {}

      @Override
      public void onDismiss() {
        getHandler().sendEmptyMessage(10);
      }
    });
  }

  private void initTitler() {
    titlerView = findViewById(R.id.common_titler);
    titleText.setText("充值");
  }

  /**
   * 加载数据.
   */
  private void loadData() {
    // The bridge must exist before the balance request runs, since requestUserBalance reads its
    // server URL.
    payBridge = new YWPayBridge(chargeResource);
    // The request is deferred through the handler rather than called inline; its reply handler
    // uses the adapter and loading views that initView creates after this method returns.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        requestUserBalance();
      }
    });
    // Pay results arrive through this receiver and become messages 11 (success, with a
    // PayResultItem), 12 (failure, status in arg1) and 13 (cancel).
    payResultReceiver = new PayResultReceiverImpl(new IPayCallBack() {
      @Override
      public void onPaySuccess(int statu, String payType, float amount, long YwAmount, int channelID,
          String info) {
        Logger.i(PAGE_NAME,"[onYWPaySuccess] amount = " + amount + " channelID= " + channelID, true);
        PayResultItem payResult = new PayResultItem();
        payResult.mStatu = statu;
        payResult.mInfo = info;
        payResult.mChannelID = channelID;
        payResult.mAmount = amount;
        payResult.mYWAmount = YwAmount;
        Message msg = new Message();
        msg.what = 11;
        msg.obj = payResult;
        getHandler().sendMessage(msg);
      }

      @Override
      public void onPayFailed(int statu, String payType, float amount, long YwAmount, int channelID,
          String info) {
        Logger.i(PAGE_NAME,"[onYWPayFail] amount = " + amount + " channelID= " + channelID, true);
        Message msg = new Message();
        msg.what = 12;
        msg.arg1 = statu;
        msg.obj = info;
        getHandler().sendMessage(msg);
      }

      @Override
      public void onPayCancel() {
        Logger.i(PAGE_NAME,"[onYWPayCance] invoked. ", true);
        getHandler().sendEmptyMessage(13);
      }
    });
    YWPayBridge.registerReceiver(this, payResultReceiver);
    // Shared with handlePayFailure and the success case, which read the current channel and tier
    // details from it.
    levelDataHandler = PayLevelDataHandler.getInstance();
  }

  /**
   * 充值按钮点击.
   */
  private void onPayButtonClick(View view) {
    if (payEnabled) {
      if (customInputLayout == null) {
        YWPayLogger.logWarning(PAGE_NAME,"onClick pay btn mLevelCustomInputLayout is null");
        EventTrackAgent.onClick(view);
        return;
      }
      // The input is treated as a count of coin units, and the cash amount is that count divided
      // by 100, e.g. 600 becomes 6.0.
      long inputCount = customInputLayout.getInputCount();
      if (inputCount <= 0) {
        YWPayLogger.logWarning(PAGE_NAME,"onClick pay btn inputCount <= 0");
        EventTrackAgent.onClick(view);
        return;
      }
      // Custom amounts use PayConfig's channel, not a channel chosen in the list.
      int channelId = PayConfig.getChannelId();
      LevelAmountInfo amountInfo = new LevelAmountInfo();
      amountInfo.setChannelId(channelId);
      amountInfo.setYwAmount(inputCount);
      amountInfo.setAmount(inputCount/100f);
      startPay(amountInfo);
    } else {
      ReaderToast.makeTextWithMessage(this, "网络不稳定，请稍后充值", 300).show();
    }
    // The click is tracked on every path, including the early returns above.
    EventTrackAgent.onClick(view);
  }


  /**
   * 重新加载页面.
   */
  private void reloadPage() {
    // Only the balance is re-requested here; a successful reply then fetches tier data again, and
    // the existing slots stay visible until new data replaces them.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        requestUserBalance();
      }
    });
    showLoadingPage();
  }

  /**
   * 显示加载中界面.
   */
  protected void showLoadingPage() {
    // Showing loading also hides any earlier failure view, so a retry never shows both at once.
    loadingLayout.setVisibility(View.VISIBLE);
    loadingFailedLayout.setVisibility(View.GONE);
    LottieUtil.applyLoadingAnimation(this, loadingAnimation);
    if (loadingAnimation != null) {
      loadingAnimation.playAnimation();
    }
  }

  private void initPaySuccessDialog() {
    paySuccessDialog = new PaySuccessDialog(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: options are read before loadData builds the bridge from chargeResource, and
    // the slots are seeded before any reply can refresh the adapter.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pay_level_view_layout_new);
    readIntentExtras(savedInstanceState);
    resetDataMap();
    loadData();
    initView();
  }


  /**
   * 初始化页面.
   */
  protected void initView() {
    initSoftKeyboardListener();
    init();
    initTitler();
    initPaySuccessDialog();
    // The title bar uses the translucent colour resource rather than the layout's own background.
    titlerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.translucent, null));

    firstChargeTips = findViewById(R.id.xx_tv_first_charge_tips);

    recyclerView = (RecyclerView)findViewById(R.id.frame_list);
    // The adapter receives the activity handler, so messages sent with it land in
    // handleMessageImp.
    adapter = new FrameAdapter(this, mHandler, getTabTypes());
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    ((LinearLayoutManager)recyclerView.getLayoutManager()).setOrientation(RecyclerView.VERTICAL);
    addScrollListener();

    customEditLayout = findViewById(R.id.custom_edit_layout);
    customInputLayout = findViewById(R.id.charge_custom_input);
    chargePriceContainer = findViewById(R.id.charge_price_container);
    chargePriceContainer.setOnClickListener(view -> {
      onPayButtonClick(view);
    });

    // The custom amount input starts hidden and only appears on message 8.
    customEditLayout.setVisibility(View.GONE);
    customInputLayout.setVisibility(View.GONE);
    showLoadingPage();

    // With null content only the three fixed notes are shown until a balance reply supplies item
    // 4.
    setManualTvText(null);

    initStatistics();
  }

  private void addScrollListener() {
    // Only logs scroll state and offsets; it does not change the page.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Logger.d(PAGE_NAME,"onScrolled newState: "+newState);
      }

      @Override
      public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Logger.d(PAGE_NAME,"onScrolled dx: "+dx+" dy: "+dy);
      }
    });
  }

  private void resetDataMap() {
    List<Integer>tabTypes = getTabTypes();
    // Each slot starts as an empty string because ConcurrentHashMap rejects null values, and it
    // keeps getDataList returning two items before any data arrives.
    dataMap.clear();
    for (Integer tabKey: tabTypes){
      dataMap.put(tabKey,    "");
    }
  }

  protected void bindStatPageId() {
  }

  private void initStatistics() {
    StatisticsBinder.bindPageStatistical(findViewById(R.id.pay_level_root), new IStatistical() {
      @Override
      public void collect(DataSet dataSet) {
        // Every page statistics event from the root view carries these two fixed values.
        dataSet.setData("pdid", "recharge_page");
        dataSet.setData("x2", "0");
      }
    });
  }

  /**
   * 拉取用户余额.
   */
  private void requestUserBalance() {
    // Connection errors become message 7 and received data becomes message 6 carrying the raw JSON
    // text.
    GetUserBalanceTask getUserBalanceTask = new GetUserBalanceTask(new ReaderJSONNetTaskListener() {
      @Override
      public void onConnectionError(ReaderProtocolTask task, Exception e) {
        getHandler().sendEmptyMessage(7);
      }

      @Override
      public void onConnectionRecieveData(ReaderProtocolTask task, String data, long id) {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = data;
        getHandler().sendMessage(msg);
      }
    }, payBridge.getServerUrl().getServerUrl("balance"));

    // The task runs through the shared task handler, so its listener posts results back as
    // messages instead of touching views directly.
    ReaderTaskHandler.getInstance().addTask(getUserBalanceTask);
  }

  /**
   * 开始充值.
   */
  private void startPay(LevelAmountInfo levelAmountInfo) {
    // The login check comes first, so a null item from a not-logged-in user is stopped by the
    // login check before the null check logs it.
    if (!payBridge.ensureLoggedIn(this)) {
      YWPayLogger.logWarning(PAGE_NAME,"startPay 未登陆");
      return;
    }
    if (levelAmountInfo == null) {
      YWPayLogger.logWarning(PAGE_NAME, "startPay levelAmountInfo is null!");
      return;
    }
    // Outside younger mode, payment starts at once through message 14; otherwise the server check
    // decides between message 14, 15 (restricted, with its text) and 16 (error).
    if (!payBridge.isYoungerMode()) {
      Message msg = new Message();
      msg.what = 14;
      msg.obj = levelAmountInfo;
      getHandler().sendMessage(msg);
      return;
    }
    YoungerModeCheckpoint youngerModeCheckpoint =
        new YoungerModeCheckpoint(new IYoungerModeCallBack() {
      @Override
      public void onPass() {
        Message msg = new Message();
        msg.what = 14;
        msg.obj = levelAmountInfo;
        getHandler().sendMessage(msg);
      }

      @Override
      public void onRestricted(String msg) {
        Message message = new Message();
        message.what = 15;
        message.obj = msg;
        getHandler().sendMessage(message);
      }

      @Override
      public void onError() {
        getHandler().sendEmptyMessage(16);
      }
    }, payBridge.getServerUrl().getServerUrl("younger"),0, levelAmountInfo.getYwAmount());

    youngerModeCheckpoint.startCheck();
  }

  /**
   * 构建数据.
   */
  private synchronized List<String> getDataList(){
    List<String> dataList = new ArrayList<>();
    List<Integer>tabTypes = getTabTypes();
    // An empty map yields an empty list, but after resetDataMap it always has both keys and so
    // gives two items.
    if (dataMap.isEmpty()){
      return dataList;
    }
    for (Integer tabType: tabTypes){
      dataList.add(dataMap.get(tabType));
    }
    return dataList;
  }

  @Override
  public void onUserInteraction() {
    SilentCallMonitor.onUserInteraction();
    super.onUserInteraction();
  }

  @Override
  public void showProgress(@StringRes int msgId) {
    ProgressDialogHelper.show(PayLevelActivity.this, msgId);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in loadData; super.onDestroy runs first and the receiver is
    // removed after it.
    YWPayBridge.unregisterReceiver(this, payResultReceiver);
  }
}
