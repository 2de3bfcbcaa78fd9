/*
 * Runs the screen for creating or editing a book list, acting as the View half of
 * BookListEditContract while BookListEditPresenter holds the books and decides what commit, back
 * and add-book do. onCreate builds the widgets, then starts the presenter in edit mode (when the
 * intent carries a BookList or a positive id) or in create mode. The presenter calls back through
 * the View methods to fill the title and description, switch the loading, failure and list states,
 * enable commit and show tips. Book rows sit in a ListView whose header holds both editors and the
 * add-book row, and whose adapter asks the presenter for count and binding. A global layout
 * listener infers the keyboard height from the visible window frame and sizes an emoticon popup to
 * it; that popup inserts into or deletes from whichever editor has focus.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListAddBookActivity;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListEditPresenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

public class BookListEditActivity extends ReaderBaseActivity implements BookListEditContract.View {
     /**
      * Intent extra key under which the books already in the list are handed to
      * BookListAddBookActivity.
      */
     public static final String ADDED_BOOK_DATA_LIST_KEY = "addedBookDataListKey";
     /**
      * Request code for the add-book screen; onActivityResult only forwards results carrying this
      * code.
      */
     public static final int ADD_BOOK_REQUEST_CODE = 1;
     /**
      * Intent extra key for the maximum number of books the add-book screen is given.
      */
     public static final String ADD_BOOK_NUM_LIMIT_KEY = "addBookNumLimitKey";

     /**
      * Extra key used both to receive the list to edit and to return the edited list to the
      * caller.
      */
     public static final String BOOK_LIST_KEY = "bookList";
     /**
      * Extra key for the create-mode limit read in onCreate; it reads -1 when absent.
      */
     public static final String BOOK_LIST_MAX_NUM_KEY = "bookListMaxNum";
     /**
      * Extra key for whether to open the user's book list page after finishing; it defaults to
      * false.
      */
     public static final String BOOK_LIST_NEED_JUMP_MY_BOOK_LIST_KEY = "needJumpBookList";

     /**
      * Extra key for the id of the list to edit; a value above 0 puts the screen in edit mode, and
      * the retry tap reloads by this id.
      */
     public static final String BOOK_LIST_ID_KEY = "bookListId";
     /**
      * Result code set together with the returned list in setResultBookList.
      */
     public static final int EDIT_BOOK_LIST_RETURN_CODE = 2;
    private BaseAdapter adapter;
    private ListView listView;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private Button commitButton;
    private Button switchButton;
    private View addBookIcon;
    private View addBookButton;
    private TextView addBookHint;
    private View loadingLayout;
    private View loadFailedLayout;
    /**
     * Popup holding the system emoticon grid; its height starts at the keyboard_height dimension
     * and is reset to the measured keyboard height by showEmotionPanel.
     */
    private PopupWindow emoticonPanel;
    /**
     * Guards against adding the global layout listener twice and tells onDestroy whether there is
     * one to remove.
     */
    private boolean layoutListenerRegistered = false;
    /**
     * Assigned only when the layout listener is registered, so it is null whenever
     * layoutListenerRegistered is false.
     */
    private ViewGroup rootLayout;
    private View emotionControlPanel;
    /**
     * Created on first use by showCommitDialog and reused afterwards.
     */
    private BlueCircleBlackBGDialog commitDialog;
    LottieAnimationView progressAnimation;
    /**
     * ListView footer kept INVISIBLE while the presenter has no books.
     */
    private View footerView;

    private BookListEditContract.Presenter presenter;

    /**
     * Checks the title editor first, then the description; null when neither has focus, which the
     * emoticon delete handler treats as a no-op.
     */
    private EditText getFocusedEditText() {
        if (titleEdit.hasFocus()) {
            return titleEdit;
        } else if (descriptionEdit.hasFocus()) {
            return descriptionEdit;
        }
        return null;
    }

    /**
     * Shared click handler for both editors and the emoticon switch button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            // Tapping an editor brings the keyboard back and closes the emoticon popup before
            // taking focus.
            if (id == R.id.book_list_edit_des) {
                showSoftKeyboard(v);
                emoticonPanel.dismiss();
                v.requestFocus();
            } else if (id == R.id.book_list_edit_title) {
                showSoftKeyboard(v);
                emoticonPanel.dismiss();
                v.requestFocus();
            } else if (id == R.id.btn_switch) {
                if (emoticonPanel.isShowing()) {
                    showSoftKeyboard(v);
                    emoticonPanel.dismiss();
                } else {
                    emoticonPanel.showAtLocation(
                            (View) listView.getParent(), Gravity.BOTTOM, 0, 0);
                }
            }
            EventTrackAgent.onClick(v);
        }
    };

    /**
     * Asks the input method to show the keyboard for the given view with no flags.
     */
    private void showSoftKeyboard(View focus) {
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(focus, 0);
    }

    /**
     * Finds and wires the header bar, the list with its header and footer, the emoticon popup and
     * the loading and failure layouts; isNewList only picks the header title.
     */
    private void initViews(boolean isNewList) {
        commitButton = findViewById(com.xx.pay.R.id.profile_header_right_button);
        commitButton.setText("提交");
        commitButton.setTextColor(
                ReaderApplication.getApplicationImp()
                        .getResources()
                        .getColor(com.xx.pay.R.color.common_color_gray400));
        commitButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ReaderApplication.getApplicationImp()
                        .getResources()
                        .getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3));
        commitButton.setVisibility(View.VISIBLE);
        // Commit starts disabled and gray; only setCommitAvailable turns it on.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden before the commit is handed to the presenter.
                        YWCommonUtil.hideSoftInput(commitButton.getWindowToken(), BookListEditActivity.this);
                        presenter.commit();
                        EventTrackAgent.onClick(view);
                    }
                });
        TextView header = (TextView) findViewById(R.id.profile_header_title);
        ImageView iv = (ImageView) findViewById(com.xx.pay.R.id.profile_header_title_sort);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.reward_intro);
        // The help icon opens a new popup below itself each tap; the x offset of minus half its
        // width minus 85 dp shifts it left, and y drops it 8 dp. Example: a 48 px icon at 3x
        // density gives x = -24 - 255 = -279 px.
        iv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookListPopupWindow popupWindow = new BookListPopupWindow(BookListEditActivity.this);
                        View view =
                                LayoutInflater.from(BookListEditActivity.this)
                                        .inflate(R.
                                                        layout.booklist_edit_popupview_layout,
                                                null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.booklist_arrow);
                        popupWindow.setOverlayView(new HookView(BookListEditActivity.this));
                        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.showOverlay(v.getWindowToken());
                        popupWindow.setContentView(view);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);
                        // A background drawable together with outside-touchable lets a tap outside
                        // dismiss the popup.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.showAsDropDown(
                                v, -v.getWidth() / 2 - YWCommonUtil.dpToPx(85), YWCommonUtil.dpToPx(8));
                        EventTrackAgent.onClick(v);
                    }
                });
        if (isNewList) {
            header.setText("创建书单");
        } else {
            header.setText("编辑书单");
        }
        ImageView back = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        // The back arrow takes the same path as the hardware back key, presenter.onBack, and does
        // not finish the activity itself.
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YWCommonUtil.hideSoftInput(commitButton.getWindowToken(), BookListEditActivity.this);
                        presenter.onBack();
                        EventTrackAgent.onClick(view);
                    }
                });
        listView = (ListView) findViewById(R.id.book_list_edit_list);
        View headerView =
                LayoutInflater.from(this).inflate(R.layout.book_list_edit_header, listView, false);
        titleEdit = (EditText) headerView.findViewById(R.id.book_list_edit_title);
        // Each change sends the full current title string to the presenter.
        titleEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        presenter.onTitleChanged(editable.toString());
                    }
                });
        titleEdit.setOnClickListener(clickListener);
        descriptionEdit = (EditText) headerView.findViewById(R.id.book_list_edit_des);
        descriptionEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        presenter.onDescriptionChanged(editable.toString());
                    }
                });
        descriptionEdit.setOnClickListener(clickListener);
        addBookIcon = headerView.findViewById(R.id.book_list_edit_add_book_icon);
        addBookButton = headerView.findViewById(R.id.book_list_edit_add_book);
        addBookButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.onAddBookClick();
                        EventTrackAgent.onClick(view);
                    }
                });
        addBookHint = (TextView) headerView.findViewById(R.id.book_list_edit_add_book_hint);
        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView);
        // Reuses the xlistview footer with its progress bar removed; it starts INVISIBLE and
        // BookListAdapter.notifyDataSetChanged toggles it.
        footerView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, listView, false);
        footerView.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView);
        adapter = new BookListAdapter();
        listView.setAdapter((BookListAdapter) adapter);

        switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(clickListener);

        // keyboard_height gives the popup a starting height before any keyboard has been measured.
        int height = (int) getResources().getDimension(com.xx.pay.R.dimen.keyboard_height);

        emoticonPanel =
                new HookPopupWindow(
                        new
                                SystemEmoticonPanel(this,
                                new EmoticonCallback() {
                                    @Override
                                    public boolean onLongClick(EmoticonInfo info) {
                                        return false;
                                    }

                                    @Override
                                    public void onHidePopup(EmoticonInfo info) {

                                    }

                                    @Override
                                    public void onShowPopup(EmoticonInfo info, EmoticonInfo otherInfo, Drawable drawable) {

                                    }

                                    @Override
                                    public void onEmoticonClick(EmoticonInfo info) {
                                        // Insertion is refused when the presenter reports the
                                        // focused editor is already at its length limit.
                                        EditText editText = getFocusedEditText();
                                        if (editText == titleEdit && !presenter.checkTitleLength()) {
                                            return;
                                        } else if (editText == descriptionEdit
                                                && !presenter.checkDescriptionLength()) {
                                            return;
                                        }
                                        EmoUtils.insertEmoticon(
                                                BookListEditActivity.this,
                                                editText,
                                                info);
                                    }

                                    @Override
                                    public void onDeleteClick() {
                                        EditText editText = getFocusedEditText();
                                        if (editText == null) {
                                            return;
                                        }
                                        // Deletion is simulated by feeding a DEL key-down to the
                                        // focused editor, so it behaves like a backspace press.
                                        editText.onKeyDown(
                                                KeyEvent.KEYCODE_DEL,
                                                new KeyEvent(
                                                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                    }
                                }),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
        emotionControlPanel = findViewById(R.id.ll_emotion_control_panel);
        loadingLayout = findViewById(R.id.loading_layout);
        progressAnimation = (LottieAnimationView) loadingLayout.findViewById(R.id.default_progress);
        loadFailedLayout = findViewById(R.id.loading_failed_layout);
        // The failure layout acts as a retry: it calls initEdit again with a null list and the id
        // from the intent.
        loadFailedLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.initEdit(null,
                                getIntent().getLongExtra(BOOK_LIST_ID_KEY, -1));
                        EventTrackAgent.onClick(v);
                    }
                });

        // After 100 ms the title editor takes focus and the keyboard is shown for it.
        titleEdit.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        titleEdit.requestFocus();
                        YWCommonUtil.showSoftInput(titleEdit, BookListEditActivity.this);
                    }
                },
                100);
    }

    /**
     * With a null list no result is set, so the caller gets whatever result was set earlier, or
     * the default cancelled result.
     */
    private void setResultBookList(BookList bookList) {
        if (bookList == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(BOOK_LIST_KEY, bookList);
        setResult(EDIT_BOOK_LIST_RETURN_CODE, data);
    }

    /**
     * Creates the cancelable "submitting" dialog once and shows it only if not already showing, so
     * repeated calls never stack dialogs.
     */
    private void showCommitDialog() {
        if (commitDialog == null) {
            commitDialog = new BlueCircleBlackBGDialog(this);
            commitDialog.setCancelable(true);
            commitDialog.setMessage("正在提交...");
        }
        if (!commitDialog.isShowing()) {
            commitDialog.show();
        }
    }

    @Override
    public void addBook(int maxNum) {
        // The limit and the presenter's current books go to the add-book screen; its picks come
        // back through onActivityResult.
        Intent addBookIntent = new Intent(this, BookListAddBookActivity.class);
        addBookIntent.putExtra(ADD_BOOK_NUM_LIMIT_KEY, maxNum);
        addBookIntent.putParcelableArrayListExtra(
                ADDED_BOOK_DATA_LIST_KEY, presenter.getBooks());
        startActivityForResult(addBookIntent,
                ADD_BOOK_REQUEST_CODE);
    }

    @Override
    public void finishAndReturnBookList(BookList bookList, boolean needJumpMyBookList) {
        // The result is set before finish so it reaches the caller; the optional jump to the
        // user's book lists is started afterwards from this activity.
        setResultBookList(bookList);
        finish();
        if (needJumpMyBookList) {
            JumpActivityUtil.goMyBookList(this, null);
        }
    }

    /**
     * A second call returns at once because of layoutListenerRegistered.
     */
    protected void registerGlobalLayoutListener() {
        if (layoutListenerRegistered) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.book_list_edit_root);
        rootLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
        layoutListenerRegistered = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the add-book request with result code 1 and non-null data are used; the
        // list read from the intent goes straight to presenter.addBooks.
        if (requestCode == ADD_BOOK_REQUEST_CODE
                && resultCode == 1
                && data != null) {
            ArrayList addedBookArrayList =
                    data.getParcelableArrayListExtra("addBookDataListKey");
            presenter.addBooks(addedBookArrayList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the hardware back key closes the screen only through what the
        // presenter does in onBack.
        YWCommonUtil.hideSoftInput(commitButton.getWindowToken(), this);
        presenter.onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_edit);
        presenter = new BookListEditPresenter(this);
        // 书单可创建的最大数量
        int maxNum = getIntent().getIntExtra(BOOK_LIST_MAX_NUM_KEY, -1);
        // 待编辑的书单，为null表示不是编辑已有的书单
        BookList bookList = getIntent().getParcelableExtra(BOOK_LIST_KEY);
        // 待编辑的书单的id
        long bookListId = getIntent().getLongExtra(BOOK_LIST_ID_KEY, -1);
        // 是否是编辑已有书单
        boolean isEditList = false;
        // 是否编辑成功后跳转到“我的书单”页面
        boolean needJumpMyBookList = false;
        // Edit mode is chosen when either a parcelled list or a positive id arrived; with neither,
        // the presenter creates a new list with maxNum and the jump flag.
        if (bookList != null || bookListId > 0) {
            isEditList = true;
        }
        needJumpMyBookList = getIntent().getBooleanExtra(BOOK_LIST_NEED_JUMP_MY_BOOK_LIST_KEY, false);
        // Views are built before the presenter starts, so the widgets the View methods touch
        // already exist.
        initViews(!isEditList);
        if (isEditList) {
            presenter.initEdit(bookList, bookListId);
        } else {
            presenter.initCreate(maxNum, needJumpMyBookList);
        }
        registerGlobalLayoutListener();
        RDM.stat("event_D271", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        // rootLayout is set only when the listener was registered, so this return also keeps a
        // null root from being used.
        if (!layoutListenerRegistered) {
            return;
        }
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    /**
     * Runs on every layout pass of the root view and treats the gap between the full root height
     * and the visible frame as the keyboard height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    // 取得整个屏幕
                    View mainView = getWindow().getDecorView();
                    // 取得去掉被键盘遮挡部件后可用的屏幕范围
                    mainView.getWindowVisibleDisplayFrame(r);
                    // 取得整个屏幕高度
                    int screenHeight = mainView.getRootView().getHeight();
                    int navigationHeight;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && YWDeviceUtil.hasNavigationBar(BookListEditActivity.this)) {
                        // 对于android 5.0以上，如果有navigation bar，还需扣除其高度
                        screenHeight = screenHeight - r.bottom;
                        navigationHeight = CommonConstant.navigationBarHeight;
                    } else {
                        navigationHeight = r.bottom;
                    }
                    // Example without a navigation bar: a 2000 px root and a visible frame ending
                    // at 1200 give 2000 - 1200 = 800, so the panel is sized to 800. With a bar on
                    // 5.0+, screenHeight becomes 2000 - r.bottom and the bar height is subtracted;
                    // a 120 px bar and r.bottom of 1880 give 120 - 120 = 0, so the panel is
                    // hidden.
                    int heightDifference = screenHeight - navigationHeight;
                    // Differences of 100 px or less are treated as no keyboard.
                    if (heightDifference > 100) {
                        showEmotionPanel(heightDifference);
                    } else {
                        hideEmotionPanel();
                    }
                }
            };

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        // The loading animation is applied on every resume, before super.onResume.
        LottieUtil.applyLoadingAnimation(this, progressAnimation);
        super.onResume();
    }

    /**
     * Dismissing the popup here means it closes whenever the layout listener sees no keyboard
     * height.
     */
    protected void hideEmotionPanel() {
        emotionControlPanel.setVisibility(View.GONE);
        emoticonPanel.dismiss();
    }

    /**
     * Bottom padding equal to the keyboard height and a popup of that same height let the popup
     * cover the area the keyboard used.
     */
    protected void showEmotionPanel(int panelHeight) {
        emotionControlPanel.setPadding(0, 0, 0, panelHeight);
        emoticonPanel.setHeight(panelHeight);
        emotionControlPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Always posts through runOnUiThread, which runs the refresh at once when already on the UI
     * thread.
     */
    @Override
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setAddBookAvailable(boolean available) {
        // Only the icon's enabled state changes; the add-book row stays clickable and still calls
        // presenter.onAddBookClick.
        addBookIcon.setEnabled(available);
    }

    @Override
    public void setAddBookHint(String hint) {
        addBookHint.setText(hint);
    }

    @Override
    public void setCommitAvailable(final boolean available) {
        // A disabled commit button is also drawn at half opacity, an enabled one at full opacity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitButton.setEnabled(available);
                if (available) {
                    commitButton.setAlpha(1f);
                } else {
                    commitButton.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    public void setDescription(String description) {
        // null becomes an empty string so both the parsed text and the cursor position are
        // defined.
        if (description == null) {
            description = "";
        }
        final String finalDescription = description;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                descriptionEdit.setText(
                        EmoUtils.parseEmoticons(descriptionEdit.getContext(), finalDescription,
                                descriptionEdit.getTextSize()));
                try {
                    // The cursor goes to the raw string's length, which can differ from the parsed
                    // text's length; an out-of-range index is caught and printed instead of
                    // crashing.
                    descriptionEdit.setSelection(finalDescription.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        String finalTitle = title;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleEdit.setText(
                        EmoUtils.parseEmoticons(titleEdit.getContext(), finalTitle, titleEdit.getTextSize()));
                try {
                    // Same cursor rule as setDescription: the raw title length is used and an
                    // out-of-range index is caught.
                    titleEdit.setSelection(finalTitle.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showCommitLoading(boolean show) {
        // Hiding cancels the dialog only if it was ever created; before any show this does
        // nothing.
        if (show) {
            showCommitDialog();
        } else {
            if (commitDialog != null) {
                commitDialog.cancel();
            }
        }
    }

    @Override
    public void showList(final boolean visible) {
        // Changes visibility directly on the main thread, otherwise posts the same change;
        // showLoadFailed and showLoading follow the same pattern.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void showLoadFailed(final boolean visible) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadFailedLayout.setVisibility(View.VISIBLE);
            } else {
                loadFailedLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadFailedLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void showLoading(final boolean visible) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void showMaxEditLimitAlert(final int maxNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new
                        AlertDialog.Builder(BookListEditActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("修改超限");
                // The message says each list can be modified only maxNum times per day and asks to
                // come back tomorrow; the button only closes the dialog.
                builder.setMessage("每个书单1天只能修改" + maxNum + "次\n"
                        + "本书单已经修改过，明天再来吧");
                builder.setPositiveButton("我知道了", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Left empty, so the presenter's leaving check shows nothing on this screen.
     */
    @Override
    public void showLeavingCheck() {

    }

    @Override
    public void showProgress(@StringRes int textResId) {
        // Unlike most View methods here, this one does not post to the UI thread.
        ProgressDialogHelper.show(this, textResId);
    }

    @Override
    public void showTip(int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread so the toast can be requested from any thread.
                ReaderToast.makeText(BookListEditActivity.this, resId, 0).show();
            }
        });
    }

    @Override
    public void showTip(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(BookListEditActivity.this, msg, 0).show();
            }
        });
    }

    @Override
    public void onUserInteraction() {
        // Reports each user interaction to SilentCallMonitor before the normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Holds no data itself: count and row binding come from the presenter, and getItem always
     * returns null.
     */
    private class BookListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presenter.getBookCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BookListItemHolder holder;
            // Rows are recycled: a new view gets a BookListItemHolder tied to the presenter and
            // stored in its tag, a recycled view reuses its holder, and presenter.bindItem then
            // fills it for position i.
            if (view == null) {
                view =
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.book_list_edit_item, viewGroup, false);
                holder = new BookListItemHolder(view, presenter);
                view.setTag(holder);
            } else {
                holder = (BookListItemHolder) view.getTag();
            }
            presenter.bindItem(i, holder);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The footer is shown only when there is at least one book; a null presenter counts as
            // empty.
            if (presenter == null || presenter.getBookCount() < 1) {
                footerView.setVisibility(View.INVISIBLE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
