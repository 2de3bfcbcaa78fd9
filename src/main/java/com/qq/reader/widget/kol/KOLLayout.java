/*
 * Shows up to three KOL badges parsed from a JSON array, and on a tap shows a popup of matching
 * help rows anchored above or below the view. setData fills kolIds and toggles either the inline
 * badges or the overlay badges, depending on which layout init inflated. The click listener set in
 * init calls showPopup. showPopup builds the CommonPopupWindow lazily, syncs row visibility with
 * kolIds, and picks the arrow and gravity from the view's screen position. Each popup row opens a
 * help-centre page through URLCenter and reports statistics events.
 */
package com.qq.reader.widget.kol;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KOL小喇叭控件，点击后弹出说明浮层
 */
public class KOLLayout extends HookRelativeLayout {
    /**
     * Source tag stored by setData and sent with the overlay click event.
     */
    int origin;
    private Context context;
    private boolean overlayMode;
    private boolean popupEnabled;
    private LinearLayout container;
    private ImageView kolImage1;
    private ImageView kolImage2;
    private ImageView kolImage3;
    private ImageView dividerImage;
    private RelativeLayout overlayContainer;
    private ImageView overlayImage1;
    private ImageView overlayImage2;
    private ImageView overlayImage3;
    /**
     * Slot i holds i + 1 when that badge is present and 0 otherwise; badge visibility and popup
     * row visibility both read these slots.
     */
    private int[] kolIds = new int[3];
    private int[] screenLocation = new int[2];
    /**
     * Length of the last parsed array, counting duplicate ids.
     */
    int kolCount = 0;// 数据中的小喇叭数
    private ImageView[] kolImages = new ImageView[3];
    private Activity activity;
    private CommonPopupWindow popupWindow = null;
    private View popupView;
    private RelativeLayout popupRow1;
    private RelativeLayout popupRow2;
    private RelativeLayout popupRow3;
    private RelativeLayout[] popupRows = new RelativeLayout[3];
    /**
     * initPopup replaces this with the screen-based width before getArrowLeftMargin reads it, and
     * the two must stay equal for the arrow to line up.
     */
    private int popupWidth = 340;
    /**
     * Arrow width and height in dp, converted with dpToPx where used.
     */
    private int arrowWidth = 22;
    private int arrowHeight = 17;
    private ImageView arrowUp;
    private ImageView arrowDown;

