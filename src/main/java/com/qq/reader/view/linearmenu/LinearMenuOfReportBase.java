/*
 * Base of a report menu: a list of reason buttons under a header, which sends a report once a
 * reason is picked. The constructor builds the header, then the adapter, then the items.
 * Subclasses supply the reasons through loadItems and the network task through createTask. A pick
 * cancels the menu and writes the reason text and id into one shared bundle. It then either queues
 * the report right away or first collects a short description in a dialog. Toasts are posted to
 * the activity's UI thread so task callbacks can raise them.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.task.ReaderTaskHandler;

public abstract class LinearMenuOfReportBase extends LinearBaseMenu {
    protected Activity activity;
    /**
     * Extra report parameters passed in by the caller. getBundle creates this on demand and reuses
     * it, and each pick overwrites reason and reason_type.
     */
    protected Bundle bundle;
    private View headerView;
    protected Handler handler;
    private TextView headerText;

    /**
     * Returns the task that sends one report for the given menu type with the filled bundle;
     * requestReport queues whatever it returns.
     */
    protected abstract ReaderProtocolJSONTask createTask(int i, Bundle bundle);

    /**
     * Adds the reasons for a menu type, normally through requestReasonItem; it is called once from
     * the constructor via initMenu.
     */
    protected abstract void loadItems(int i);

    /** Adds one report reason to the menu; its id is sent as the reason type. */
    protected void requestReasonItem(int id, String text, Bundle bundle) {
        addItem(id, text, bundle);
    }

    /**
     * setUp is called from the constructor, so subclass overrides of loadItems run before any
     * subclass field initializers.
     */
    public LinearMenuOfReportBase(Activity activity, Handler handler, Bundle bundle, int i) {
        super(activity);
        this.activity = activity;
        this.bundle = bundle;
        this.handler = handler;
        setUp(i);
    }

    private void setUp(int i) {
        // The header goes in before the adapter is set, an order ListView required on older
        // platform versions. Items are loaded last, after the list and adapter exist.
        initHeader();
        initAdapter();
        initMenu(i);
    }

    private class ReportMenuAdapter extends LinearBaseMenu.MenuAdapter {
        public ReportMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so the click listener is replaced on every bind. This makes a
            // reused row report its current position rather than the one it was first built for.
            if (convertView == null) {
                convertView = View.inflate(LinearMenuOfReportBase.this.getContext(), R.layout.comment_report_listview_item_ui, null);
            }
            // A position past the end of the text list leaves the recycled row as it was.
            if (itemTexts != null && position < itemTexts.size()) {
                Button btn = convertView.findViewById(R.id.btn_report);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button forwards the item id with a null bundle to the same listener
                        // as a row tap. This position counts from the first item, because the
                        // header is not part of this adapter.
                        if (LinearMenuOfReportBase.this.menuListener != null && itemIds != null && position < itemIds.size()) {
                            LinearMenuOfReportBase.this.menuListener.onMenuItemClick(itemIds.get(position).intValue(), null);
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
                btn.setText(itemTexts.get(position));
            }
            return convertView;
        }
    }

    public void initHeader() {
        this.headerView = LayoutInflater.from(context).inflate(R.layout.report_linearmenu_header, (ViewGroup) null);
        this.headerText = this.headerView.findViewById(R.id.report_header_tv);
        listView.addHeaderView(this.headerView);
    }

    public void initMenu(int type) {
        // Clears earlier items before loading, so calling this again with another type rebuilds
        // the menu instead of appending to it.
        clearItems();
        setCancelListener();
        loadItems(type);
        setMenuListener(type);
    }

    protected void setMenuListener(final int type) {
        setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int menuId, Bundle bundle) {
                // Cancels the menu first, then fills the shared bundle. Example: type 101 with id
                // 9 opens the dialog with that reason's text filled in, and the report is queued
                // only after a description is committed. Type 101 with id 6 queues at once.
                // Returns false in every case.
                LinearMenuOfReportBase.this.cancel();
                final Bundle resultBundle = LinearMenuOfReportBase.this.getBundle();
                resultBundle.putString("reason", LinearMenuOfReportBase.this.getItemText(menuId));
                resultBundle.putInt("reason_type", menuId);
                // These reasons ask the user for a description before reporting
                if (!(type == 100 && menuId == 5) && !(type == 101 && menuId == 9) && !(type == 102 && menuId == 5)) {
                    LinearMenuOfReportBase.this.requestReport(type, resultBundle);
                } else {
                    new ReportResonDescDialog(LinearMenuOfReportBase.this.activity, LinearMenuOfReportBase.this.getItemText(menuId), new IDescCallBack() {
                        @Override
                        public void onDescriptionSubmitted(String str) {
                            // desc stays in the shared bundle after this report, and the task
                            // listener reads it to decide whether to show its own toast.
                            resultBundle.putString("desc", str);
                            LinearMenuOfReportBase.this.requestReport(type, resultBundle);
                        }
                    }).show();
                }
                return false;
            }
        });
    }

    @Override
    public void initAdapter() {
        ReportMenuAdapter adapter = new ReportMenuAdapter(this.context);
        this.menuAdapter = adapter;
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // HeaderViewListAdapter gives header rows the id -1, so this check skips the
                // header. Other rows pass their row id as the menu id.
                if (id >= 0) {
                    if (LinearMenuOfReportBase.this.menuListener != null) {
                        LinearMenuOfReportBase.this.menuListener.onMenuItemClick((int) id, (Bundle) view.getTag());
                    }
                    // The menu is cancelled even when no listener is set.
                    LinearMenuOfReportBase.this.cancel();
                }
                EventTrackAgent.trackAdapterItemClickWith(this, adapterView, view, position, id);
            }
        });
    }

    /**
     * Dialog that collects a description of up to 50 characters and hands it to the callback on
     * commit; the cancel button closes it without calling back.
     */
    private class ReportResonDescDialog extends BaseDialog {
        Activity activity;
        IDescCallBack callback;
        TextView cancelButton;
        TextView commitButton;
        TextView descriptionText;
        String desc;
        EditText editText;
        TextView titleText;
        TextView wordLimitText;
        private final int maxLength = 50;

        /**
         * hint is the reason text, put in the field as the starting description. The counter
         * starts at its length, so a four-character reason shows 4/50. The watcher is added only
         * after this text is set, so it does not react to it.
         */
        public ReportResonDescDialog(Activity activity, String hint, IDescCallBack callback) {
            this.activity = activity;
            this.callback = callback;
            // The dialog is only built here when the base has not already done so.
            if (this.dialog == null) {
                this.initDialog(activity, null, R.layout.user_center_sign_dialog_layout, 1, true);
            }
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (ReportResonDescDialog.this.getNightModeUtil() != null) {
                        ReportResonDescDialog.this.getNightModeUtil().refreshMask();
                    }
                }
            });
            this.editText = (EditText) this.dialog.findViewById(R.id.user_center_sign_et);
            this.commitButton = (TextView) this.dialog.findViewById(R.id.user_center_sign_commit);
            this.cancelButton = (TextView) this.dialog.findViewById(R.id.user_center_sign_cancel);
            this.wordLimitText = (TextView) this.dialog.findViewById(R.id.word_limit);
            this.wordLimitText.setText(String.format("%d/%d", Integer.valueOf(String.valueOf(hint).length()), 50));
            this.descriptionText = (TextView) this.dialog.findViewById(R.id.title_description);
            this.titleText = (TextView) this.dialog.findViewById(R.id.title);
            this.titleText.setText("举报详情");
            this.editText.setText(hint);
            this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Shows the keyboard when the field gets focus.
                        ReportResonDescDialog.this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // The counter and the commit button follow the trimmed text, so input made
                    // only of spaces keeps commit disabled.
                    String text = ReportResonDescDialog.this.editText.getText().toString().trim();
                    ReportResonDescDialog.this.desc = text;
                    ReportResonDescDialog.this.wordLimitText.setText(String.format("%d/%d", Integer.valueOf(text.length()), 50));
                    ReportResonDescDialog.this.commitButton.setEnabled(!TextUtils.isEmpty(text));
                    if (!TextUtils.isEmpty(text)) {
                        // Cut the text back to the word limit
                        if (ReportResonDescDialog.this.maxLength > 0 && text.length() > ReportResonDescDialog.this.maxLength) {
                            LinearMenuOfReportBase.this.showToast(LinearMenuOfReportBase.this.activity.getApplicationContext().getString(R.string.word_count_on_max));
                            ReportResonDescDialog.this.editText.setText(editable.subSequence(0, ReportResonDescDialog.this.maxLength));
                            ReportResonDescDialog.this.editText.setSelection(ReportResonDescDialog.this.editText.getText().length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            };
            this.editText.addTextChangedListener(textWatcher);
            this.commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two network checks run in turn, one through the activity's context and one
                    // through the application's. Either failing shows the same network error
                    // toast, and the dialog stays open.
                    if (!NetWorkUtil.isNetworkAvailable(LinearMenuOfReportBase.this.activity.getApplicationContext())) {
                        LinearMenuOfReportBase.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearMenuOfReportBase.this.showToast(LinearMenuOfReportBase.this.activity.getApplicationContext().getString(com.xx.pay.R.string.net_error_toast));
                            }
                        });
                    } else {
                        ReportResonDescDialog reportResonDescDialog = ReportResonDescDialog.this;
                        reportResonDescDialog.desc = reportResonDescDialog.editText.getText().toString();
                        ReportResonDescDialog.this.desc = ReportResonDescDialog.this.desc.trim();
                        if (!YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                            LinearMenuOfReportBase.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.net_error_toast));
                        } else {
                            LinearMenuOfReportBase.this.showToast("已提交");
                            // The callback runs before the dialog closes, so the report is queued
                            // while the dialog is still showing.
                            ReportResonDescDialog.this.callback.onDescriptionSubmitted(ReportResonDescDialog.this.desc);
                            ReportResonDescDialog.this.hideKeyboardAndDismiss();
                        }
                    }
                    EventTrackAgent.onClick(view);
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportResonDescDialog.this.hideKeyboardAndDismiss();
                    EventTrackAgent.onClick(view);
                }
            });
            setEnableNightMask(false);
        }

        /**
         * Hiding the keyboard needs the focused view's window token; any exception in this block
         * is caught and printed.
         */
        private void hideKeyboardAndDismiss() {
            LinearMenuOfReportBase.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((InputMethodManager) ReportResonDescDialog.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(ReportResonDescDialog.this.dialog.getCurrentFocus().getWindowToken(), 0);
                        ReportResonDescDialog.this.dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    public interface IDescCallBack {
        void onDescriptionSubmitted(String str);
    }

    /**
     * Builds the task for this type through createTask and queues it on the ReaderTaskHandler
     * singleton.
     */
    final void requestReport(int type, Bundle bundle2) {
        ReaderTaskHandler.getInstance().addTask(createTask(type, bundle2));
    }

    protected void showErrorToast() {
        showToast("出错啦，请稍后重试");
    }

    protected void showNetworkErrorToast() {
        showToast("网络异常，请稍后重试");
    }

    /**
     * Posts to the UI thread, so the network task listeners can call it from whichever thread they
     * run on.
     */
    protected void showToast(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(LinearMenuOfReportBase.this.activity.getApplicationContext(), message, 0).show();
            }
        });
    }

    /**
     * The same bundle instance is returned every time, so values put in by earlier picks remain.
     */
    protected Bundle getBundle() {
        if (this.bundle == null) {
            this.bundle = new Bundle();
        }
        return this.bundle;
    }

    protected void setCancelListener() {
        // On cancel, also closes any open panels of the activity's window.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (LinearMenuOfReportBase.this.activity != null) {
                    LinearMenuOfReportBase.this.activity.getWindow().closeAllPanels();
                }
            }
        });
    }
}
