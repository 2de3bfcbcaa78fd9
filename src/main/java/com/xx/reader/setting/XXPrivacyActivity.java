/*
 * Shows a privacy settings screen with two switches, one for personalized recommendations and one
 * for clipboard reading. It also shows a list of permission rows and links to personal-info export
 * and the privacy policy. Turning a switch on saves the setting at once, except in trial mode,
 * where the TrailModeHandler callback decides. Turning a switch off goes through showCloseDialog,
 * whose buttons either save the off state or re-check the switch. The two pending flags are shared
 * between the switch listeners and those callbacks, and permission rows are rebuilt from live
 * grant checks whenever the adapter redraws.
 */
package com.xx.reader.setting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.stat.RDMStatMapUtil;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.app.TrailModeHandler;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

public class XXPrivacyActivity extends ReaderBaseActivity {
  private ListView listView;
  PrivacyAdapter adapter;
  private SwitchCompat recommendSwitch;
  private SwitchCompat clipboardSwitch;
  /**
   * Set to false only when the trial callback reports isMinor. While it is false, turning the
   * switch on saves directly without TrailModeHandler, and the next uncheck skips the close dialog
   * and sets the flag back to true.
   */
  private boolean recommendPending = true;
  /**
   * Follows the same one-shot rule as recommendPending, but for the clipboard switch.
   */
  private boolean clipboardPending = true;