    public KOLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // Styleable index 1 chooses overlay mode (off by default) and index 0 enables the popup
        // (on by default). Both are read before init so it can choose a layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KOLLayout);
        overlayMode = a.getBoolean(1, false);
        popupEnabled = a.getBoolean(0, true);
        a.recycle();
        init();
    }

    /**
     * 初始化小喇叭浮层
     */
    private void initPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_kol, null);
        popupRow1 = (RelativeLayout) popupView.findViewById(R.id.rl_kol1_popupwindow);
        popupRow2 = (RelativeLayout) popupView.findViewById(R.id.rl_kol2_popupwindow);
        popupRow3 = (RelativeLayout) popupView.findViewById(R.id.rl_kol3_popupwindow);
        arrowDown = (ImageView) popupView.findViewById(R.id.iv_arrow_down);
        arrowUp = (ImageView) popupView.findViewById(R.id.iv_arrow_up);
        dividerImage = (ImageView) popupView.findViewById(R.id.divider_kol);
        LinearLayout linearLayout = (LinearLayout) popupView.findViewById(R.id.ll_kol_popupwindow);
        popupRows[0] = popupRow1;
        popupRows[1] = popupRow2;
        popupRows[2] = popupRow3;
        // Screen width minus 10 dp on each side. For example, 1080 px at density 3 gives 1080 - 60
        // = 1020. getArrowLeftMargin assumes the popup is centred at this width.
        popupWidth = getResources().getDisplayMetrics().widthPixels - YWCommonUtil.dpToPx(10.0F) * 2;
        // WRAP_CONTENT is -2, not 0, so CommonPopupWindow takes its explicit-size branch and hands
        // -2 to the PopupWindow as the height.
        popupWindow = new CommonPopupWindow.PopupWindowBuilder(context).setSize(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentView(popupView).build();
    }

    /**
     * 打开帮助中心对应的问题页
     * @param index
     */
    private void openHelpCenter(int index) {
        String qid = null;
        // Only row indexes 0 and 1 map to a question id, and the test environment uses its own
        // pair.
        if (Debug.isTestEnvironment()) {
            if (index == 0) {
                qid = "1143";
            } else if (index == 1) {
                qid = "1167";
            }
        } else {
            if (index == 0) {
                qid = "1333";
            } else if (index == 1) {
                qid = "1334";
            }
        }
        String url = "uniteqqreader://nativepage/client/helpcenterdetail?qid=" + qid;
        // Navigation is skipped when there is no activity, and any failure while opening the URL
        // is printed and swallowed.
        try {
            if (activity != null && !TextUtils.isEmpty(url)) {
                URLCenter.excuteURL(activity, url, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInUpperHalf() {
        // Compares the view's top edge on screen with half the display height; a top exactly at
        // the midpoint counts as the upper half.
        getLocationOnScreen(screenLocation);
        return screenLocation[1] <= (getResources().getDisplayMetrics().heightPixels / 2);
    }

    private void showPopup() {
        if (popupEnabled) {
            if (popupWindow == null) {
                initPopup();
            }

            // Listeners are re-created on every show, and the row index is captured in a final
            // copy for the click handler.
            for (int i = 0; i < kolIds.length; i++) {
                if (kolIds[i] == 0) {
                    popupRows[i].setVisibility(GONE);
                } else {
                    popupRows[i].setVisibility(VISIBLE);
                }

                final int rowIndex = i;
                popupRows[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismiss only while this view is still shown, then navigate and report
                        // the click.
                        if (null != popupWindow && isShown()) {
                            popupWindow.dismiss();
                        }
                        openHelpCenter(rowIndex);
                        RDM.stat("event_Z300", null, ReaderApplication.getApplicationImp());
                        EventTrackAgent.onClick(v);
                    }
                });
            }

            // The divider is hidden only when the first badge is the only one present.
            if (kolIds[0] != 0 && kolIds[1] == 0 && kolIds[2] == 0) {
                dividerImage.setVisibility(GONE);
            } else {
                dividerImage.setVisibility(VISIBLE);
            }

            // In the upper half the popup hangs below the view with an up arrow; otherwise it sits
            // above with a down arrow. The vertical offsets are measured from the screen top or
            // bottom to match the gravity used.
            if (isInUpperHalf()) {
                arrowUp.setVisibility(VISIBLE);
                NightModeUtil.applyDefaultMask(arrowUp);
                arrowDown.setVisibility(GONE);

                // 设置小箭头和popupwindow的offset
                int arrowOffsetX = getArrowLeftMargin();
                // The cast needs the arrow's parent in the popup layout to supply margin layout
                // params.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams();
                layoutParams.leftMargin = arrowOffsetX;
                arrowUp.setLayoutParams(layoutParams);
                int offsetY = getPopupOffsetYUp();

                popupWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
                RDM.stat("event_Z299", null, ReaderApplication.getApplicationImp()); // 当唤起浮层时，上报
            } else {
                arrowUp.setVisibility(GONE);
                arrowDown.setVisibility(VISIBLE);
                NightModeUtil.applyDefaultMask(arrowDown);

                // 设置小箭头和popupwindow的offset
                int arrowOffsetX = getArrowLeftMargin();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams();
                layoutParams.leftMargin = arrowOffsetX;
                arrowDown.setLayoutParams(layoutParams);
                int offsetY = getPopupOffsetYDown();

                popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
                RDM.stat("event_Z299", null, ReaderApplication.getApplicationImp()); // 当唤起浮层时，上报
            }
        }
    }

    private void updateKolImages() {
        // Inline mode shows each badge exactly when its own slot is set.
        for (int i = 0; i < kolIds.length; i++) {
            if (kolIds[i] == 0) {
                kolImages[i].setVisibility(GONE);
            } else {
                kolImages[i].setVisibility(VISIBLE);
            }
        }
    }

    private void updateOverlayImages() {
        // Overlay mode counts the present badges rather than checking which ones: one id shows
        // image 1, two show images 1 and 2, three show all, and none hides all.
        if (kolIds[0] != 0 && kolIds[1] == 0 && kolIds[2] == 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(GONE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] == 0 && kolIds[1] != 0 && kolIds[2] == 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(GONE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] == 0 && kolIds[1] == 0 && kolIds[2] != 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(GONE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] != 0 && kolIds[1] != 0 && kolIds[2] == 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(VISIBLE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] != 0 && kolIds[1] == 0 && kolIds[2] != 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(VISIBLE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] == 0 && kolIds[1] != 0 && kolIds[2] != 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(VISIBLE);
            overlayImage3.setVisibility(GONE);
        } else if (kolIds[0] != 0 && kolIds[1] != 0 && kolIds[2] != 0) {
            overlayImage1.setVisibility(VISIBLE);
            overlayImage2.setVisibility(VISIBLE);
            overlayImage3.setVisibility(VISIBLE);
        } else {
            overlayImage1.setVisibility(GONE);
            overlayImage2.setVisibility(GONE);
            overlayImage3.setVisibility(GONE);
        }
    }

    private int getArrowLeftMargin() {
        // Left margin that puts the arrow under the view's centre. With a 1080 screen and a 1020
        // popup, popupLeft is 30. A view at x 500, 60 px wide, with a 66 px arrow gives 500 - 30 +
        // (30 - 33) = 467.
        int popupLeft = (getResources().getDisplayMetrics().widthPixels - popupWidth) / 2; // popup左边缘的横坐标
        getLocationOnScreen(screenLocation);
        return screenLocation[0] - popupLeft + (getMeasuredWidth() / 2 - YWCommonUtil.dpToPx(arrowWidth) / 2);
    }

    /**
     * @return 获取底部偏移像素值  返回值为：屏幕总高度(包括虚拟键)-小喇叭所在行距屏幕顶端距离
     */
    private int getPopupOffsetYDown() {
        // Real display height in pixels, navigation bar included. It stays 0 without an activity,
        // which makes the result negative.
        int dpi = 0;
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                dpi = displayMetrics.heightPixels;
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                @SuppressWarnings("rawtypes") Class c;
                try {
                    // Before API 17, getRealMetrics is reached by reflection; if that fails, dm
                    // keeps a height of 0.
                    c = Class.forName("android.view.Display");
                    @SuppressWarnings("unchecked") Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                    ReflectMonitor.invoke(method, display, dm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dpi = dm.heightPixels;
            }
        }
        getLocationOnScreen(screenLocation);
        // Distance from the view's top to the screen bottom, for example 2340 - 1800 = 540. It is
        // used as the BOTTOM-gravity offset, so the popup's lower edge sits at the view's top.
        return dpi - screenLocation[1];
    }

    /**
     * @return 获取顶部偏移像素值  返回值为：小喇叭所在行距屏幕顶端距离+箭头高度的一半+留白3dp
     */
    private int getPopupOffsetYUp() {
        getLocationOnScreen(screenLocation);
        // If 17 dp converts to 51 px and 3 dp to 9 px, a view top at 300 gives 300 + 25 + 9 = 334
        // from the screen top.
        return screenLocation[1] + YWCommonUtil.dpToPx(arrowHeight) / 2 + YWCommonUtil.dpToPx(3.0F);
    }

    private void init() {
        // Stays hidden until setData parses its input.
        setVisibility(GONE);
        // Only one of the two layouts is inflated, so only that mode's image fields are non-null.
        // updateKolImages and updateOverlayImages each rely on this.
        if (!overlayMode) {
            LayoutInflater.from(context).inflate(R.layout.layout_kol, this);
            container = (LinearLayout) findViewById(R.id.ll_kol);
            kolImage1 = (ImageView) findViewById(R.id.iv_kol1);
            kolImage2 = (ImageView) findViewById(R.id.iv_kol2);
            kolImage3 = (ImageView) findViewById(R.id.iv_kol3);
            kolImages[0] = kolImage1;
            kolImages[1] = kolImage2;
            kolImages[2] = kolImage3;

            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                    EventTrackAgent.onClick(v);
                }
            });
        } else if (overlayMode) {
            LayoutInflater.from(context).inflate(R.layout.layout_kol_overlay, this);
            overlayContainer = (RelativeLayout) findViewById(R.id.rl_kol_overlay);
            overlayImage1 = (ImageView) findViewById(R.id.iv_kol1_overlay);
            overlayImage2 = (ImageView) findViewById(R.id.iv_kol2_overlay);
            overlayImage3 = (ImageView) findViewById(R.id.iv_kol3_overlay);

            overlayContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 浮层模式下，点击喇叭就上报
                    Map<String, String> map = new HashMap<String, String>();
                    // origin holds the value from the last setData call, or 0 before any call.
                    map.put("origin", Integer.toString(origin));
                    RDM.stat("event_Z298", map, ReaderApplication.getApplicationImp()); // 点击喇叭，上报
                    showPopup();
                    EventTrackAgent.onClick(v);
                }
            });
        }

    }

    public void setData(String data, int origin) {
        this.origin = origin;
        // Clear every slot first, so ids missing from the new data hide their badges.
        for (int i = 0; i < kolIds.length; i++) {
            kolIds[i] = 0;
        }
        try {
            JSONArray ids = new JSONArray(data);
            kolCount = ids.length();
            for (int i = 0; i < kolCount; i++) {
                JSONObject dataObject = ids.getJSONObject(i);
                int id = dataObject.getInt("id");
                // Ids must lie between 1 and 3, since id - 1 indexes kolIds, and a repeated id
                // just writes the same slot again. A JSONException partway through leaves earlier
                // slots set but hides the whole view.
                kolIds[id - 1] = id;
            }

            if (!overlayMode) {
                updateKolImages();
            } else {
                updateOverlayImages();
            }

            // The view is shown even for an empty array, in which case every badge is hidden.
            setVisibility(VISIBLE);
            invalidate();
        } catch (JSONException e) {
            setVisibility(GONE);
            e.printStackTrace();
        }
    }

    public void setFromActivity(Activity activity) {
        // Replaces the activity taken from the constructor's context; openHelpCenter and
        // getPopupOffsetYDown depend on it.
        this.activity = activity;
    }
}
