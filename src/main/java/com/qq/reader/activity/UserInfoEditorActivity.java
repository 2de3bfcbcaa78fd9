/*
 * Edits the signed-in user's profile: it reads a UserEditorInfo from the launching intent, shows
 * name, gender, signature, avatar, decoration and audit state, and returns the edited info to the
 * caller in finish. Name and signature edits go through the inner edit dialog, which calls
 * UserInfoUploadHelper and updates the shared userEditorInfo in its callbacks. Gender changes come
 * back as messages on the handler, handled by messageCallback. Avatar changes run from a
 * permission request (112 for the album, 113 for the camera) to the image picker, then to the
 * crop-and-upload screen (request 1012), whose result marks the avatar as under review. The
 * handler must exist before uploadHelper is built, so initView runs before the helper is created
 * in onCreate.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.activity.ImageBaseActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.utils.ContentUriUtil;
import com.qq.reader.common.permission.IDismissCallback;
import com.qq.reader.common.permission.Permission;
import com.qq.reader.common.permission.PermissionJumpCompat;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.permission.PermissionUtils;
import com.qq.reader.common.permission.ReqPermissionRecord;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.usercenter.helper.UserInfoUploadHelper;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.module.usercenter.view.UserCenterCropAvatarAndUploadActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CropImageView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义用户信息编辑页面
 */
public class UserInfoEditorActivity extends ImageBaseActivity implements View.OnClickListener {

  /**
   * Extra key for the UserEditorInfo parcelable passed in by the caller; onCreate reads it from
   * the intent extras.
   */
  public static final String KEY_USER_INFO = "key_user_info";
  /**
   * Stays null when the intent has no extras or no parcelable under KEY_USER_INFO; finish only
   * sets a result when it is non-null.
   */
  @Nullable
  private UserEditorInfo userEditorInfo;
  private TextView signatureView;
  private TextView genderView;
  private TextView nameView;
  private ImageView avatarView;
  /**
   * Counts permission requests and results, so that shouldJumpToSetting and canRequestAgain can
   * choose between retrying and opening the settings page after a denial.
   */
  private ReqPermissionRecord permissionRecord = new ReqPermissionRecord();

  /**
   * Overlay drawn over the avatar for the user's decoration; it is hidden when there is no
   * decoration URL or no login.
   */
  private ImageView avatarDecoView;
  private UserInfoUploadHelper uploadHelper;
  /**
   * Wraps messageCallback and is shared with uploadHelper and the edit dialog; onDestroy sets it
   * to null, which makes hideKeyboardAndDismiss skip its delayed post.
   */
  private WeakReferenceHandler handler;
  private TextView auditStatusView;
  /**
   * Refreshes the decoration overlay when a local broadcast announces a decoration change, using
   * the same visibility rules as initView.
   */
  private BroadcastReceiver avatarDecoReceiver  = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Matches the single action registered in onCreate, so other local broadcasts are ignored.
      if ("BROADCAST_AVATAR_DECO_UPDATE".equals(intent.getAction())) {
        if (LoginManager.isLogin() ) {
          // The URL is looked up by the logged-in user's id; an empty result hides the overlay
          // instead of loading an image.
          String avatarDecoration = Config.DecorationConfig.getAvatarDecoUrl(
              LoginManager.getLoginUser().getUserId());
          if (!TextUtils.isEmpty(avatarDecoration)) {
            avatarDecoView.setVisibility(View.VISIBLE);
            YWImageLoader.loadImage(avatarDecoView, avatarDecoration,
                YWImageOptionUtil.getInstance().translucentDefaultImageConfig());
          } else {
            avatarDecoView.setVisibility(View.GONE);
          }
        } else {
          avatarDecoView.setVisibility(View.GONE);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_info_editor);
    // Must run before the extras are read: it finds the views that refreshUserInfo writes to and
    // creates the handler that is passed to uploadHelper below.
    initView();
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      UserEditorInfo userEditorInfo = bundle.getParcelable(KEY_USER_INFO);
      if (userEditorInfo != null) {
        this.userEditorInfo = userEditorInfo;
        refreshUserInfo();
      } else {
        // Extras exist but carry no info, so the page stays blank apart from this toast; with no
        // extras at all, nothing is shown.
        showToast(getString(R.string.user_info_error));
      }
    }
    uploadHelper = new UserInfoUploadHelper(handler);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("BROADCAST_AVATAR_DECO_UPDATE");
    // Registered on LocalBroadcastManager, so only in-app broadcasts arrive; onDestroy unregisters
    // it through ReceiverMonitor.
    LocalBroadcastManager.getInstance(this).registerReceiver(avatarDecoReceiver, intentFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears pending messages and runnables, such as the delayed dialog dismissal, so that none of
    // them runs against a destroyed activity.
    handler.removeCallbacksAndMessages(null);
    uploadHelper.detachHandler();
    handler = null;
    ReceiverMonitor.unregisterReceiver(
        LocalBroadcastManager.getInstance(UserInfoEditorActivity.this),
        avatarDecoReceiver);
    //调用退出函数,进行清除操作
    ImagePicker.getInstance().reset();
  }


