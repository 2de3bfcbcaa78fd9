/*
 * Shows a two-row screen for clearing the system cache and the book cache, with each row showing
 * its current size. onCreate queues two IO tasks that measure the sizes and post them to mHandler;
 * handleMessageImp stores them in systemCacheSize and bookCacheSize and refreshes the adapter,
 * whose getView formats those fields. Tapping a row opens a confirmation dialog. Confirming queues
 * a clear task that posts the new size one second later, and handleMessageImp shows it along with
 * a toast. Statistics are bound to the page, the rows, the dialog and its buttons along the way.
 */
package com.xx.reader.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.ReaderDiskCacheManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除缓存
 */

public class XXClearCacheActivity extends ReaderBaseActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout rootLayout = null;
    private ListView listView = null;
    private ClearCacheAdapter adapter = null;
    private RelativeLayout titleBar = null;
    private ImageView backButton = null;
    private TextView titleView = null;
    private List<ClearCacheItemModel> cacheItems ;

    /**
     * Holds -1 until the measuring task reports. getView formats this value as stored, -1
     * included, until the first result arrives.
     */
    private long systemCacheSize = -1;

    private long bookCacheSize = -1;

    /**
     * Replaced on every row tap, so only the latest dialog is kept.
     */
    private AlertDialog dialog = null;

    @Override
    public void showProgress(@StringRes int resId) {
        // Delegates to ProgressDialogHelper with this activity as host.
        ProgressDialogHelper.show(this,resId);
    }

    private void clearSystemCache() {
        // Runs off the UI thread. The only cache call here is getSystemCacheSize(true), and its
        // result becomes the displayed size.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                msg.what = 10000444;
                try {
                    msg.obj = ReaderDiskCacheManager.getSystemCacheSize(true);
                } catch (Exception e) {
                    // A failure reports 0L, so the long cast in handleMessageImp still receives a
                    // Long.
                    msg.obj = 0L;
                }
                // The message is handled as 10000444 after 1000 ms, which shows the system toast
                // and updates the size.
                mHandler.sendMessageDelayed(msg, 1000);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void clearBookCache() {
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                msg.what = 10000555;
                try {
                    // Files are cleared before data, and then the size is read again with false
                    // for display. An exception at any step reports 0.
                    ReaderDiskCacheManager.clearBookFiles(true);
                    ReaderDiskCacheManager.clearBookData(true);
                    msg.obj = ReaderDiskCacheManager.getBookCacheSize(false);
                } catch (Exception e) {
                    msg.obj = 0L;
                }
                // Posted under 10000555 one second later for the book toast and the size update.
                mHandler.sendMessageDelayed(msg, 1000);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }


    /**
     * Row order is a contract: onItemClick treats position 0 as the system cache and any other
     * position as the book cache, while getView styles rows by type 1 or 2. The built list is also
     * stored in cacheItems.
     */
    private List<ClearCacheItemModel> buildCacheItems(){
        cacheItems = new ArrayList<>();
        ClearCacheItemModel item = new ClearCacheItemModel();
        item.setName("系统缓存");
        item.setDescription("使用过程中产生的临时数据");
        item.setType(1);
        cacheItems.add(item);
        ClearCacheItemModel item2 = new ClearCacheItemModel();
        item2.setName("书籍缓存");
        item2.setDescription("已下载到本地的书籍资源与数据");
        item2.setType(2);
        cacheItems.add(item2);
        return cacheItems;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Codes 10000222 and 10000333 come from onCreate's measuring tasks and update the size
        // silently; 10000444 and 10000555 come from the clear tasks and also show a toast.
        switch (msg.what) {
            case 10000222: {
                systemCacheSize = (long) msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }

            case 10000333: {
                bookCacheSize = (long) msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }

            case 10000444:
            {
                ReaderToast.makeText(this, "系统缓存已清理", Toast.LENGTH_SHORT).show();
                systemCacheSize = (long)msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }
            case 10000555:
            {
                ReaderToast.makeText(this, "书籍缓存已清理", Toast.LENGTH_SHORT).show();
                bookCacheSize = (long)msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }
            default:
                break;
        }
        // Any other code falls through to the base class.
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_clear_cache_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.clear_cache_root);
        listView = (ListView) findViewById(R.id.clear_cache_list);
        // The adapter copies the list into its own, so later changes to cacheItems don't reach it.
        adapter = new ClearCacheAdapter(getContext(), buildCacheItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.common_titler);
        titleBar.setBackgroundDrawable(null);
        // The back button id is looked up through another package's R class.
        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                EventTrackAgent.onClick(view);
            }
        });
        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setText("清理缓存");

        // Measuring results are sent immediately, unlike the clear tasks, which wait one second.
        ReaderIOTask systemTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                msg.what = 10000222;
                try {
                    msg.obj = ReaderDiskCacheManager.getSystemCacheSize(false);
                } catch (Exception e) {
                    msg.obj = 0L;
                }
                mHandler.sendMessage(msg);
            }
        };
        ReaderTaskHandler.getInstance().addTask(systemTask);

        ReaderIOTask bookTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                msg.what = 10000333;
                try {
                    msg.obj = ReaderDiskCacheManager.getBookCacheSize(false);
                } catch (Exception e) {
                    msg.obj = 0L;
                }
                mHandler.sendMessage(msg);
            }
        };
        ReaderTaskHandler.getInstance().addTask(bookTask);
        // Binds the page statistic named clean_cache to this activity.
        StatisticsBinder.bindActivityPage(this, new AppStaticPageStat("clean_cache"));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View contentView = View.inflate(getContext(), R.layout.message_dialog_normal, null);
        TextView messageView = contentView.findViewById(R.id.message_dialog_message);
        // Position 0 is the system row; any other position gets the book dialog.
        if (position == 0){
            messageView.setText(getApplicationContext().getString(R.string.clear_sys_cache));
            // The positive button clears the cache; the negative button only records the click.
            dialog = new AlertDialog.Builder(this).setView(contentView).setPositiveButton(R.string.clear_confirm,(dialoginterface,i)->{
                onSystemCacheConfirm(dialoginterface,i);
            }).setNegativeButton(R.string.alert_dialog_cancel,(dialoginterface,i)->{
                EventTrackAgent.trackDialogButtonClick(dialoginterface,i);
            }).create();
        }else {
            messageView.setText(getApplicationContext().getString(R.string.clear_book_cache));
            dialog = new AlertDialog.Builder(this).setView(contentView).setPositiveButton(R.string.clear_confirm,(dialoginterface,i)->{
                onBookCacheConfirm(dialoginterface,i);
            }).setNegativeButton(R.string.alert_dialog_cancel,(dialoginterface,i)->{
                EventTrackAgent.trackDialogButtonClick(dialoginterface,i);
            }).create();
        }
        // Statistics are bound after show, and each getButton result is null-checked before use.
        dialog.show();
        if (position == 0){
            try {
                JSONObject json = new JSONObject();
                // Type codes: the system dialog and its yes and cancel buttons all send
                // {"type":1}; the book dialog sends 2, its yes button 3 and its cancel button 4.
                int type = 1;
                json.put("type", type);
                // Dialog exposure is bound to the window's content view.
                StatisticsBinder.bindStatistical(dialog.getWindow().findViewById(android.R.id.content), new AppStaticDialogStat("clean_cache_confirm",json.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject json = new JSONObject();
                int type = 1;
                json.put("type", type);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    StatisticsBinder.bindStatistical(positiveButton, new AppStaticButtonStat( "yes", json.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject json = new JSONObject();
                int type = 1;
                json.put("type", type);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    StatisticsBinder.bindStatistical(negativeButton, new AppStaticButtonStat("cancel", json.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                JSONObject json = new JSONObject();
                int type = 2;
                json.put("type", type);
                StatisticsBinder.bindStatistical(dialog.getWindow().findViewById(android.R.id.content), new AppStaticDialogStat("clean_cache_confirm" ,json.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject json = new JSONObject();
                int type = 3;
                json.put("type", type);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    StatisticsBinder.bindStatistical(positiveButton, new AppStaticButtonStat( "yes", json.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject json = new JSONObject();
                int type = 4;
                json.put("type", type);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    StatisticsBinder.bindStatistical(negativeButton, new AppStaticButtonStat("cancel", json.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Records the row click with the tracking agent after the dialog is set up.
        EventTrackAgent.trackAdapterItemClickWith(this,parent,view,position,id);
    }
    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Binds ClearCacheItemModel rows and reads the size fields of the enclosing activity, so
     * notifyDataSetChanged after a size update redraws the size text.
     */
    public class ClearCacheAdapter extends BaseAdapter{
        private List<ClearCacheItemModel> items = new ArrayList<>();
        private Context context;


        public ClearCacheAdapter(Context context,List<ClearCacheItemModel> items) {
            this.context = context;
            this.items.addAll(items);
        }

        @Override
        public ClearCacheItemModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.clear_cache_item_layout,parent,false);
            }
            View divided = ViewHolder.get(convertView,R.id.divider);
            // A reused row may have had its divider hidden by the type-1 branch, so it is made
            // visible first.
            if (divided != null){
                divided.setVisibility(View.VISIBLE);
            }
            ClearCacheItemModel item = getItem(position);
            TextView textName = (TextView) ViewHolder.get(convertView,R.id.cache_name);
            textName.setText(item.getName());
            TextView textDes = (TextView) ViewHolder.get(convertView,R.id.cache_des);
            textDes.setText(item.getDescription());
            TextView textSize = (TextView) ViewHolder.get(convertView,R.id.cache_size);
            switch (item.getType()){
                case 1:
                    // Type 1 gets 8dp on the first two corner radii and 4dp of top padding, and
                    // its divider is hidden; type 2 mirrors this with the last two radii and
                    // bottom padding.
                    convertView.setBackground(new ColorDrawableUtils.ShapeDrawableBuilder()
                            .setCornerRadii(YWCommonUtil.dpToPx(8.0F),YWCommonUtil.dpToPx(8.0F),0.0F,0.0F)
                            .setSolidColor(getContext().getResources().getColor(R.color.neutral_surface))
                            .build());
                    convertView.setPadding(convertView.getPaddingLeft(),YWCommonUtil.dpToPx(4.0F),convertView.getPaddingRight(),convertView.getPaddingBottom());
                    if (divided != null){
                        divided.setVisibility(View.GONE);
                    }
                    // formatFileSize receives the field as stored, which is -1 before measurement
                    // finishes.
                    textSize.setText(ReaderFileUtils.formatFileSize(systemCacheSize));
                    // Each row binds its own button statistic: system_cache or book_cache.
                    StatisticsBinder.bindStatistical(convertView,new AppStaticButtonStat( "system_cache"));
                    break;
                case 2:
                    convertView.setBackground(new ColorDrawableUtils.ShapeDrawableBuilder()
                            .setCornerRadii(0.0F,0.0F,YWCommonUtil.dpToPx(8.0F),YWCommonUtil.dpToPx(8.0F))
                            .setSolidColor(getContext().getResources().getColor(R.color.neutral_surface))
                            .build());
                    convertView.setPadding(convertView.getPaddingLeft(),convertView.getPaddingTop(),convertView.getPaddingRight(),YWCommonUtil.dpToPx(4.0F));
                    textSize.setText(ReaderFileUtils.formatFileSize(bookCacheSize));
                    StatisticsBinder.bindStatistical(convertView,new AppStaticButtonStat( "book_cache"));
                    break;
                // Rows of any other type keep their name and description but get no size text or
                // styling.
                default:
                    break;
            }
            return convertView;
        }

    }

    /**
     * The image memory cache is cleared here on the calling thread, and the image disk cache is
     * cleared in a separate IO task; clearSystemCache then queues the size task. A failure in
     * either image step is printed and doesn't stop the steps after it.
     */
    private void onSystemCacheConfirm(DialogInterface dialoginterface,int i){
        try {
            YWImageLoader.clearMemoryCache(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask(){
            @Override
            public void run() {
                super.run();
                try {
                    YWImageLoader.clearDiskCache2(XXClearCacheActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        clearSystemCache();
        // The click is tracked after the clearing work has been queued.
        EventTrackAgent.trackDialogButtonClick(dialoginterface,i);
    }
    private void onBookCacheConfirm(DialogInterface dialoginterface,int i){
        // The book clear runs as a single IO task, and the toast appears when its message comes
        // back.
        clearBookCache();
        EventTrackAgent.trackDialogButtonClick(dialoginterface,i);
    }
}