  // type: 1 个性化推荐，3 剪切板
  private void showCloseDialog(String title, String text, int type) {
    // type selects which setting a confirm writes and which switch a decline re-checks; any other
    // value still shows the dialog, but its buttons only record the click.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(text);
    builder.setPositiveButton("确认关闭",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (type) {
              case 1:
                // Confirming is the only path that stores the recommendation as off; type 3 writes
                // the clipboard setting and sends no broadcast.
                Config.UserConfig.setOpenRecommend(getContext().getApplicationContext(), false);
                sendPrivacyBroadcast();
                break;
              case 3:
                CommonConfig.setOpenClipboard(false);
                break;
            }
            EventTrackAgent.trackDialogButtonClick(dialog, which);
          }
        });
    builder.setNegativeButton("暂不关闭",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (type) {
              case 1:
                // Re-checking fires the switch's checked listener again, so the "on" path runs
                // once more: it saves on and logs event_A29, or goes to TrailModeHandler in trial
                // mode while recommendPending is true.
                recommendSwitch.setChecked(true);
                break;
              case 3:
                clipboardSwitch.setChecked(true);
                break;
            }
            EventTrackAgent.trackDialogButtonClick(dialog, which);
          }
        });
    // A dismissal without a button is handled like the decline button and restores the switch, but
    // no dialog click is tracked.
    builder.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            switch (type) {
              case 1:
                recommendSwitch.setChecked(true);
                break;
              case 3:
                clipboardSwitch.setChecked(true);
                break;
            }
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Sent after every saved recommendation change, whether on or off, through RelationBootMonitor
   * rather than calling sendBroadcast directly.
   */
  private void sendPrivacyBroadcast(){
    Intent intent = new Intent();
    intent.setAction(Constant.changeRecommendAction);
    RelationBootMonitor.sendBroadcast(this,intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xx_activity_privacy);
    // The list gets 8dp in the first two corner arguments and zero in the last two; the clipboard
    // row reverses this, and the export row is rounded on all corners.
    GradientDrawable drawable = new ColorDrawableUtils.ShapeDrawableBuilder()
        .setCornerRadii(YWCommonUtil.dpToPx(8.0F),
            YWCommonUtil.dpToPx(8.0F), 0.0F, 0.0F)
        .setSolidColor(getContext().getResources().getColor(
            R.color.common_color_gray0))
        .build();
    listView = findViewById(R.id.list);
    listView.setBackground(drawable);
    // Any stored value other than 0 counts as on.
    boolean isOpenRcommend = Config.UserConfig.getOpenRecommend(this) != 0;

    View header = findViewById(R.id.privacy_header);
    TextView headerText = header.findViewById(R.id.privacy_setting_header_text);
    headerText.setText("个性化推荐");
    TextView headerTipText = (TextView) header.findViewById(R.id.privacy_setting_header_tip_text);
    headerTipText.setText("基于你的阅读历史推荐优质内容");

    recommendSwitch = header.findViewById(R.id.item_switcher);
    // In trial mode the switch always starts off, whatever is stored; it is set before the
    // listener is attached, so this initial state neither saves nor logs.
    recommendSwitch.setChecked(isOpenRcommend && !CommonConfig.isTrialMode());

    recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          // 试用模式下开启时先交给 TrailModeHandler 处理
          if (CommonConfig.isTrialMode() && recommendPending) {
            // isMinor true leaves the setting unsaved and clears recommendPending, so the next
            // uncheck skips the close dialog; false keeps the flag true, saves on and broadcasts.
            TrailModeHandler.INSTANCE.showTrailDialogIfNeeded(XXPrivacyActivity.this, new TrailModeHandler.Callback() {
              @Override
              public void onResult(boolean isMinor) {
                if (isMinor == true) {
                  recommendPending = false;
                } else {
                  recommendPending = true;
                  Config.UserConfig.setOpenRecommend(getContext().getApplicationContext(), true);
                  sendPrivacyBroadcast();
                }
              }
            });
          } else {
            // Reached outside trial mode, or in trial mode once recommendPending is false.
            Config.UserConfig.setOpenRecommend(getContext().getApplicationContext(), true);
            sendPrivacyBroadcast();
          }
          // 个性化推荐开启
          RDM.stat("event_A29", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        } else {
          // Nothing is written here; the setting becomes off only if the user confirms in the
          // dialog.
          if (recommendPending) {
            showCloseDialog("关闭个性化推荐", "关闭后，你将错过与你更加匹配的书籍内容", 1);
          } else {
            recommendPending = true;
          }
          // 个性化推荐关闭
          RDM.stat("event_A30", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        }
        // Runs for every change, including a switch restored by the dialog, so restores are
        // tracked as clicks too.
        EventTrackAgent.onClick(compoundButton);
      }
    });

    View titlerBar = findViewById(R.id.common_titler);
    titlerBar.setBackground(null);
    TextView title = findViewById(R.id.profile_header_title);
    title.setText("隐私管理");

    ImageView leftBack = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
    leftBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        EventTrackAgent.onClick(v);
      }
    });

    ArrayList<PravacyItem> items = new ArrayList<>();
    // The phone-state row is listed only below Android 10 (API 29), so on newer devices the list
    // starts with storage.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      items.add(new PravacyItem("允许" + "青禾" + "访问电话权限",
          "用于获取设备信息，保障账号及余额安全",
          new String[]{
              Manifest.permission.READ_PHONE_STATE
          }));
    }
    items.add(new PravacyItem("允许" + "青禾" + "访问存储权限",
        "用于正常存储和读取图片及文档信息",
        new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }));
    items.add(new PravacyItem("允许" + "青禾" + "访问相机权限",
        "用于拍照上传和保存图片",
        new String[]{
            Manifest.permission.CAMERA
        }));
    // Checks the same two permissions as the storage row in another order, so both rows always
    // show the same state.
    items.add(new PravacyItem("允许" + "青禾" + "访问相册权限",
        "用于发表评论时添加图片",
        new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        }));

    drawable = new ColorDrawableUtils.ShapeDrawableBuilder()
        .setCornerRadii(0.0F, 0.0F, YWCommonUtil.dpToPx(8.0F),
            YWCommonUtil.dpToPx(8.0F))
        .setSolidColor(getContext().getResources().getColor(R.color.common_color_gray0))
        .build();

    View clipboardView = findViewById(R.id.privacy_clipboard);
    clipboardView.setBackground(drawable);
    TextView clipboardViewText = clipboardView.findViewById(R.id.privacy_setting_header_text);
    clipboardViewText.setText("剪切板读取权限");
    TextView clipboardViewTipText = (TextView) clipboardView
        .findViewById(R.id.privacy_setting_header_tip_text);
    clipboardViewTipText.setText("关闭后不再读取剪切板，将限制口令识别等能力");

    clipboardSwitch = clipboardView.findViewById(R.id.item_switcher);
    boolean isOpenClipboard = CommonConfig.getOpenClipboard() != 0;
    // Uses the same rules as the recommendation switch: nonzero means on, trial mode forces it
    // off, and no listener is attached yet, so nothing is saved.
    clipboardSwitch.setChecked(isOpenClipboard && !CommonConfig.isTrialMode());
    // Mirrors the recommendation listener, using clipboardPending and close-dialog type 3, but
    // sends no broadcast and logs no RDM event.
    clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          // 试用模式下开启时先交给 TrailModeHandler 处理
          if (CommonConfig.isTrialMode() && clipboardPending) {
            TrailModeHandler.INSTANCE.showTrailDialogIfNeeded(XXPrivacyActivity.this, new TrailModeHandler.Callback() {
              @Override
              public void onResult(boolean isMinor) {
                if (isMinor == true) {
                  clipboardPending = false;
                } else {
                  clipboardPending = true;
                  CommonConfig.setOpenClipboard(true);
                }
              }
            });
          } else {
            CommonConfig.setOpenClipboard(true);
          }
        } else {
          if (clipboardPending) {
            showCloseDialog("关闭剪切板", "关闭后，你将错过复制的好书哦", 3);
          } else {
            clipboardPending = true;
          }
        }
        EventTrackAgent.onClick(buttonView);
      }
    });

    View footerView = findViewById(R.id.privacy_footer);
    View oPersonalRecoder = footerView.findViewById(R.id.personal_info_export_ll);
    StatisticsBinder.bindStatistical(oPersonalRecoder,
        new AppStaticButtonStat("personal_info"));
    drawable = new ColorDrawableUtils.ShapeDrawableBuilder()
        .setCornerRadius(YWCommonUtil.dpToPx(8.0F))
        .setSolidColor(getContext().getResources().getColor(R.color.common_color_gray0))
        .build();
    oPersonalRecoder.setBackground(drawable);
    oPersonalRecoder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fixed query string is appended to ServerUrl.userInfoUrl with no separator added
        // here.
        String url = ServerUrl.userInfoUrl + "appid=APP_ID&areaid=3&appidType=APP_ID";
        JumpActivityUtil.openWebPage(XXPrivacyActivity.this, url, null);
        EventTrackAgent.onClick(v);
      }
    });
    View privetyBtn = footerView.findViewById(R.id.privacy_tv);
    privetyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JumpActivityUtil.openPrivacyPolicy(XXPrivacyActivity.this);
        EventTrackAgent.onClick(v);
      }
    });

    // When the list is hidden, the adapter stays null, which onResume checks before refreshing.
    if (items.size() > 0) {
      adapter = new PrivacyAdapter(this, items);
      listView.setAdapter(adapter);
    } else {
      listView.setVisibility(View.GONE);
    }
    StatisticsBinder.bindStatistical(findViewById(R.id.all_note_layout),
        new AppStaticPageStat("privacy_page"));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redrawing reruns the grant checks in getView, so the rows show changes the user made in
    // system settings before returning.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onUserInteraction() {
    // Reports the interaction to SilentCallMonitor before the normal Activity handling.
    SilentCallMonitor.onUserInteraction();
    super.onUserInteraction();
  }

  @Override
  public void showProgress(@StringRes int stringRes) {
    // Shows the progress dialog through ProgressDialogHelper with the given string resource.
    ProgressDialogHelper.show(this,stringRes);
  }

  /**
   * Describes one permission row: its title, its tip, and the permissions that must all be granted
   * for the row to count as on.
   */
  public class PravacyItem {
    String title = "";
    String tip = "";
    String[] permissions;

    public PravacyItem(String title, String tip, String[] permissions) {
      this.title = title;
      this.tip = tip;
      this.permissions = permissions;
    }
  }

  /**
   * Keeps no grant state of its own, so each getView call asks the system again.
   */
  private class PrivacyAdapter extends BaseAdapter {

    ArrayList<PravacyItem> items;
    Context context;
    LayoutInflater mInflater;

    public PrivacyAdapter(Context context, ArrayList<PravacyItem> items) {
      this.items = items;
      this.context = context;
      // The inflater is fetched once from the activity context and reused for every new row.
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PravacyItem getItem(int i) {
      return items.get(i);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // A recycled view reuses the ViewHolder in its tag and skips inflation and the four lookups;
      // every field is then set again, so nothing carries over from its previous item.
      ViewHolder holder = null;

      if (view == null) {
        view = mInflater.inflate(R.layout.xx_privacy_item, null);
        holder = new ViewHolder();
        holder.title =
            view.findViewById(R.id.privacy_setting_list_item_text);
        holder.tip = (TextView) view.findViewById(R.id.privacy_setting_list_tip_text);
        holder.button =
            view.findViewById(R.id.privacy_setting_list_item_right_btn);
        holder.arrow =
            view.findViewById(R.id.privacy_setting_list_item_right_btn_arrow);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      PravacyItem item = getItem(i);
      holder.title.setText(item.title);
      holder.tip.setText(item.tip);
      // 所有权限都已授予才算已开启
      Boolean permissionsIsOpened = true;
      // Starts from true and ANDs each check, so one denied permission turns the row off. For
      // example, storage with READ granted and WRITE denied gives false; an empty permissions
      // array would leave it true.
      for (String permission : item.permissions) {
        permissionsIsOpened = permissionsIsOpened && (ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED);
      }
      int colorRed = getContext().getResources().getColor(R.color.common_color_red500);
      int colorGray = getContext().getResources().getColor(R.color.common_color_gray400);
      // If all permissions are granted, the row shows a gray "关闭" label; otherwise it shows a red
      // "开启" label, and the arrow icon is tinted to match.
      if (permissionsIsOpened) {
        holder.button.setTextColor(colorGray);
        holder.button.setText("关闭");
        ColorDrawableUtils.tintDrawables(colorGray, holder.arrow.getDrawable());
      } else {
        holder.button.setTextColor(colorRed);
        holder.button.setText("开启");
        ColorDrawableUtils.tintDrawables(colorRed, holder.arrow.getDrawable());
      }
      UIElementIdentify.setViewId(holder.button, item.title);
      // In both states the button opens the app's system settings page, where grants are changed;
      // onResume then redraws the row. The listener is replaced on each bind.
      holder.button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NotificationsUtils.openAppSettings(context);
          EventTrackAgent.onClick(view);
        }
      });
      return view;
    }

    /**
     * Caches a row's child views so that getView does not repeat findViewById on recycled rows.
     */
    private class ViewHolder {
      TextView title;
      TextView tip;
      TextView button;
      ImageView arrow;
    }
  }
}