  private void initView() {
    avatarView = findViewById(R.id.crop_img);
    avatarView.setOnClickListener(this);
    signatureView = findViewById(R.id.user_signature);
    genderView = findViewById(R.id.user_gender);
    nameView = findViewById(R.id.user_name);



    TextView headerTitle = findViewById(R.id.profile_header_title);
    avatarDecoView = findViewById(R.id.img_avatar_deco);

    headerTitle.setVisibility(View.VISIBLE);
    headerTitle.setText(R.string.user_info_edit_activity_title);

    // This id comes from another module's resource class, which shares the header layout.
    View backerView = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
    backerView.setVisibility(View.VISIBLE);
    backerView.setOnClickListener(this);
    findViewById(R.id.user_name_container).setOnClickListener(this);
    findViewById(R.id.user_gender_container).setOnClickListener(this);
    findViewById(R.id.user_signature_container).setOnClickListener(this);
    findViewById(R.id.user_decorate_container).setOnClickListener(this);

    // Created here, before onCreate builds uploadHelper with it; messageCallback is already set
    // because field initializers run before onCreate.
    handler = new WeakReferenceHandler(messageCallback);

    auditStatusView = (TextView) this.findViewById(R.id.tv_audit);


    // Initial decoration state; the receiver above repeats this logic whenever a decoration update
    // arrives.
    if (LoginManager.isLogin()) {
      String avatarDecoration = Config.DecorationConfig.getAvatarDecoUrl(LoginManager.getLoginUser().getUserId());
      if (!TextUtils.isEmpty(avatarDecoration)) {
        avatarDecoView.setVisibility(View.VISIBLE);
        YWImageLoader.loadImage(avatarDecoView, avatarDecoration,
            YWImageOptionUtil.getInstance().translucentDefaultImageConfig());
      } else {
        avatarDecoView.setVisibility(View.GONE);
      }
    } else {
      avatarDecoView.setVisibility(View.GONE);
    }

    this.findViewById(R.id.nick_help).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening the nickname help URL can throw; the exception is printed so that the tap does
        // not crash the page.
        try {
          URLCenter.excuteURL(UserInfoEditorActivity.this, OldServerUrl.HelpDetail.NICKNAME_HELP_URL);
        } catch (Exception e) {
          e.printStackTrace();
        }
        EventTrackAgent.onClick(v);
      }
    });
  }

  /**
   * Shows the pending check icon as a circular avatar, if there is one, and maps checkStatus to a
   * label: 0 hides the label, 1 shows passed, -1 failed and 2 checking. For example, after an
   * upload returns, the status is 2 and the label reads as checking.
   */
  private void refreshCheckState() {
    if (userEditorInfo == null) {
      return;
    }
    if (!TextUtils.isEmpty(userEditorInfo.getCheckIcon())) {
      YWImageLoader.loadImage(avatarView, userEditorInfo.getCheckIcon(),
          YWImageOptionUtil.getInstance().userIconCircleConfig());
    }
    // Shown by default, so only status 0 hides it again.
    auditStatusView.setVisibility(View.VISIBLE);
    int checkStatus = userEditorInfo.getCheckStatus();
    String statusStr = "";
    switch (checkStatus) {
      case 0:
        statusStr = getString(R.string.use_icon_check_state_all);
        auditStatusView.setVisibility(View.GONE);
        break;
      case 1:
        statusStr = getString(R.string.access_success);
        break;
      case -1:
        statusStr = getString(R.string.access_fail);
        break;
      case 2:
        statusStr = getString(R.string.access_checking);
        break;
      // Any other status leaves statusStr empty, so the label stays visible but blank.
      default:
        break;
    }
    auditStatusView.setText(statusStr);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case (com.qq.reader.ad.R.id.profile_header_left_back):
        finish();
        break;
      case (com.xx.pay.R.id.profile_header_right_button):
        JumpActivityUtil.goUserDecoration(this, null, null);
        RDM.stat("event_Z149",
            null,
            ReaderApplication.getApplicationImp());
        break;
      case (R.id.user_name_container):
        if (userEditorInfo != null) {
          // Nickname dialog: type 0 with a 12-character limit; a null name opens it empty.
          showEditDialog(userEditorInfo.getName() != null ? userEditorInfo.getName() : "", 12, 0);
          RDM.stat("event_Z151",
              null,
              ReaderApplication.getApplicationImp());
        }
        break;
      // The gender row opens the gender chooser, which reuses the image-picker dialog layout.
      case (R.id.user_gender_container):
        showImagePickerDialog();
        RDM.stat("event_Z152",
            null,
            ReaderApplication.getApplicationImp());
        break;
      case (R.id.user_signature_container):
        if (userEditorInfo != null) {
          // Signature dialog: type 1 with a 30-character limit.
          showEditDialog(userEditorInfo.getSignature() != null ? userEditorInfo.getSignature() : "", 30, 1);
          RDM.stat("event_Z153",
              null,
              ReaderApplication.getApplicationImp());
        }
        break;
      case (R.id.crop_img):
        if (userEditorInfo != null) {
          showAvatarEditDialog();
          RDM.stat("event_Z150",
              null,
              ReaderApplication.getApplicationImp());
        }
        break;
      case (R.id.user_decorate_container):
        Bundle bundle = new Bundle();
        // Opens the decoration page with index "0"; with no break, the case falls into default,
        // which only breaks.
        bundle.putString("index","0");
        JumpActivityUtil.goUserDecoration(this,bundle,null);
      default:
        break;
    }
    // Every click, whether or not it matched a case, is reported to EventTrackAgent.
    EventTrackAgent.onClick(v);
  }

  private void refreshUserInfo() {
    if (userEditorInfo != null) {
      // An empty or null signature shows the placeholder string instead.
      signatureView.setText(
          TextUtils.isEmpty(userEditorInfo.getSignature()) ? getString(R.string.user_none_signature)
              : userEditorInfo.getSignature());
      // Gender 0 is shown as male and 1 as female; any other value shows blank text.
      if (userEditorInfo.getGender() == 0) {
        genderView.setText("男");
      } else if (userEditorInfo.getGender() == 1) {
        genderView.setText("女");
      } else {
        genderView.setText("");
      }

      nameView.setText(userEditorInfo.getName() != null ? userEditorInfo.getName() : "");
      // While renaming is still blocked (remaining days > 0), the name row gets a plain white
      // background; this runs only from onCreate, so it reflects the info passed in.
      if (userEditorInfo.getRenameRemainDay() > 0) {
        findViewById(R.id.user_name_container).setBackgroundResource(
            R.drawable
                .common_backgraound_white);
      }
      refreshCheckState();
    }

  }


  private void showEditDialog(String name, int maxLength, int dialogType) {
    // Truncates the starting text to the dialog's limit; for example, a 15-character name with a
    // limit of 12 opens with its first 12 characters.
    String defaultName =
        (name.length() > maxLength) ? name.substring(0, maxLength) : name;
    UserCenterEditDialog userCenterEditDialog =
        new UserCenterEditDialog(UserInfoEditorActivity.this, defaultName,
            dialogType, maxLength);
    userCenterEditDialog.show();
  }

  /**
   * Gender chooser built on the image-picker layout: the take_photo row is relabelled female and
   * sends changeGender(1), and the from_album row is relabelled male and sends changeGender(0).
   * This matches refreshUserInfo's 0 = male, 1 = female. The result comes back as handler message
   * 20000002.
   */
  private void showImagePickerDialog() {

    BaseDialog dialog = new BaseDialog();
    dialog.initDialog(this, null, com.xx.pay.R.layout.dialog_image_picker,
        1, true);
    dialog.findViewById(com.xx.pay.R.id.take_photo).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (!YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
          showToast(ReaderApplication.getApplicationImp().getResources().getString(
              com.xx.pay.R.string.net_error_toast));
        } else {
          uploadHelper.changeGender(1);
        }
        // Dismisses whether or not the network check passed.
        dialog.dismiss();
        EventTrackAgent.onClick(v);
      }
    });
    dialog.findViewById(com.xx.pay.R.id.from_album).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (!YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
          showToast(ReaderApplication.getApplicationImp().getResources().getString(
              com.xx.pay.R.string.net_error_toast));
        } else {
          uploadHelper.changeGender(0);
        }
        dialog.dismiss();
        EventTrackAgent.onClick(v);
      }
    });

    TextView fromAlbum = (TextView) dialog.findViewById(com.xx.pay.R.id.from_album);
    fromAlbum.setText("男");
    TextView takePhoto = (TextView) dialog.findViewById(com.xx.pay.R.id.take_photo);
    takePhoto.setText("女");
    dialog.setCancelable(true);
    dialog.setEnableNightMask(false);
    dialog.show();

  }

  /**
   * Avatar source chooser: each option dismisses the dialog first, then starts either the camera
   * permission flow or the album flow.
   */
  private void showAvatarEditDialog() {
    BaseDialog dialog = new BaseDialog();
    dialog.initDialog(this, null, com.xx.pay.R.layout.dialog_image_picker,
        1, true);
    dialog.findViewById(com.xx.pay.R.id.take_photo).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
        requestCameraAndStoragePermissions();
        EventTrackAgent.onClick(v);
      }
    });
    dialog.findViewById(com.xx.pay.R.id.from_album).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
        // true asks the explanation dialog to show a rationale on the first attempt; a retry from
        // the denial tip passes false.
        pickImageFromAlbum(true);
        EventTrackAgent.onClick(v);
      }
    });

    dialog.setEnableNightMask(false);
    dialog.show();

  }

  /**
   * Opens the album directly when write-storage permission is held. Otherwise it records the
   * request, shows an explanation dialog and, once that dialog is dismissed, requests
   * Permission.STORAGE under code 112, which onRequestPermissionsResult handles.
   */
  private void pickImageFromAlbum(boolean needRationale) {
    boolean readExternalStoragePermission = checkPermission(
        "android.permission.WRITE_EXTERNAL_STORAGE");
    if (readExternalStoragePermission) {
      ImagePicker.getInstance().pickFromAlbum(UserInfoEditorActivity.this, new ArrayList<ImageItem>());
    } else {
      permissionRecord.recordRequest();
      PermissionUtils.showPermissionDialog(UserInfoEditorActivity.this,
          "COMMENT", new IDismissCallback() {
            @Override
            public void afterDismissCustomDialog() {
              ActivityCompat.requestPermissions(UserInfoEditorActivity.this,
                  Permission.STORAGE, 112);
            }
          }, needRationale);
    }
  }

  /**
   * Collects only the missing permissions: CAMERA, plus both write and read storage when write is
   * missing. For example, with the camera granted but storage not, two entries are requested under
   * code 113. With nothing missing, it goes straight to the camera with request 1011.
   */
  private void requestCameraAndStoragePermissions() {
    List<String> permissions = new ArrayList();
    if (!this.checkPermission("android.permission.CAMERA")) {
      permissions.add("android.permission.CAMERA");
    }

    if (!this.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
      permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
      permissions.add("android.permission.READ_EXTERNAL_STORAGE");
    }

    if (permissions.size() > 0) {
      PermissionUtils.showPermissionDialog(this, "COMMENT", new IDismissCallback() {
        @Override
        public void afterDismissCustomDialog() {
          // Runs only after the explanation dialog is dismissed, so the system prompt follows the
          // app's own explanation.
          ActivityCompat.requestPermissions(UserInfoEditorActivity.this,
              permissions.toArray(new String[0]), 113);
        }
      }, true);
    } else {
      ImagePicker.getInstance()
          .takePicture(UserInfoEditorActivity.this, 1011);
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The whole result handling is wrapped, so any exception, including one from a null data
    // intent, is printed rather than crashing the page.
    try {
      super.onActivityResult(requestCode, resultCode, data);
      // 1017 delivers a content URI, which is turned into a file path and cropped as an album
      // image (takePhoto false).
      if (requestCode == 1017) {
        if (data != null && data.getData() != null) {
          cropAvatar(ContentUriUtil.getPath(this, data.getData()), false);
        }
      } else if (requestCode == 1012) {
        // 1010 from the crop screen carries the cropped file's local path under "_key".
        if (resultCode == 1010) {
          Bundle bundle = data.getExtras();
          if (bundle != null && userEditorInfo != null) {
            String localPath =
                bundle.getString("_key");

            userEditorInfo.setCheckIcon(localPath);
            // Status 2 makes refreshCheckState show the checking label while the local cropped
            // image is shown as the avatar.
            userEditorInfo.setCheckStatus(2);
            refreshCheckState();
          }
        } else if (resultCode == 1016) {
          // 1016 from the crop screen restarts the camera flow, including the permission check.
          requestCameraAndStoragePermissions();
        }
      } else if (requestCode == 1011) {
        if (resultCode == RESULT_OK) {
          ImagePicker imagePicker = ImagePicker.getInstance();
          if (imagePicker.getTakeImageFile() != null) {
            // The captured photo is added to the gallery before cropping; nothing happens when no
            // capture file was recorded.
            ImagePicker.addToGallery(this, imagePicker.getTakeImageFile());
            cropAvatar(imagePicker.getTakeImageFile().getAbsolutePath(), true);
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Configures the shared ImagePicker for a single circular crop with a square focus of
   * AVATAR_FOCUS_SIZE and a 200x200 output. It sets this path as the only selected image and opens
   * the crop-and-upload screen with request 1012. An empty or null path shows an error toast
   * instead.
   */
  private void cropAvatar(String path, boolean takePhoto) {
    if (!TextUtils.isEmpty(path)) {
      {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Clears earlier selections so that the crop screen receives only this image.
        imagePicker.clearSelectedImages();
        imagePicker.setCrop(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.setSingleMode();
        imagePicker.setFocusWidth(CommonConstant.AVATAR_FOCUS_SIZE);
        imagePicker.setFocusHeight(CommonConstant.AVATAR_FOCUS_SIZE);
        imagePicker.setOutputWidth(200);
        imagePicker.setOutputHeight(200);
        imagePicker.setSaveRectangle(true);
        ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();
        ImageItem item = new ImageItem();
        item.path = path;
        selectedItems.add(item);
        // The crop screen reads this selection from the singleton rather than from the intent,
        // which carries no extras.
        ImagePicker.getInstance().setSelectedImages(selectedItems);

        Intent i = new Intent(UserInfoEditorActivity.this,
            UserCenterCropAvatarAndUploadActivity.class);
        startActivityForResult(i, 1012);
      }
    } else {
      showToast(getString(com.xx.pay.R.string.pic_uri_error));
    }
  }

  @Override
  public void finish() {
    // Hands the possibly edited info back under "_key" with RESULT_OK; when no info was loaded, no
    // result is set. The back button also goes through here.
    if (userEditorInfo != null) {
      Intent intent = new Intent();
      intent.putExtra("_key", userEditorInfo);
      this.setResult(RESULT_OK, intent);
    }
    super.finish();
  }

  /**
   * 编辑（更新弹框）
   */
  private class UserCenterEditDialog extends BaseDialog {

    /**
     * Starting text, already truncated to maxLength by showEditDialog.
     */
    private final String initialText;
    EditText editText;
    TextView cancelView;
    TextView commitView;
    /**
     * 0 means nickname (commit disabled while empty, description shown) and 1 means signature
     * (hint shown); other values set no title.
     */
    int dialogType;
    TextView wordLimitView;
    /**
     * Latest trimmed text, rewritten by the watcher and again when commit is pressed.
     */
    String inputText;

    Activity activity;

    private final int maxLength;
    TextView descriptionView;
    TextView titleView;

    /**
     * Builds the whole dialog: it inflates the layout only if BaseDialog has no dialog yet, blocks
     * dismissal by outside touch, titles the dialog by type, attaches the length-limiting watcher
     * and wires commit to the upload helper.
     */
    public UserCenterEditDialog(Activity activity, String text, int dialogType, int maxLength) {
      this.initialText = text;
      this.dialogType = dialogType;
      this.activity = activity;
      this.maxLength = maxLength;

      if (dialog == null) {
        initDialog(activity, null, R.layout.user_center_sign_dialog_layout,
            1, true);
      }
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          // Cancelling, for example with the back key, removes the night mask at once.
          if (getNightModeUtil() != null) {
            getNightModeUtil().hideMaskWithoutAnimation();
          }
        }
      });

      editText = dialog.findViewById(R.id.user_center_sign_et);
      commitView = dialog.findViewById(R.id.user_center_sign_commit);
      cancelView = dialog.findViewById(R.id.user_center_sign_cancel);
      wordLimitView = dialog.findViewById(R.id.word_limit);
      // Initial counter uses the untrimmed text length; for example, "abc" with a limit of 12
      // shows 3/12.
      wordLimitView.setText(String.format("%d/%d", String.valueOf(text).length(), maxLength));
      descriptionView = dialog.findViewById(R.id.title_description);
      titleView = dialog.findViewById(R.id.title);
      switch (dialogType) {
        case 0:
          titleView.setText(R.string.edit_user_name);
          descriptionView.setVisibility(View.VISIBLE);
          break;
        case 1:
          titleView.setText(R.string.edit_user_sign);
          editText.setHint(R.string.enter_user_sign);
          break;
        default:
          break;
      }
      editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // Forces the soft keyboard to stay visible once the field has focus.
          if (hasFocus) {
            dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
        }
      });
      TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

          String inputStr = editText.getText().toString().trim();
          if (dialogType == 0) {
            if (inputStr.length() > 0) {
              commitView.setEnabled(true);
            } else {
              commitView.setEnabled(false);
            }
          }
          inputText = inputStr;
          wordLimitView.setText(String.format("%d/%d", inputStr.length(), maxLength));
          //处理粘贴业务
          if (!TextUtils.isEmpty(inputText)) {

            commitView.setEnabled(true);

            // Covers pasted text. For example, pasting 40 characters into a 30-character signature
            // shows a toast and keeps the first 30 characters of the raw text.
            if (maxLength > 0 && inputText.length() > maxLength) {
              UserInfoEditorActivity.this.showToast(
                  UserInfoEditorActivity.this.getString(R.string.word_count_on_max));
              // setText fires this watcher again; the shortened text is within the limit, so the
              // second pass does not cut it again.
              editText.setText(s.subSequence(0, maxLength));
              editText.setSelection(editText.getText().length());
            }
          }
        }
      };
      editText.addTextChangedListener(textWatcher);

      if (dialogType == 0) {
        // Set after the watcher is attached, so the setText of a non-empty initial text below
        // enables it again.
        commitView.setEnabled(false);
      }
      try {
        if (!TextUtils.isEmpty(initialText)) {
          // Fires the watcher, which fills the counter and enables commit; the cursor is then
          // moved to the end.
          editText.setText(initialText);
          editText.setSelection(editText.getText().toString().length());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      commitView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // First connectivity check: the toast is posted through the activity handler and the
          // dialog stays open.
          if (!NetWorkUtil.isNetworkConnected(UserInfoEditorActivity.this.getApplicationContext())) {
            UserInfoEditorActivity.this.handler.post(new Runnable() {
              @Override
              public void run() {
                UserInfoEditorActivity.this.showToast(
                    UserInfoEditorActivity.this.getString(com.xx.pay.R.string.net_error_toast));
              }
            });
            EventTrackAgent.onClick(v);
            return;
          }

          // Uploads the trimmed text, so leading and trailing spaces are never sent.
          inputText = editText.getText().toString().trim();

          switch (dialogType) {
            case 1: {
              // Second check with a different utility; if it fails, the dialog stays open and
              // nothing is uploaded.
              if (!YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(
                    com.xx.pay.R.string.net_error_toast));
                EventTrackAgent.onClick(v);
                return;
              }
              uploadHelper.editSignature(inputText,
                  new UserInfoUploadHelper.UploadUserInfoCallback() {
                    @Override
                    public void onSuccess(Object result) {
                      // Only a String result updates the stored signature; an empty one shows the
                      // placeholder. The success toast and dismissal happen in every case.
                      if (result instanceof String && userEditorInfo != null) {
                        userEditorInfo.setSignature((String)result);

                        String signature = TextUtils.isEmpty((String) result) ?
                            UserInfoEditorActivity.this.getString(R.string.user_none_signature) : (String) result;
                        signatureView.setText(signature);

                      }

                      UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(
                          R.string.change_user_info_success));
                      hideKeyboardAndDismiss();
                    }

                    @Override
                    public void onError(String errMsg) {
                      // An empty error message falls back to the generic network error; the dialog
                      // stays open so the user can retry.
                      UserInfoEditorActivity.this.showToast(TextUtils.isEmpty(errMsg)
                          ? UserInfoEditorActivity.this.getResources().getString(R.string
                          .common_net_error) : errMsg);

                    }
                  });
              break;
            }
            case 0: {
              if (!YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(
                    com.xx.pay.R.string.net_error_toast));
                EventTrackAgent.onClick(v);
                return;
              }
              uploadHelper.changeUserName(inputText,
                  new UserInfoUploadHelper.UploadUserInfoCallback() {
                    @Override
                    public void onSuccess(Object result) {

                      if (result instanceof String && userEditorInfo != null) {
                        userEditorInfo.setName((String) result);
                        // Starts the rename cooldown locally at 30 days and caches the nickname in
                        // LoginConfig, so other screens see it without a refetch.
                        userEditorInfo.setRenameRemainDay(30);
                        //nick 放客户端一份
                        nameView.setText((String) result);
                        LoginConfig.setNickName((String) result);
                      }
                      UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(
                          R.string.change_user_info_success));
                      hideKeyboardAndDismiss();
                    }

                    @Override
                    public void onError(String errMsg) {
                      UserInfoEditorActivity.this.showToast(
                          TextUtils.isEmpty(errMsg) ?
                              UserInfoEditorActivity.this.getResources().getString(R
                                  .string.common_net_error) : errMsg);
                      // Unlike the signature path, a failed rename also closes the dialog.
                      hideKeyboardAndDismiss();
                    }
                  });
              break;
            }
            default:
              break;
          }

          EventTrackAgent.onClick(v);
        }
      });
      cancelView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideKeyboardAndDismiss();
          EventTrackAgent.onClick(v);
        }
      });
      setEnableNightMask(false);
    }

    /**
     * Hides the keyboard and dismisses after 200 ms on the activity handler. Once onDestroy has
     * cleared the handler, nothing is posted. Exceptions, such as when the dialog has no focused
     * view, are printed.
     */
    private void hideKeyboardAndDismiss() {
      // 关闭键盘
      WeakReferenceHandler weakReferenceHandler = UserInfoEditorActivity.this.handler;
      if (weakReferenceHandler != null) {
        weakReferenceHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              InputMethodManager
                  imm = (InputMethodManager) activity.getSystemService(
                  Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(),
                  0);
              dialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, 200L);
      }
    }

    @Override
    public void dismiss() {
      super.dismiss();
    }
  }

  private Handler.Callback messageCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // 20000001 reports a failure using the message text, or the generic network error if there
      // is none; 20000002 applies a gender change taken from arg1.
      switch (msg.what) {
        case 20000001: {
          if ((msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj))) {
            showToast((String) msg.obj);
          } else {
            showToast(getResources().getString(R.string.common_net_error));
          }
          break;
        }
        case 20000002: {
          int gender = msg.arg1;
          if (userEditorInfo != null) {
            userEditorInfo.setGender(gender);
          }
          // Any non-zero gender is shown as female here, while refreshUserInfo shows values other
          // than 0 and 1 as blank.
          if (gender == 0) {
            genderView.setText("男");
          } else {
            genderView.setText("女");
          }
          if ((msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj))) {
            showToast((String) msg.obj);
          } else {
            showToast(getResources().getString(R.string.change_user_info_success));
          }
          break;
        }
        default: {
          break;
        }
      }
      // Returns true for every message, including unknown ones, so the handler treats all of them
      // as consumed.
      return true;
    }
  };

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    try {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Album permission result: a grant opens the album. On denial, it either jumps to the
      // settings page and finishes, or shows a tip whose action retries without a rationale while
      // canRequestAgain allows it.
      if (requestCode == 112) {
        permissionRecord.recordResult();
        // Only the first result is checked; an empty array throws, and the surrounding catch
        // prints the exception.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          ImagePicker.getInstance()
              .pickFromAlbum(UserInfoEditorActivity.this, new ArrayList<ImageItem>());
        } else {
          if (permissionRecord.shouldJumpToSetting()) {
            PermissionJumpCompat
                jumpCompat = new PermissionJumpCompat(UserInfoEditorActivity.this);
            jumpCompat.jumpPermissionPageAndFinish();
          } else {
            PermissionUtil.showPermissionTipDialog(new String[]
                    {
                        getString(com.xx.pay.R.string.album_permission)},
                UserInfoEditorActivity.this, new Runnable() {
                  @Override
                  public void run() {
                    if (permissionRecord.canRequestAgain()) {

                      pickImageFromAlbum(false);

                    } else {
                      PermissionJumpCompat
                          jumpCompat = new PermissionJumpCompat(UserInfoEditorActivity.this);
                      jumpCompat.jumpPermissionPageAndFinish();
                    }
                  }
                });
          }
        }
      } else if (requestCode == 113) {
        // Camera result: any entry that is not 0 (PERMISSION_GRANTED) counts as refused, and the
        // matching permission name is collected.
        permissionRecord.recordResult();
        List<String> refusedPermissions = new ArrayList();

        for (int i = 0; i < grantResults.length; ++i) {
          if (grantResults[i] != 0) {
            refusedPermissions.add(permissions[i]);
          }
        }
        // With nothing refused, the camera opens with request 1011, the same as when
        // requestCameraAndStoragePermissions finds everything granted.
        if (refusedPermissions.size() == 0) {
          ImagePicker.getInstance().takePicture(UserInfoEditorActivity.this, 1011);
        } else {
          StringBuilder msg = new StringBuilder();

          for (int i = 0; i < refusedPermissions.size(); ++i) {
            // Adds one line for write storage and one for camera; a refused read-storage
            // permission adds no text. For example, refusing the camera and both storage
            // permissions gives two lines.
            if (refusedPermissions.get(i).equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
              msg.append(getString(com.xx.pay.R.string.permission_write_sdcard));
              msg.append("\n");
            } else if (refusedPermissions.get(i).equalsIgnoreCase("android.permission.CAMERA")) {
              msg.append(getString(com.xx.pay.R.string.permission_take_photo));
              msg.append("\n");
            }
          }
          if (permissionRecord.shouldJumpToSetting()) {
            PermissionJumpCompat
                jumpCompat = new PermissionJumpCompat(UserInfoEditorActivity.this);
            jumpCompat.jumpPermissionPageAndFinish();
          } else {
            PermissionUtil.showPermissionTipDialog(new String[]{msg.toString()},
                UserInfoEditorActivity.this, new Runnable() {
                  @Override
                  public void run() {
                    // While retries are allowed, the full camera flow runs again from the
                    // missing-permission check.
                    if (permissionRecord.canRequestAgain()) {
                      requestCameraAndStoragePermissions();
                    } else {
                      PermissionJumpCompat
                          jumpCompat = new PermissionJumpCompat(UserInfoEditorActivity.this);
                      jumpCompat.jumpPermissionPageAndFinish();
                    }
                  }
                });
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reports a page view on every resume, not only the first; getInt yields 0 when "origin" is
    // absent, so "0" is sent.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      Map<String, String> pdata = new HashMap<>();
      pdata.put("origin",String.valueOf(bundle.getInt("origin")));
      RDM.stat("event_Z148",
          pdata,
          ReaderApplication.getApplicationImp());
    }
  }

  @Override
  public void onUserInteraction() {
    // Notifies SilentCallMonitor of each user interaction before the default handling.
    SilentCallMonitor.onUserInteraction();
    super.onUserInteraction();
  }

  @Override
  public void showProgress(@StringRes int resId) {
    // Shows progress through ProgressDialogHelper with the given string resource.
    ProgressDialogHelper.show(this, resId);
  }
}
