/*
 * Shows the user's online reading history in a list, and opens an entry when it is tapped.
 * OnlineHistoryAdapter holds the entries and loads them in onCreate. A long press stores the entry
 * in selectedItem and shows a bottom menu whose delete action removes that entry. The clear button
 * empties the adapter instead. After each change, the empty view, the list and the clear button
 * are shown or hidden by the adapter count. finish, startActivity and startActivityForResult add
 * slide transitions once the platform call returns.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.common.db.handle.HistoryInfoHandler;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.qq.reader.view.web.OnlineHistoryAdapter;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

public class OnlineHistoryActivity extends ReaderBaseActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView historyList;
    private View emptyView;
    private View backButton;
    private OnlineHistoryAdapter adapter;
    private LinearBaseMenu contextMenu;

    /**
     * Holds the last long-pressed entry and stays null until the first long press. The delete menu
     * action reads it when clicked, so it must be set before the menu is shown.
     */
    private HistoryInfoHandler.HistoryInfoData selectedItem = null;
    private Button clearButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.xx.reader.R.layout.onlinehistory);

        // The button starts visible. updateViewVisibility later hides it whenever the adapter is
        // empty.
        clearButton = (Button) this.findViewById(R.id.profile_header_right_button);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setText("清空");
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list only redraws and re-checks visibility when clearAll returns true. The
                // click is tracked either way.
                if (adapter.clearAll()) {
                    adapter.notifyDataSetChanged();
                    updateViewVisibility();
                }

                EventTrackAgent.onClick(v);
            }
        });
        getApplicationContext();
        historyList = (ListView) findViewById(com.xx.reader.R.id.online_history_list);
        emptyView = findViewById(com.xx.reader.R.id.online_no_history_view);
        adapter = new OnlineHistoryAdapter(this);
        // Data is loaded before setAdapter, so the list's first layout and updateEmptyState at the
        // end of onCreate see the real count.
        adapter.loadData();
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);
        historyList.setOnCreateContextMenuListener(this);
        backButton = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                EventTrackAgent.onClick(v);
            }
        });
        TextView tit = (TextView) findViewById(com.xx.reader.R.id.profile_header_title);
        tit.setText(getResources().getString(com.xx.reader.R.string.profile_history));
        // Only the list and the empty view are set here. The clear button is set by
        // updateViewVisibility, which onResume calls after onCreate.
        updateEmptyState();
    }


    /**
     * Removes the entry and redraws the list. When the last entry goes, it swaps to the empty
     * view. A non-empty list keeps its current visibility.
     */
    private void removeHistoryItem(HistoryInfoHandler.HistoryInfoData item, boolean refresh) {
        adapter.removeItem(item);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike updateEmptyState, this also hides the clear button when the count is 0 and shows it
     * otherwise.
     */
    private void updateViewVisibility() {
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The activity is finished before the transition code runs, so a failure below cannot stop
        // it from closing.
        super.finish();

        try {
            String versionRelease = Build.VERSION.SDK;
            int sdkInt = 0;
            if (versionRelease != null) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value. The catch
                // below then skips the animation.
                sdkInt = Integer.valueOf(versionRelease).intValue();
                if (sdkInt >= 5) {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        } catch (Exception e) {
            // transition animation is optional
        }
    }


    /**
     * Creates the menu on the first call and returns the cached one after that. The listener is
     * attached once and reads selectedItem only when clicked, so it always deletes the latest
     * long-pressed entry.
     */
    public LinearBaseMenu getContextMenu() {
        if (contextMenu != null) {
            return contextMenu;
        }

        contextMenu = new LinearMenuOfBottom(this);
        contextMenu.addMenuItem(0, getResources().getString(com.xx.reader.R.string.historylist_menu_del), null);

        contextMenu.setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int menuid, Bundle args) {
                switch (menuid) {
                    case 0: {
                        // Id 0 matches the single item added above. Any other id falls through and
                        // returns false.
                        removeHistoryItem(selectedItem, false);
                        return true;
                    }
                }
                return false;
            }

        });
        return contextMenu;
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the clear button's visibility
        // always follows the current count.
        updateViewVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same handling as the header back button: RESULT_CANCELED, then
        // finish. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry's type picks the target.
        HistoryInfoHandler.HistoryInfoData item = (HistoryInfoHandler.HistoryInfoData) adapter.getItem(position);
        if (item.type == 0) {
            String bid = item.content;
        } else if (item.type == 2) {
            String url = item.content;
        } else if (item.type == 5) {
            String url = item.content;
        } else if (item.type == 4) {
            // Type 4 treats content as a numeric id. Long.valueOf throws NumberFormatException if
            // content is not a number.
            JumpActivityUtil.jumpToDetail(this, Long.valueOf(item.content), null);
        } else {
            // Types not matched above open WebBrowserForContents with content as the page, and
            // with the collect and share extras set to true.
            Intent webIntent = new Intent();
            webIntent.setClass(this, WebBrowserForContents.class);
            webIntent
                    .putExtra("com.xx.reader.WebContent", item.content);
            webIntent
                    .putExtra("com.xx.reader.WebContent_collect", true);
            webIntent.putExtra("com.xx.reader.WebContent_share", true);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This goes through the startActivity override below, so the slide-in transition
            // applies.
            this.startActivity(webIntent);
        }
        // The click is tracked after the branch runs, whatever the type.
        EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry shows no menu, but the method still returns true.
        selectedItem = (HistoryInfoHandler.HistoryInfoData) adapter.getItem(position);
        if (selectedItem != null) {
            LinearBaseMenu menu = getContextMenu();
            menu.show();
        }
        // returning true keeps the system's default context menu from showing
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // After the launch, the transition slides in from the right. This is the reverse of the
        // one in finish.
        super.startActivity(intent);
        try {
            String versionRelease = Build.VERSION.SDK;
            int sdkInt = 0;
            if (versionRelease != null) {
                sdkInt = Integer.valueOf(versionRelease).intValue();
                if (sdkInt >= 5) {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } catch (Exception e) {
            // transition animation is optional
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same transition handling as startActivity, for launches that return a result.
        super.startActivityForResult(intent, requestCode);
        try {
            String versionRelease = Build.VERSION.SDK;
            int sdkInt = 0;
            if (versionRelease != null) {
                sdkInt = Integer.valueOf(versionRelease).intValue();
                if (sdkInt >= 5) {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } catch (Exception e) {
            // transition animation is optional
        }
    }

    @Override
    public void showProgress(@StringRes int messageId) {
        ProgressDialogHelper.show(this, messageId);
    }

}
