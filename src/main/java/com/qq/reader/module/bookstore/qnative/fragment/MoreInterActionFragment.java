/*
 * Lets the owner of an interaction list switch that list between public and private, and shows a
 * one-line tip above the list for everyone. When arguments mark the viewer as the owner, the
 * fragment fetches the current privacy status from the server and adds a radio-group header whose
 * buttons reflect it. Clicking a button sends an update task, and confirmation is asked first on
 * the first switch to private. Network callbacks post codes through handleThingsInMainThread,
 * which touches views on the main thread. mLastCheckedId records the last accepted choice, so
 * clicks that change nothing send no update and failures can restore the previous button.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.readertask.protocol.GUserInteractivePrivacyStateGetTask;
import com.qq.reader.common.readertask.protocol.UpdateUserInteractivePrivacyStateTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class MoreInterActionFragment extends NativePageFragmentforOther {
    /**
     * Set from the opened page's arguments in onCreateView; only the owner fetches the status and
     * gets the switcher header.
     */
    private boolean isHost = false;
    /**
     * These two flags stop initCardListView from adding the same header again when it runs more
     * than once.
     */
    private boolean isSwitcherAdded = false;
    private boolean isTipAdded = false;
    /**
     * View id of the radio button last confirmed by the server or set from the fetched status;
     * setPrivacyStatus compares the group's current selection against it.
     */
    private int mLastCheckedId;
    /**
     * Privacy status from the server, 0 for public and 1 for private; it stays 0 until a fetch
     * succeeds, so an early switcher shows public.
     */
    private int mPriStatus;
    RadioButton rb_interactive_private;
    RadioButton rb_interactive_public;

    /**
     * Re-checks the button opposite to the requested status i after a failed update, and records
     * it as the last choice. For example, a failed request for 0 (public) checks the private
     * button, and a failed request for 1 checks the public one. It does nothing when the view or
     * the group is gone.
     */
    private void failSetBackCheckOption(int i) {
        View view = getView();
        int i2 = R.id.rb_show_interactive_public;
        ViewGroup viewGroup = null;
        if (view != null) {
            viewGroup = (ViewGroup) getView().findViewById(R.id.rg_show_interactive);
        }
        if (i == 0) {
            i2 = R.id.rb_show_interactive_private;
        }
        if (viewGroup != null) {
            ((RadioGroup) viewGroup).check(i2);
            this.mLastCheckedId = i2;
        }
    }

    /**
     * Label put into the success toast: status 1 gets the first string and every other value gets
     * the second.
     */
    private String getPrivacyStr(int i) {
        if (i == 1) {
            return "私密";
        }
        return "公开";
    }

    /**
     * Builds the tip row as a list header, full width and 50 dp tall, with text centred vertically
     * and the common side margins.
     */
    private View generateTipView(@NonNull Context context) {
        HookTextView hookTextView = new HookTextView(context);
        hookTextView.setLayoutParams(new AbsListView.LayoutParams(-1, YWCommonUtil.dpToPx(50.0f)));
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_left_right_margin);
        hookTextView.setGravity(16);
        hookTextView.setPadding(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
        hookTextView.setTextSize(0, context.getResources().getDimension(com.xx.pay.R.dimen.text_size_class_2));
        hookTextView.setTextColor(ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray400));
        hookTextView.setText(R.string.inter_action_tip);
        return hookTextView;
    }

    /**
     * Fetches the current status without blocking. Only a reply whose code is 0 is forwarded, as
     * code 10002517 with its priStatus. Connection errors and other codes are ignored, so the
     * switcher keeps whatever it already shows.
     */
    private void getPriStatus() {
        GUserInteractivePrivacyStateGetTask gUserInteractivePrivacyStateGetTask = new GUserInteractivePrivacyStateGetTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.optInt("code") == 0) {
                        MoreInterActionFragment.this.handleThingsInMainThread(10002517, Integer.valueOf(jSONObject.optInt("priStatus")));
                    }
                } catch (Exception e) {
                    Logger.e("Err", e.getMessage());
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(gUserInteractivePrivacyStateGetTask);
    }

    /**
     * Sends status i to the server. The callbacks report a code 0 reply as 10002514 carrying the
     * server's priStatus, another reply code or a parse error as 10002515, and a connection error
     * as 10002516. Both failure codes carry the requested i, which failSetBackCheckOption uses to
     * undo the selection.
     */
    private void solvePriStatusUpdate(final int i) {
        UpdateUserInteractivePrivacyStateTask updateUserInteractivePrivacyStateTask = new UpdateUserInteractivePrivacyStateTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                MoreInterActionFragment.this.handleThingsInMainThread(10002516, Integer.valueOf(i));
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.optInt("code") == 0) {
                        MoreInterActionFragment.this.handleThingsInMainThread(10002514, Integer.valueOf(jSONObject.optInt("priStatus")));
                    } else {
                        MoreInterActionFragment.this.handleThingsInMainThread(10002515, Integer.valueOf(i));
                    }
                } catch (Exception e) {
                    Logger.e("Err", e.getMessage());
                    MoreInterActionFragment.this.handleThingsInMainThread(10002515, Integer.valueOf(i));
                }
            }
        }, i);
        ReaderTaskHandler.getInstance().addTask(updateUserInteractivePrivacyStateTask);
    }

    /**
     * Network callbacks may arrive off the main thread, so each call builds a Handler on the main
     * looper and posts code i with obj. The message is then handled on the UI thread, where
     * checking buttons and showing toasts can take place.
     */
    private void handleThingsInMainThread(int i, final Object obj) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                int i2 = message.what;
                if (i2 != 10002514) {
                    if (i2 != 10002515) {
                        if (i2 != 10002516) {
                            // A fetched status is stored first, so a switcher created later starts
                            // from it. It is also shown at once if the buttons already exist.
                            // Values other than 0 and 1 leave the buttons as they are.
                            if (i2 == 10002517) {
                                MoreInterActionFragment.this.mPriStatus = ((Integer) obj).intValue();
                                MoreInterActionFragment moreInterActionFragment = MoreInterActionFragment.this;
                                if (moreInterActionFragment.rb_interactive_public != null && moreInterActionFragment.rb_interactive_private != null) {
                                    if (moreInterActionFragment.mPriStatus == 0) {
                                        MoreInterActionFragment.this.rb_interactive_public.setChecked(true);
                                        MoreInterActionFragment.this.rb_interactive_private.setChecked(false);
                                    } else if (moreInterActionFragment.mPriStatus == 1) {
                                        MoreInterActionFragment.this.rb_interactive_public.setChecked(false);
                                        MoreInterActionFragment.this.rb_interactive_private.setChecked(true);
                                    }
                                }
                            }
                        } else {
                            // Connection failure: restore the earlier selection and show the
                            // network-unavailable toast.
                            MoreInterActionFragment.this.failSetBackCheckOption(((Integer) message.obj).intValue());
                            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.net_not_available), 0).show();
                        }
                    } else {
                        // Server or parse failure: restore the earlier selection and show the
                        // server-error toast.
                        MoreInterActionFragment.this.failSetBackCheckOption(((Integer) message.obj).intValue());
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.user_interactive_privacy_update_server_error), 0).show();
                    }
                } else {
                    // Success: the group's current selection becomes the new last choice, so
                    // another click on the same button will not send again.
                    if (MoreInterActionFragment.this.getView() != null) {
                        RadioGroup radioGroup = (RadioGroup) MoreInterActionFragment.this.getView().findViewById(R.id.rg_show_interactive);
                        if (radioGroup != null) {
                            MoreInterActionFragment.this.mLastCheckedId = radioGroup.getCheckedRadioButtonId();
                        }
                    }
                    String str = String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.user_interactive_privacy_update_succ_tip), new Object[]{MoreInterActionFragment.this.getPrivacyStr(((Integer) message.obj).intValue())});
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), str, 0).show();
                }
            }
        };
        handler.sendMessage(handler.obtainMessage(i, obj));
    }

    /**
     * Binds the switcher header and checks the button that matches mPriStatus. The selection is
     * recorded as mLastCheckedId before the click listeners are attached, so the starting state
     * never counts as a change. Both buttons route through setPrivacyStatus with their own id,
     * after a statistics event tagged with origin 1 for private and 0 for public.
     */
    private void initSwitcher(View view) {
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_show_interactive);
        this.rb_interactive_public = (RadioButton) view.findViewById(R.id.rb_show_interactive_public);
        this.rb_interactive_private = (RadioButton) view.findViewById(R.id.rb_show_interactive_private);
        radioGroup.setVisibility(View.VISIBLE);
        RDM.stat("event_C290", null, ReaderApplication.getApplicationImp());
        int i = this.mPriStatus;
        if (i == 0) {
            this.rb_interactive_public.setChecked(true);
            this.rb_interactive_private.setChecked(false);
        } else if (i == 1) {
            this.rb_interactive_public.setChecked(false);
            this.rb_interactive_private.setChecked(true);
        }
        this.mLastCheckedId = radioGroup.getCheckedRadioButtonId();
        this.rb_interactive_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("origin", "1");
                RDM.stat("event_C291", map, ReaderApplication.getApplicationImp());
                MoreInterActionFragment.this.setPrivacyStatus(radioGroup, view.getId());
                EventTrackAgent.onClick(view);
            }
        });
        this.rb_interactive_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("origin", "0");
                RDM.stat("event_C291", map, ReaderApplication.getApplicationImp());
                MoreInterActionFragment.this.setPrivacyStatus(radioGroup, view.getId());
                EventTrackAgent.onClick(view);
            }
        });
    }

    /**
     * Runs after a click has already moved the radio selection. When the selection still equals
     * mLastCheckedId, nothing is sent. Otherwise the requested status i3 is 1 for the private
     * button and 0 for every other id. Public requests, and private requests once the tip flag is
     * set, go straight to solvePriStatusUpdate.
     */
    private void setPrivacyStatus(final RadioGroup radioGroup, int i) {
        if (radioGroup.getCheckedRadioButtonId() != this.mLastCheckedId) {
            int i2 = R.id.rb_show_interactive_public;
            int i3 = 0;
            if (i == R.id.rb_show_interactive_public) {
                i2 = R.id.rb_show_interactive_public;
            } else if (i == R.id.rb_show_interactive_private) {
                i3 = 1;
            }
            // The dialog is skipped when the request is public, or when the user config says the
            // privacy tip was already shown.
            if (i3 != 1 || Config.UserConfig.isInteractivePrivacyTipShown(ReaderApplication.getApplicationImp())) {
                solvePriStatusUpdate(i3);
                return;
            }
            // The first switch to private asks for confirmation once.
            final int i4 = i2;
            // Final copies for the dialog callbacks: i4 is always the public button id and i5 is
            // the requested status.
            final int i5 = i3;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.exit).setMessage(R.string.user_interactive_privacy_tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    MoreInterActionFragment.this.solvePriStatusUpdate(i5);
                    EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                }
            }).setNegativeButton(com.xx.pay.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Cancel sends nothing and moves the selection back to the public button.
                    radioGroup.check(i4);
                    EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                }
            }).create();
            // The flag is stored when the dialog is built, not when a button is pressed, so it is
            // set even if the dialog is cancelled.
            Config.UserConfig.setInteractivePrivacyTipShown(ReaderApplication.getApplicationImp(), true);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Adds the extra headers after the base list setup, so they sit above the list. The switcher
     * comes before the tip, and only for the owner. A null context adds nothing and leaves the
     * flags false, so a later call can still add the headers.
     */
    @Override
    public void initCardListView(View view, boolean z) {
        super.initCardListView(view, z);
        if (this.isHost && !this.isSwitcherAdded && getContext() != null) {
            // The layout is inflated with no parent; addHeaderView gives it list layout params
            // when it is attached.
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.interaction_switcher, null);
            initSwitcher(inflate);
            this.mXListView.addHeaderView(inflate);
            this.isSwitcherAdded = true;
        }
        if (!this.isTipAdded && getContext() != null) {
            this.mXListView.addHeaderView(generateTipView(getContext()));
            this.isTipAdded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The owner flag is read before the base view is created. The status fetch therefore
        // starts early, and its result may arrive before or after initSwitcher.
        HashMap hashArguments = getHashArguments();
        if (hashArguments != null) {
            Bundle bundle2 = (Bundle) hashArguments.get("key_data");
            if (bundle2 != null) {
                this.isHost = bundle2.getInt("PARA_IS_FROM_OWN") == 1;
            }
        }
        if (this.isHost) {
            getPriStatus();
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * A reload also refetches the status for the owner, so the switcher reflects the server again.
     */
    @Override
    public void reLoadData() {
        super.reLoadData();
        if (this.isHost) {
            getPriStatus();
        }
    }
}
