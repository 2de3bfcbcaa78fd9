/*
 * Lets a user name and classify a picked screen element and its page, then upload that with
 * screenshots. onCreate loads the pick state, binds views, starts a QueryBuriedInfoTask and shows
 * a loading layout. The task's JSON result comes back through uiHandler, where fillData fills the
 * form and records the server's granularity flags before showContent reveals it. Saving builds
 * page and view beans from the form and compares the chosen granularity with those recorded flags.
 * It may ask for confirmation in a dialog, then runs UploadBuriedInfoTask and closes the screen
 * when that task calls back through method a. pageMode 1 limits everything to the page: view
 * controls are hidden and no view bean is sent.
 */
package com.qq.reader.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.qq.reader.statistics.analyze.entity.ViewPathInfo;
import com.qq.reader.statistics.selector.R;
import com.qq.reader.statistics.task.BaseTask;
import com.qq.reader.statistics.task.BaseTaskListener;
import com.qq.reader.statistics.task.QueryBuriedInfoTask;
import com.qq.reader.statistics.task.TaskHandler;
import com.qq.reader.statistics.task.UploadBuriedInfoTask;
import com.qq.reader.statistics.task.UploadPageBuriedInfoTask;
import com.qq.reader.statistics.task.UploadViewBuriedInfoTask;
import com.qq.reader.statistics.ui.ConstraintRadioGroup;
import com.qq.reader.statistics.ui.TipPopupWindow;
import com.qq.reader.statistics.ui.ViewHolder;
import com.qq.reader.statistics.utils.LogUtil;
import com.qq.reader.statistics.utils.ToastUtil;
import com.qq.reader.statistics.utils.UIUtil;
import com.qq.reader.statistics.utils.Utility;
import com.qq.reader.view.CollapseExpandTextView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoInputActivity extends Activity {

    /**
     * Root of the content layout; every other view is looked up under it or under scrollView.
     */
    private View rootView;
    /**
     * The form; it is hidden while loading and shown by showContent, together with saveButton.
     */
    private ScrollView scrollView;
    private Button saveButton;
    /**
     * Shown only between showLoading and showContent, in place of the form and the save button.
     */
    private View loadingLayout;

    //region screen content
    private ImageView screenShotView;
    //endregion

    //region Views Of Page/View Group
    private EditText uiNameEdit;
    private Group uiNameGroup;
    private EditText pageNameEdit;
    private Group pageNameGroup;
    private RadioButton similarPageRadio;
    private ImageView similarPageTipIcon;
    private RadioButton currentPageRadio;
    private ImageView currentPageTipIcon;
    private ConstraintRadioGroup pageTypeRadioGroup;
    private Group pageTypeContainer;
    private EditText pdidEdit;
    private Group pdidGroup;
    private RadioButton similarViewRadio;
    private ImageView similarViewTipIcon;
    private RadioButton contentAndPosViewRadio;
    private ImageView contentAndPosViewTipIcon;
    private RadioButton justPosViewRadio;
    private ImageView justPosViewTipIcon;
    private RadioButton justContentViewRadio;
    private ImageView justContentViewTipIcon;
    private ConstraintRadioGroup viewTypeRadioGroup;
    private TextView viewTypeText;
    private Group similarViewGroup;
    private Group contentAndPosViewGroup;
    private Group justPosViewGroup;
    private Group justContentViewGroup;
    private CheckBox focusAbTestCheckBox;
    //endregion

    //region detail text
    private CollapseExpandTextView pdidText;
    private Group pdidTextGroup;
    private CollapseExpandTextView clText;
    private Group clGroup;
    private CollapseExpandTextView dtText;
    private Group dtGroup;
    private CollapseExpandTextView didText;
    private Group didGroup;
    private CollapseExpandTextView posText;
    private Group posGroup;
    private CollapseExpandTextView algIdText;
    private Group algIdGroup;
    private CollapseExpandTextView extraText;
    private Group extraGroup;

    private TextView viewPathIntro;
    private CollapseExpandTextView viewPathText;
    private Group viewPathGroup;
    private TextView pagePathIntro;
    private CollapseExpandTextView pagePathText;
    private Group pagePathGroup;
    private TextView locationPathIntro;
    private CollapseExpandTextView locationPathText;
    private Group locationPathGroup;
    private TextView compressedViewPathIntro;
    private CollapseExpandTextView compressedViewPathText;
    private Group compressedViewPathGroup;
    private TextView compressedPagePathIntro;
    private CollapseExpandTextView compressedPagePathText;
    private Group compressedPagePathGroup;
    private TextView compressedLocationPathIntro;
    private CollapseExpandTextView compressedLocationPathText;
    private Group compressedLocationPathGroup;
    //endregion

    private SparseArray<String> tipTexts = new SparseArray<>(6);
    private TipPopupWindow tipPopup;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Taken from SpiderSelector.r().b. The value 1 switches the whole class to page-only mode; any
     * other value also includes the view controls and the view bean.
     */
    private int pageMode;
    private Map<String, String> extraParams;
    /**
     * Read without a null check by buildPageInfo, buildViewInfo and fillData, so those run only
     * after isPathValid has passed in queryBuriedInfo or submit.
     */
    private ViewPathInfo viewPathInfo;
    /**
     * Plain screenshot; it is uploaded as the page picture only when pagePictureRequired is true
     * at confirm time.
     */
    private Bitmap screenshotBitmap;
    /**
     * Copy of the screenshot with the picked rectangle boxed; it is shown in screenShotView and
     * uploaded as the event picture only when eventPictureRequired is true.
     */
    private Bitmap highlightedScreenshot;
    /**
     * token and user both have to be non-empty for saving; see hasUserCredentials.
     */
    private String token;
    private String user;
    private String creator;
    private String reviser;
    /**
     * True from showLoading until showContent. While it is set, checked-change callbacks show no
     * dialog, so the selections fillData makes in code never prompt the user.
     */
    private boolean loading;
    /**
     * One-shot flag: set before the code resets a radio group after a cancelled dialog, and
     * cleared at the start of the next checked-change callback, so that callback opens no second
     * dialog.
     */
    private boolean suppressCheckDialog;

    /**
     * Baseline granularity from the query response (pdid_k, did_k, pos_k equal to 1). submit
     * compares the user's choice with these to decide which confirmation dialog, if any, to show.
     */
    private boolean pdidKnown;
    private boolean didKnown;
    private boolean posKnown;
    /**
     * Start as true when the response's page_picture / event_picture is 0 or missing. The confirm
     * methods also force them to true when the matching granularity changes.
     */
    boolean pagePictureRequired;
    boolean eventPictureRequired;

    /**
     * Page-only mode needs just a full page path; otherwise ViewPathInfo.isFull must hold.
     * Example: pageMode 1 with a full page path but no view path is still valid.
     */
    private boolean isPathValid() {
        return viewPathInfo != null &&
                (pageMode == 1 ? viewPathInfo.isPagePathFull() : viewPathInfo.isFull());
    }

    /**
     * Both values come from SpiderSelector.r().g in loadSpiderData. An empty string counts as
     * missing, the same as null.
     */
    private boolean hasUserCredentials() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(user);
    }

    /**
     * Returns a new mutable ARGB_8888 copy, so the caller's bitmap stays unmarked. A rounded red
     * outline is drawn with a translucent red fill over the same rectangle.
     */
    private Bitmap drawHighlight(@NonNull Bitmap bitmap, @NonNull RectF highlightRect) {
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        RectF rectF = new RectF(highlightRect);
        float strokeWidth = UIUtil.dip2px(this, 2.0F);
        // A stroke is centred on its path, so pulling each edge in by half the width keeps the
        // whole outline inside highlightRect. Example: if dip2px gives 4px, a 100x40 rect shrinks
        // to 96x36 and the 4px stroke reaches exactly the original edges.
        rectF.inset(strokeWidth / 2, strokeWidth / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(this, R.color.spd_selector_red));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        float radius = UIUtil.dip2px(this, 5.0F);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // The fill reuses the same paint and rect, so it covers exactly the area inside the
        // outline, with the same corner radius.
        paint.setColor(ContextCompat.getColor(this, R.color.spd_selector_translucent_red));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return b;
    }

    /**
     * Gathers page fields from viewPathInfo, the page-name and pdid inputs, and the page-type
     * radio group, then adds user and token. Used both in page-only mode and alongside the view
     * bean.
     */
    private UploadPageBuriedInfoTask.InfoBean buildPageInfo() {
        UploadPageBuriedInfoTask.InfoBean pageBean = new UploadPageBuriedInfoTask.InfoBean();

        pageBean.b = viewPathInfo.digestPagePath;
        pageBean.a = viewPathInfo.pagePath;

        pageBean.c = Utility.c(pageNameEdit, null);

        pageBean.d = Utility.d(extraParams, "pdid", null);
        pageBean.e = Utility.c(pdidEdit, null);

        // With no page-type radio checked, f is null. submit passes "1".equals(f), which is then
        // false, so it is compared with pdidKnown as if similar page were chosen.
        if (pageTypeRadioGroup.getSelectedViewId() == View.NO_ID) {
            pageBean.f = null;
        } else {
            pageBean.f = pageTypeRadioGroup.getSelectedViewId() == R.id.rb_current_page ? "1" : "0";
        }

        pageBean.h = Constants.b;
        pageBean.i = null;
        pageBean.g = user;
        pageBean.j = Constants.c;
        pageBean.k = token;

        return pageBean;
    }

    /**
     * Builds the view bean from the same page data plus the view path, the UI name, the view-type
     * choice, the A/B checkbox and the bound extraParams values. submit skips it in page-only
     * mode.
     */
    private UploadViewBuriedInfoTask.InfoBean buildViewInfo() {
        UploadViewBuriedInfoTask.InfoBean viewBean = new UploadViewBuriedInfoTask.InfoBean();

        viewBean.b = viewPathInfo.digestViewPath;
        viewBean.a = viewPathInfo.viewPath;
        viewBean.d = viewPathInfo.digestPagePath;
        viewBean.c = viewPathInfo.pagePath;

        viewBean.e = Utility.c(uiNameEdit, null);

        viewBean.f = Utility.d(extraParams, "pdid", null);
        viewBean.g = Utility.c(pdidEdit, null);

        if (pageTypeRadioGroup.getSelectedViewId() == View.NO_ID) {
            viewBean.h = null;
        } else {
            viewBean.h = pageTypeRadioGroup.getSelectedViewId() == R.id.rb_current_page ? "1" : "0";
        }

        // Each view type sets the pair (i, j): similar gives (0,0), content-and-position (1,1),
        // position only (0,1), content only (1,0). submit reads i against didKnown and j against
        // posKnown. With no view-type radio checked, both stay unset, which submit then treats as
        // (0,0).
        if (viewTypeRadioGroup.getSelectedViewId() == R.id.rb_similar_view) {
            viewBean.i = "0";
            viewBean.j = "0";
        } else if (viewTypeRadioGroup.getSelectedViewId() == R.id.rb_content_and_pos_view) {
            viewBean.i = "1";
            viewBean.j = "1";
        } else if (viewTypeRadioGroup.getSelectedViewId() == R.id.rb_just_pos_view) {
            viewBean.i = "0";
            viewBean.j = "1";
        } else if (viewTypeRadioGroup.getSelectedViewId() == R.id.rb_just_content_view) {
            viewBean.i = "1";
            viewBean.j = "0";
        }

        // Sent as "1" or "0", never null, unlike the page-type field.
        viewBean.k = focusAbTestCheckBox.isChecked() ? "1" : "0";

        viewBean.l = Utility.d(extraParams, "cl", null);
        viewBean.m = Utility.d(extraParams, "dt", null);
        viewBean.n = Utility.d(extraParams, "did", null);
        viewBean.o = Utility.d(extraParams, "pos", null);
        viewBean.p = Utility.d(extraParams, "algid", null);
        viewBean.q = Utility.d(extraParams, "param", null);

        viewBean.s = Constants.b;
        viewBean.t = null;
        viewBean.r = user;
        viewBean.u = Constants.c;
        viewBean.v = token;

        return viewBean;
    }
    
    /**
     * No-op base for dialog callbacks; each user overrides only the hooks it needs. type is the
     * value given to showConfirmDialog (0, 1 or 2), or -1 when the confirm methods skip the dialog
     * and call onConfirmed directly.
     */
    class OnDialogActionListener {
        void onConfirmed(int type) {

        }

        void onCancelled(int type) {

        }

        void onDismissed(int type) {

        }

        void onShown(int type) {

        }
    }

    /**
     * Counterpart of showLoading: clearing loading here re-enables the confirmation dialogs on
     * later radio changes made by the user.
     */
    @MainThread
    private void showContent() {
        loading = false;
        scrollView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Has to run before initViews: the bind methods hide controls based on pageMode, and initViews
     * disables saving based on token and user.
     */
    private void loadSpiderData() {
        try {
            pageMode = SpiderSelector.r().b;
            // Copied into a new HashMap, so later changes to the selector's map don't show up
            // here.
            extraParams = new HashMap<>(SpiderSelector.r().e);
            viewPathInfo = SpiderSelector.r().f;
            screenshotBitmap = SpiderSelector.r().c;
            // Highlights the selector's rectangle d on the selector's bitmap c. Any exception on
            // this line also lands in the catch below.
            highlightedScreenshot = drawHighlight(SpiderSelector.r().c, new RectF(SpiderSelector.r().d));
            token = Utility.d(SpiderSelector.r().g, "token", null);
            user = Utility.d(SpiderSelector.r().g, "user", null);

            // Keyed by the tip icons' view ids; the tip click listener looks up the text by the id
            // of the clicked icon.
            tipTexts.put(R.id.iv_similar_page_tip, "统计当前类型的页面信息。如：全部书的书籍详情页");
            tipTexts.put(R.id.iv_current_page_tip, "统计当前一个页面信息。如：某一本书的书籍详情页");
            tipTexts.put(R.id.iv_similar_view_tip, "统计当前类型的按钮信息。当按钮位置和文案发生改变时，不需要重新圈选。如：精选男生五入口按钮");
            tipTexts.put(R.id.iv_content_and_pos_view_tip, "统计当前圈中的按钮信息。当按钮文案或位置发生改变时，需要重新圈选。如：精选男生五入口第一个内容为【排行榜】的按钮");
            tipTexts.put(R.id.iv_just_pos_view_tip, "统计当前圈中位置的按钮信息。按钮文案发生改变不影响统计结果，按钮位置变化需要重新圈选。如：精选男生五入口第一个按钮");
            tipTexts.put(R.id.iv_just_content_view_tip, "统计当前圈中内容的按钮信息。按钮位置发生改变不影响统计结果，按钮文案变化需要重新圈选。如：精选男生五入口【排行榜】按钮");
        } catch (Exception exp) {
            // finish() only asks for the activity to close, so onCreate still goes on to
            // initViews, setupListeners, queryBuriedInfo and showLoading.
            LogUtil.log("InfoInputActivity", exp.getMessage());
            finish();
        }
    }

    /**
     * Binds the editable part of the form. In page-only mode it hides the UI name, the view-type
     * options and the A/B checkbox, because buildViewInfo is never called there.
     */
    private void bindBasicViews(@NonNull ScrollView rootView) {
        // region basic views
        screenShotView = (ImageView) ViewHolder.a(rootView, R.id.iv_screen_shot);

        uiNameEdit = (EditText) ViewHolder.a(rootView, R.id.et_ui_name);
        uiNameGroup = (Group) ViewHolder.a(rootView, R.id.group_ui_name);
        pageNameEdit = (EditText) ViewHolder.a(rootView, R.id.et_page_name);
        pageNameGroup = (Group) ViewHolder.a(rootView, R.id.group_page_name);

        similarPageRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_similar_page);
        similarPageTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_similar_page_tip);
        currentPageRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_current_page);
        currentPageTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_current_page_tip);
        pageTypeRadioGroup = (ConstraintRadioGroup) ViewHolder.a(rootView, R.id.rg_page_type);
        pageTypeContainer = (Group) ViewHolder.a(rootView, R.id.group_page_type);

        pdidEdit = (EditText) ViewHolder.a(rootView, R.id.et_pdid_name);
        pdidGroup = (Group) ViewHolder.a(rootView, R.id.group_pdid_name);

        similarViewRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_similar_view);
        similarViewTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_similar_view_tip);
        contentAndPosViewRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_content_and_pos_view);
        contentAndPosViewTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_content_and_pos_view_tip);
        justPosViewRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_just_pos_view);
        justPosViewTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_just_pos_view_tip);
        justContentViewRadio = (RadioButton) ViewHolder.a(rootView, R.id.rb_just_content_view);
        justContentViewTipIcon = (ImageView) ViewHolder.a(rootView, R.id.iv_just_content_view_tip);
        viewTypeRadioGroup = (ConstraintRadioGroup) ViewHolder.a(rootView, R.id.rg_view_type);
        viewTypeText = (TextView) ViewHolder.a(rootView, R.id.tv_view_type);

        similarViewGroup = (Group) ViewHolder.a(rootView, R.id.group_similar_view);
        contentAndPosViewGroup = (Group) ViewHolder.a(rootView, R.id.group_content_and_pos_view);
        justPosViewGroup = (Group) ViewHolder.a(rootView, R.id.group_just_pos_view);
        justContentViewGroup = (Group) ViewHolder.a(rootView, R.id.group_just_content_view);

        focusAbTestCheckBox = (CheckBox) ViewHolder.a(rootView, R.id.cb_focus_ab_test);
        // endregion
        if (pageMode == 1) {
            uiNameGroup.setVisibility(View.GONE);
            viewTypeText.setVisibility(View.GONE);
            similarViewGroup.setVisibility(View.GONE);
            contentAndPosViewGroup.setVisibility(View.GONE);
            justPosViewGroup.setVisibility(View.GONE);
            justContentViewGroup.setVisibility(View.GONE);
            focusAbTestCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the read-only detail rows. In page-only mode it hides the rows that describe the
     * picked view (cl, dt, did, pos, alg id, extra, view paths), leaving pdid, page and location
     * paths.
     */
    private void bindDetailViews(@NonNull ScrollView rootView) {
        // region details views
        pdidText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_pdid);
        pdidTextGroup = (Group) ViewHolder.a(rootView, R.id.group_pdid);
        clText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_cl);
        clGroup = (Group) ViewHolder.a(rootView, R.id.group_cl);
        dtText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_dt);
        dtGroup = (Group) ViewHolder.a(rootView, R.id.group_dt);
        didText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_did);
        didGroup = (Group) ViewHolder.a(rootView, R.id.group_did);
        posText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_pos);
        posGroup = (Group) ViewHolder.a(rootView, R.id.group_pos);
        algIdText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_alg_id);
        algIdGroup = (Group) ViewHolder.a(rootView, R.id.group_alg_id);
        extraText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_extra);
        extraGroup = (Group) ViewHolder.a(rootView, R.id.group_extra);

        viewPathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_view_path_intro);
        viewPathText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_view_path);
        viewPathGroup = (Group) ViewHolder.a(rootView, R.id.group_view_path);
        pagePathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_page_path_intro);
        pagePathText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_page_path);
        pagePathGroup = (Group) ViewHolder.a(rootView, R.id.group_page_path);
        locationPathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_location_path_intro);
        locationPathText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_location_path);
        locationPathGroup = (Group) ViewHolder.a(rootView, R.id.group_location_path);
        compressedViewPathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_compressed_view_path_intro);
        compressedViewPathText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_compressed_view_path);
        compressedViewPathGroup = (Group) ViewHolder.a(rootView, R.id.group_compressed_view_path);
        compressedPagePathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_compressed_page_path_intro);
        compressedPagePathText = (CollapseExpandTextView) ViewHolder.a(rootView, R.id.tv_compressed_page_path);
        compressedPagePathGroup = (Group) ViewHolder.a(rootView, R.id.group_compressed_page_path);
        compressedLocationPathIntro = (TextView) ViewHolder.a(rootView, R.id.tv_compressed_location_path_intro);
        compressedLocationPathText = (CollapseExpandTextView) ViewHolder.a(rootView,
                R.id.tv_compressed_location_path);
        compressedLocationPathGroup = (Group) ViewHolder.a(rootView, R.id.group_compressed_location_path);
        // endregion
        if (pageMode == 1) {
            clGroup.setVisibility(View.GONE);
            dtGroup.setVisibility(View.GONE);
            didGroup.setVisibility(View.GONE);
            posGroup.setVisibility(View.GONE);
            algIdGroup.setVisibility(View.GONE);
            extraGroup.setVisibility(View.GONE);
            viewPathGroup.setVisibility(View.GONE);
            compressedViewPathGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Expects loadSpiderData to have run, since the bind methods and the credential check read its
     * fields. The dialog builder and tip popup made here are reused for every dialog and tip.
     */
    private void initViews() {
        rootView = findViewById(R.id.activity_root);
        scrollView = (ScrollView) ViewHolder.a(rootView, R.id.sv_info_list);
        
        bindBasicViews(scrollView);
        bindDetailViews(scrollView);

        saveButton = (Button) ViewHolder.a(rootView, R.id.btn_save);
        // The button stays visible but disabled; submit checks the credentials again and shows a
        // toast if they are missing.
        if (!hasUserCredentials()) {
            saveButton.setEnabled(false);
        }
        
        loadingLayout = ViewHolder.a(rootView, R.id.layout_loading);

        tipPopup = new TipPopupWindow(this);
        dialogBuilder = new AlertDialog.Builder(this);
    }

    /**
     * Validates the path, the bitmaps and extraParams, then queries the server for what is already
     * recorded for this view and page. Any early return only shows a toast, so the loading layout
     * stays up.
     */
    private void queryBuriedInfo() {
        if (!isPathValid()) {
            showToast("路径不合法");
            return;
        }

        if (screenshotBitmap == null || highlightedScreenshot == null) {
            showToast("获取图片失败");
            return;
        }

        QueryBuriedInfoTask.InfoBean infoBean = new QueryBuriedInfoTask.InfoBean();

        infoBean.b = viewPathInfo.digestViewPath;
        infoBean.a = viewPathInfo.viewPath;
        infoBean.d = viewPathInfo.digestPagePath;
        infoBean.c = viewPathInfo.pagePath;

        // extraParams is null only when loadSpiderData failed before copying it.
        if (extraParams != null) {
            infoBean.e = Utility.d(extraParams, "pdid", null);
            infoBean.f = Utility.d(extraParams, "cl", null);
            infoBean.g = Utility.d(extraParams, "dt", null);
            infoBean.h = Utility.d(extraParams, "did", null);
            infoBean.i = Utility.d(extraParams, "pos", null);
            infoBean.j = Constants.b;
            infoBean.k = Constants.c;
        } else {
            showToast("无法获取绑定的数据");
            return;
        }
        BaseTask<String, JSONObject> qbbTask = new QueryBuriedInfoTask(infoBean);
        // The b override logs, toasts and closes the screen; the a override hands the JSON to the
        // main looper.
        qbbTask.c(new BaseTaskListener<JSONObject>() {

            @Override
            public void b(BaseTask m, Exception e) {
                LogUtil.log("InfoInputActivity", e.getMessage());
                showToast(e.getMessage());
                finish();
            }

            @Override
            public void a(BaseTask m, JSONObject result) {
                // Message 1000 leads uiHandler to call fillData and then showContent on the main
                // looper, whatever thread invokes a.
                Message message = uiHandler.obtainMessage(1000);
                message.obj = result;
                message.sendToTarget();
            }
        });

        TaskHandler.b().a(qbbTask);
    }

    /**
     * Checks the path, the credentials and the required names in that order, building both beans
     * first. It then asks the confirm methods whether the chosen granularity differs from the
     * server's, and uploads from the listener's onConfirmed.
     */
    private void submit() {
        if (!isPathValid()) {
            showToast("路径生成出错");
            return;
        }

        if (!hasUserCredentials()) {
            showToast("当前用户权限不足");
            return;
        }

        // In page-only mode viewBean stays null; the null check on it decides both the name
        // validation and which confirm method runs.
        UploadViewBuriedInfoTask.InfoBean viewBean = pageMode == 1 ? null : buildViewInfo();
        UploadPageBuriedInfoTask.InfoBean pageBean = buildPageInfo();

        // The UI name is checked before the page name, so with both empty only the UI-name toast
        // appears.
        if (viewBean != null && TextUtils.isEmpty(viewBean.e)) {
            showToast("请填写按钮名称");
            return;
        }

        if (TextUtils.isEmpty(pageBean.c)) {
            showToast("请填写页面名称");
            return;
        }

        // The upload is deferred into onConfirmed. Either the confirm methods call it straight
        // away with -1, or it runs when the dialog's confirm button is pressed.
        OnDialogActionListener listener = new OnDialogActionListener() {
            @Override
            void onConfirmed(int type) {
                super.onConfirmed(type);

                // The flags are read at confirm time, after the confirm methods may have set them
                // to true, so changing granularity always sends the matching picture.
                BaseTask<Boolean, Boolean> uploadBuriedInfoTask = new UploadBuriedInfoTask(viewBean, pageBean,
                        pagePictureRequired ? screenshotBitmap : null,
                        eventPictureRequired ? highlightedScreenshot : null);

                uploadBuriedInfoTask.c(new BaseTaskListener<Boolean>() {

                    // On failure the screen stays open with the form filled in, so the user can
                    // press save again.
                    @Override
                    public void b(BaseTask m, Exception e) {
                        LogUtil.log("InfoInputActivity", e.getMessage());
                        showToast(e.getMessage());
                    }

                    @Override
                    public void a(BaseTask m, Boolean result) {
                        finish();
                    }
                });

                TaskHandler.b().a(uploadBuriedInfoTask);
            }
        };

        // Page-only mode compares only the page granularity; otherwise both page and view
        // granularity are checked.
        if (viewBean == null) {
            confirmPageChange("1".equals(pageBean.f), listener);
        } else {
            confirmChanges("1".equals(pageBean.f),
                    "1".equals(viewBean.i), "1".equals(viewBean.j),
                    listener);
        }
    }

    /**
     * Example: pdidKnown is false and the user picks current page, so the argument is true. That
     * counts as a change: the page picture becomes required and dialog type 1 is shown. With no
     * change, the upload starts at once.
     */
    private void confirmPageChange(boolean planToChangeUILevel,
                                   @NonNull OnDialogActionListener listener) {
        boolean pageChanged = planToChangeUILevel != pdidKnown;

        if (pageChanged) {
            pagePictureRequired = true;
            showConfirmDialog(
                    1,
                    "该页面下有多个点，修改页面粒度将会导致原来的点失效，确认要修改页面粒度？",
                    listener);
        } else {
            listener.onConfirmed(-1);
        }
    }

    /**
     * Picks the dialog type: 0 when both page and view granularity differ from the server's, 1 for
     * page only, 2 for view only. With no difference, the upload runs directly. Example: didKnown
     * and posKnown true with similar view chosen (0,0) differs, so type 2 sets
     * eventPictureRequired.
     */
    private void confirmChanges(boolean planToChangePageTypeLevel,
                                boolean planToChangeDidUseAbility,
                                boolean planToChangePosUseAbility,
                                @NonNull OnDialogActionListener listener) {

        boolean pageLevelChanged = planToChangePageTypeLevel != pdidKnown;
        boolean viewLevelChanged = planToChangeDidUseAbility != didKnown
                || planToChangePosUseAbility != posKnown;

        if (pageLevelChanged && viewLevelChanged) {
            eventPictureRequired = true;
            pagePictureRequired = true;
            showConfirmDialog(
                    0,
                    "该页面和按钮粒度下有多个点，修改页面和按钮粒度将会导致原来的点失效，确认要修改页面和按钮粒度？",
                    listener);
        } else if (pageLevelChanged) {
            pagePictureRequired = true;
            showConfirmDialog(
                    1,
                    "该页面下有多个点，修改页面粒度将会导致原来的点失效，确认要修改页面粒度？",
                    listener);
        } else if (viewLevelChanged) {
            eventPictureRequired = true;
            showConfirmDialog(
                    2,
                    "该按钮粒度下有多个点，修改按钮粒度将会导致原来的点失效，确认要修改按钮粒度？",
                    listener);
        } else {
            listener.onConfirmed(-1);
        }
    }

    /**
     * Attaches the tip icons, both radio groups, the save button and the path labels. It runs
     * after initViews, which binds every view used here.
     */
    private void setupListeners() {
        View.OnClickListener tipIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tipTexts.get(v.getId());
                if (!TextUtils.isEmpty(text)) {
                    // Dismissing first lets a second tap on another icon move the single popup
                    // instead of stacking.
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                    tipPopup.a(text);
                    tipPopup.showAsDropDown(v);
                }
            }
        };

        similarPageTipIcon.setOnClickListener(tipIconClickListener);
        currentPageTipIcon.setOnClickListener(tipIconClickListener);
        similarViewTipIcon.setOnClickListener(tipIconClickListener);
        contentAndPosViewTipIcon.setOnClickListener(tipIconClickListener);
        justPosViewTipIcon.setOnClickListener(tipIconClickListener);
        justContentViewTipIcon.setOnClickListener(tipIconClickListener);

        // Used only for warnings raised by the radio groups. Cancelling a page (1) or view (2)
        // warning sets suppressCheckDialog before calling d on that group, so any checked-change
        // it causes shows no new dialog. Confirming keeps the new choice.
        OnDialogActionListener modCheckListener = new OnDialogActionListener() {
            @Override
            void onCancelled(int type) {
                super.onCancelled(type);
                if (type == 1) {
                    suppressCheckDialog = true;
                    pageTypeRadioGroup.d();
                } else if (type == 2) {
                    suppressCheckDialog = true;
                    viewTypeRadioGroup.d();
                }
            }
        };

        // Shared by both radio groups; the checked id tells which group changed.
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Programmatic changes during loading, and the one change right after a cancel,
                // skip the warning dialog.
                if (!loading && !suppressCheckDialog) {
                    if (checkedId == R.id.rb_similar_page
                            || checkedId == R.id.rb_current_page) {
                        showConfirmDialog(
                                1,
                                "该页面下有多个点，修改页面粒度将会导致原来的点失效，确认要修改页面粒度？",
                                modCheckListener);
                    } else if (checkedId == R.id.rb_similar_view
                            || checkedId == R.id.rb_content_and_pos_view
                            || checkedId == R.id.rb_just_pos_view
                            || checkedId == R.id.rb_just_content_view) {
                        showConfirmDialog(
                                2,
                                "该按钮粒度下有多个点，修改按钮粒度将会导致原来的点失效，确认要修改按钮粒度？",
                                modCheckListener);
                    }
                }

                // Cleared on every callback, even when no dialog was skipped, so the suppression
                // lasts one change at most.
                suppressCheckDialog = false;

                // The pdid name field is shown only when current page is picked, matching what
                // fillData does from pdid_k.
                if (checkedId == R.id.rb_similar_page) {
                    pdidGroup.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_current_page) {
                    pdidGroup.setVisibility(View.VISIBLE);
                }
            }
        };

        pageTypeRadioGroup.setOnCheckedChangedListener(checkedChangeListener);
        viewTypeRadioGroup.setOnCheckedChangedListener(checkedChangeListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        
        // Clicking a path's intro label copies that path's text via Utility.b and names the label
        // in the toast. An empty or unset path does nothing.
        View.OnClickListener pathCopyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = "";
                String name = "";

                int id = v.getId();
                if (id == R.id.tv_view_path_intro) {
                    result = viewPathText.getContentText();
                    name = String.valueOf(viewPathIntro.getText());
                } else if (id == R.id.tv_page_path_intro) {
                    result = pagePathText.getContentText();
                    name = String.valueOf(pagePathIntro.getText());
                } else if (id == R.id.tv_location_path_intro) {
                    result = locationPathText.getContentText();
                    name = String.valueOf(locationPathIntro.getText());
                } else if (id == R.id.tv_compressed_view_path_intro) {
                    result = compressedViewPathText.getContentText();
                    name = String.valueOf(compressedViewPathIntro.getText());
                } else if (id == R.id.tv_compressed_page_path_intro) {
                    result = compressedPagePathText.getContentText();
                    name = String.valueOf(compressedPagePathIntro.getText());
                } else if (id == R.id.tv_compressed_location_path_intro) {
                    result = compressedLocationPathText.getContentText();
                    name = String.valueOf(compressedLocationPathIntro.getText());
                }

                // TextUtils.isEmpty already treats null as empty, so the null test adds nothing to
                // the result.
                if (result != null && !TextUtils.isEmpty(result)) {
                    Utility.b(InfoInputActivity.this, result);
                    ToastUtil.f(InfoInputActivity.this, "已复制" + name + "到剪贴板", Toast.LENGTH_SHORT);
                }
            }
        };

        viewPathIntro.setOnClickListener(pathCopyListener);
        pagePathIntro.setOnClickListener(pathCopyListener);
        locationPathIntro.setOnClickListener(pathCopyListener);
        compressedViewPathIntro.setOnClickListener(pathCopyListener);
        compressedPagePathIntro.setOnClickListener(pathCopyListener);
        compressedLocationPathIntro.setOnClickListener(pathCopyListener);
    }

    /**
     * Called last in onCreate, after the query starts. Because the query result is delivered by a
     * main-looper message, it cannot be handled before onCreate returns, so this always runs
     * before showContent.
     */
    @MainThread
    private void showLoading() {
        loading = true;
        scrollView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Goes through uiHandler so that task callbacks on any thread can call it. Removing queued
     * 1001 messages first means several quick calls show only the last text.
     */
    @MainThread
    final void showToast(@NonNull String text) {
        uiHandler.removeMessages(1001);
        Message message = uiHandler.obtainMessage(1001);
        message.obj = text;
        message.sendToTarget();
    }

    /**
     * Shows a modal warning; the confirm and cancel buttons call the listener with type before
     * dismissing, and show and dismiss are reported too. Because the builder is shared, each call
     * replaces the button handlers set by earlier calls.
     */
    private void showConfirmDialog(final int type, @NonNull String msg,
                                   @NonNull final OnDialogActionListener listener) {
        dialogBuilder.setTitle("温馨提示").setMessage(msg).setCancelable(true);

        // onConfirmed runs before dismiss, so a listener sees onConfirmed, then onDismissed.
        dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmed(type);
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("我只是手抖", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancelled(type);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onShown(type);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismissed(type);
            }
        });

        // Overrides the builder's setCancelable(true) for this dialog, so back and outside taps
        // don't close it; only the two buttons do.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Created on the main looper when the activity is constructed, so every message runs on the UI
     * thread. 1000 carries the query response and 1001 carries toast text; other codes are
     * ignored.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    try {
                        String text = (String) msg.obj;
                        ToastUtil.f(InfoInputActivity.this, text, Toast.LENGTH_SHORT);
                    } catch (Exception exp) {
                        LogUtil.log("InfoInputActivity", exp.getMessage());
                    }
                    break;
                }
                // showContent runs even when fillData returns early, so the form is revealed
                // either way.
                case 1000: {
                    JSONObject resp = (JSONObject) msg.obj;
                    fillData(resp);
                    showContent();
                    break;
                }
                default: {

                    break;
                }
            }
        }
    };

    /**
     * Fills the form from the query response and the bound extraParams, and stores the server's
     * granularity flags and picture requirements for submit. Runs while loading is true, so the
     * radio selections made here open no dialogs.
     */
    @MainThread
    private void fillData(JSONObject obj) {
        if (extraParams == null) {
            showToast("无法获取绑定的数据");
            return;
        }

        String digestViewPath = viewPathInfo.digestViewPath;
        String viewPath = viewPathInfo.viewPath;
        String digestPagePath = viewPathInfo.digestPagePath;
        String pagePath = viewPathInfo.pagePath;
        String digestLocationPath = viewPathInfo.digestLocationPath;
        String locationPath = viewPathInfo.locationPath;
        // A missing uiname_name or pn_name yields null, which leaves the text field empty.
        String uiName = obj.optString("uiname_name", null);
        String pageName = obj.optString("pn_name", null);
        String currentPdid = Utility.d(extraParams, "pdid", null);
        String currentPdidName = obj.optString("pdid_name", "");
        // Each k flag counts as set only when it equals 1; a missing key gives the default 0.
        boolean planToChangePageTypeLevel = obj.optInt("pdid_k", 0) == 1;
        boolean planToChangeUseViewAbility = obj.optInt("did_k", 0) == 1;
        boolean planToChangePosUseAbility = obj.optInt("pos_k", 0) == 1;
        boolean activateAbTest = obj.optInt("abtest_k", 0) == 1;

        pdidKnown = planToChangePageTypeLevel;
        didKnown = planToChangeUseViewAbility;
        posKnown = planToChangePosUseAbility;

        // A value of 0 or a missing key means the picture is required. Example: page_picture 1 and
        // event_picture absent give false and true.
        pagePictureRequired = obj.optInt("page_picture", 0) == 0;
        eventPictureRequired = obj.optInt("event_picture", 0) == 0;

        String pdid = Utility.d(extraParams, "pdid", null);
        String cl = Utility.d(extraParams, "cl", null);
        String dt = Utility.d(extraParams, "dt", null);
        String did = Utility.d(extraParams, "did", null);
        String pos = Utility.d(extraParams, "pos", null);
        String algId = Utility.d(extraParams, "algid", null);
        String extra = Utility.d(extraParams, "param", null);

        creator = obj.optString("creator", "");
        reviser = obj.optString("reviser", "");

        screenShotView.setImageBitmap(highlightedScreenshot);

        uiNameEdit.setText(uiName);

        pageNameEdit.setText(pageName);

        // Without a bound pdid, the page-type block is hidden and no page-type radio is checked
        // here. That leaves the page type as null in the bean unless the user had checked one.
        if (!TextUtils.isEmpty(currentPdid)) {
            pdidEdit.setText(currentPdidName);
            pageTypeRadioGroup.c(planToChangePageTypeLevel ?
                    currentPageRadio : similarPageRadio);
            pdidGroup.setVisibility(planToChangePageTypeLevel ? View.VISIBLE : View.GONE);
            pageTypeContainer.setVisibility(View.VISIBLE);
        } else {
            pdidGroup.setVisibility(View.GONE);
            pageTypeContainer.setVisibility(View.GONE);
        }

        boolean hasDid = !TextUtils.isEmpty(did);
        boolean hasPos = !TextUtils.isEmpty(pos);


        // Without did, the content-based view types are hidden, and without pos, the
        // position-based ones. Without either, only the view-type label and the similar option
        // remain hidden as well, so no choice is shown at all.
        if (!hasDid && !hasPos) {
            viewTypeText.setVisibility(View.GONE);
            similarViewGroup.setVisibility(View.GONE);
            contentAndPosViewGroup.setVisibility(View.GONE);
            justPosViewGroup.setVisibility(View.GONE);
            justContentViewGroup.setVisibility(View.GONE);
        } else if (!hasDid) {
            justContentViewGroup.setVisibility(View.GONE);
            contentAndPosViewGroup.setVisibility(View.GONE);
        } else if (!hasPos) {
            justPosViewGroup.setVisibility(View.GONE);
            contentAndPosViewGroup.setVisibility(View.GONE);
        }

        // Maps (did_k, pos_k) to a radio: (1,1) content and position, (0,1) position only, (1,0)
        // content only, (0,0) similar. This is the inverse of the i/j pairs in buildViewInfo, so
        // an untouched form gives no changed granularity in confirmChanges.
        if (planToChangeUseViewAbility && planToChangePosUseAbility) {
            viewTypeRadioGroup.c(contentAndPosViewRadio);
        } else if (!planToChangeUseViewAbility && planToChangePosUseAbility) {
            viewTypeRadioGroup.c(justPosViewRadio);
        } else if (planToChangeUseViewAbility && !planToChangePosUseAbility) {
            viewTypeRadioGroup.c(justContentViewRadio);
        } else {
            viewTypeRadioGroup.c(similarViewRadio);
        }

        focusAbTestCheckBox.setChecked(activateAbTest);

        pdidText.setContentText(Utility.e(pdid, "未绑定pdid"));
        clText.setContentText(Utility.e(cl, "未绑定栏目id"));
        dtText.setContentText(Utility.e(dt, "未绑定数据类型"));
        didText.setContentText(Utility.e(did, "未绑定数据id"));
        posText.setContentText(Utility.e(pos, "未绑定位置"));
        algIdText.setContentText(Utility.e(algId, "未绑定算法"));
        extraText.setContentText(Utility.e(extra, "未绑定其他"));

        viewPathText.setContentText(viewPath);
        compressedViewPathText.setContentText(digestViewPath);

        pagePathText.setContentText(pagePath);
        compressedPagePathText.setContentText(digestPagePath);

        // Unlike the view and page paths, the location paths are optional, so their rows appear
        // only when there is text to show.
        if (TextUtils.isEmpty(locationPath)) {
            locationPathGroup.setVisibility(View.GONE);
        } else {
            locationPathGroup.setVisibility(View.VISIBLE);
            locationPathText.setContentText(locationPath);
        }

        if (TextUtils.isEmpty(digestLocationPath)) {
            compressedLocationPathGroup.setVisibility(View.GONE);
        } else {
            compressedLocationPathGroup.setVisibility(View.VISIBLE);
            compressedLocationPathText.setContentText(digestLocationPath);
        }
    }

    /**
     * The call order matters: pick state is loaded before views are bound, listeners exist before
     * the query's result can set radios, and the loading layout covers the form until the result
     * arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_input_v2);

        loadSpiderData();
        
        initViews();
        setupListeners();
        queryBuriedInfo();
        showLoading();
    }

    /**
     * Reports each user interaction to SilentCallMonitor, then runs the default handling.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
