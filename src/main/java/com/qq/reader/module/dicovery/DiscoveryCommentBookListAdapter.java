/*
 * Lists the bookshelf books marked as synced (getSynBook() == 1) with their comment counts,
 * reading progress and sign-in status, and renders each as a row whose button leads to sign-in,
 * make-up sign-in or the fans circle. The constructor fills the rows synchronously, then a
 * background task merges the stored per-book extra info into them and notifies the handler.
 * updateCommentCounts and updateProgressAndSign apply server JSON to the rows in memory and queue
 * database writes through saveBookMoreInfo. A rise in comments also sends a red-dot broadcast.
 */
package com.qq.reader.module.dicovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.BookMoreInfoHandler;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryCommentBookListAdapter extends BaseAdapter {
    /**
     * Row order of the list; each entry is also reachable through itemDataById, so both must be
     * filled together.
     */
    private List<ItemData> itemDataList = null;
    /**
     * Holds the same ItemData objects keyed by book id, letting refreshBookMoreInfo update rows
     * without scanning the list.
     */
    private LongSparseArray<ItemData> itemDataById = null;
    /**
     * Stored extra info per book id; stays null until the constructor's background task has run
     * refreshBookMoreInfo. updateCommentCounts expects it to be set, while updateProgressAndSign
     * returns early when it is null.
     */
    private HashMap<Long, BookMoreInfoHandler.BookMoreInfoData> bookMoreInfoMap = null;
    private Context context = null;
    /**
     * Receives message 9000003 once the stored book info has been merged into the rows.
     */
    private Handler handler = null;
    /**
     * Same object as context, cast so the click handler can start login; the constructor therefore
     * needs a ReaderBaseActivity and throws ClassCastException for any other Activity.
     */
    private ReaderBaseActivity activity = null;

    public class ItemData{
        public Mark mark;// 书
        public int commentCount; // 评论数
        public int newCommentCount; // 新的评论数
        public String progress; // 追书进度
        /**
         * Any other value shows "进圈" on the row button for a logged-in user.
         */
        public int signStatus = 0; // 追书状态，1：可打卡，2：可补签
    }

    public DiscoveryCommentBookListAdapter(Activity activityContext, Handler msgHandler) {
        context = activityContext;
        activity = (ReaderBaseActivity)activityContext;
        itemDataList = new ArrayList<ItemData>();
        itemDataById = new LongSparseArray<>();
        handler = msgHandler;
        // loadSyncBooks runs first so itemDataById already holds every row when the background
        // refresh looks items up by id; otherwise the stored counts would never reach the rows.
        loadSyncBooks();
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                refreshBookMoreInfo();
                // 通知书籍信息已刷新
                handler.sendEmptyMessage(9000003);
            }
        });
    }

    /**
     * For every bookshelf mark, synced or not, makes sure a stored record exists, then copies the
     * record into the matching row if that book is shown. Runs on the task thread started by the
     * constructor.
     */
    private void refreshBookMoreInfo() {
        bookMoreInfoMap = BookMoreInfoHandler.getInstance().getBookMoreInfoMap();
        List<Mark> bookMarks = BookmarkHandle.getInstance().getAllMarks();
        for(Mark b : bookMarks) {
            long bookId = b.getBookId();
            BookMoreInfoHandler.BookMoreInfoData d = bookMoreInfoMap.get(bookId);
            if (d == null) {
                // A missing record is written to storage as zero counts with empty progress, and
                // is also put into the in-memory map so later updates find it.
                BookMoreInfoHandler.getInstance().updateBookMoreInfo(String.valueOf(bookId), 0, 0, "", 0);
                d = new BookMoreInfoHandler.BookMoreInfoData();
                d.bookId = bookId;
                d.commentCount = 0;
                d.newCommentCount = 0;
                d.progress = "";
                d.signStatus = 0;
                bookMoreInfoMap.put(bookId, d);
            }
            ItemData itemData = itemDataById.get(bookId);
            if (itemData != null) {
                itemData.mark = b;
                itemData.commentCount = d.commentCount;
                itemData.newCommentCount = d.newCommentCount;
                itemData.progress = d.progress;
                itemData.signStatus = d.signStatus;
            }
        }
    }

    /**
     * Keeps only marks with getSynBook() == 1, starting each row with zero counts, empty progress
     * and status 0 until stored info arrives.
     */
    private void loadSyncBooks() {
        List<Mark> bookMarks = BookmarkHandle.getInstance().getAllMarks();
        for(Mark b : bookMarks) {
            if (b.getSynBook() != 1) {
                continue;
            }
            ItemData d = new ItemData();
            d.mark = b;
            d.commentCount = 0;
            d.newCommentCount = 0;
            d.progress = "";
            d.signStatus = 0;
            itemDataList.add(d);
            itemDataById.put(b.getBookId(), d);
        }
    }

    @Override
    public int getCount() {
        return itemDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable id.
        return position;
    }

    /**
     * Broadcasts the red-dot action with tabIndex 1; does nothing without a context.
     */
    private void sendRedDotBroadcast(){
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.xx.reader.bookSquare.redDot");
        intent.putExtra("tabIndex", 1);
        RelationBootMonitor.sendBroadcast(context,intent);
    }

    /**
     * Marks in row order, skipping null rows.
     */
    public ArrayList<Mark> getMarks(){
        ArrayList<Mark> marks=new ArrayList<Mark>();
        for(ItemData d:itemDataList){
            if(d!=null){
                marks.add(d.mark);
            }
        }
        return marks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated without a parent and reused through convertView; each bind below
        // resets the text, icon visibility and click listener, so a recycled view takes on the
        // current book's state.
        if (convertView == null){  
            convertView = LayoutInflater.from(context).inflate(R.layout.discovery_comment_list_item, null);  
        }
        final ItemData itemData = (ItemData) getItem(position);
        if (itemData != null) {
            final Mark mark = itemData.mark;
            if (mark != null) {
                final ImageView imgv = (ImageView) ViewHolder.get(convertView,
                        R.id.discovery_comment_list_item_bookcover);
                YWImageLoader.loadImage(imgv, mark.getImageURI(),
                        YWImageOptionUtil.getInstance().defaultConfig());

                final TextView tv1 = (TextView) ViewHolder.get(convertView,
                        R.id.discovery_comment_list_item_bookname);
                tv1.setText(mark.getBookShortName());

                final ImageView bookTypeIcon = (ImageView)ViewHolder.get(convertView, R.id.comment_book_type_icon);
                final TextView arrowView = (TextView) ViewHolder.get(convertView, R.id.discovery_comment_list_item_arrow);
                // Type 9 is a listening book and shows the type icon; other types keep the icon's
                // space with INVISIBLE.
                if(mark.getType()==9){ //为听书
                    bookTypeIcon.setVisibility(View.VISIBLE);
                }else{
                    bookTypeIcon.setVisibility(View.INVISIBLE);
                }
                // Logged-out users always see "打卡" whatever signStatus holds; logged-in users see
                // it only for status 1, "补签" for 2 and "进圈" otherwise.
                if (LoginManager.isLogin()) {
                    if (itemData.signStatus == 1) {
                        arrowView.setText("打卡");
                    } else if (itemData.signStatus == 2) {
                        arrowView.setText("补签");
                    } else {
                        arrowView.setText("进圈");
                    }
                } else {
                    arrowView.setText("打卡");
                }
                arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking clears both counts on this row and redraws, but the stored
                        // record is not changed here.
                        itemData.newCommentCount = 0;
                        itemData.commentCount = 0;
                        notifyDataSetChanged();
                        // The branch depends on the label set during binding, so changing the
                        // button texts above means changing this comparison too.
                        if (arrowView.getText().toString().equals("进圈")) {
                            RDM.stat("event_Z223", null, ReaderApplication.getApplicationImp());
                        } else {
                            if (LoginManager.isLogin()) {
                                FansSignInHelper.handleSignIn(itemData.signStatus);
                            } else {
                                // The next-step callback is empty, so nothing resumes
                                // automatically after login.
                                ILoginNextTask task = new ILoginNextTask() {
                                    @Override
                                    public void onNextStep(int type) {
                                    }
                                };
                                activity.setLoginNextTask(task);
                                activity.startLogin();
                            }
                            // Statistics keep status 1 apart from every other status, including
                            // the logged-out case.
                            if (itemData.signStatus == 1) {
                                RDM.stat("event_Z224", null, ReaderApplication.getApplicationImp());
                            } else {
                                RDM.stat("event_Z225", null, ReaderApplication.getApplicationImp());
                            }
                        }
                        EventTrackAgent.onClick(view);
                    }
                });

                final HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("origin", String.valueOf(mark.getType()));
            }
        }
        return convertView;  
    }  
    
    /**
     * Writes one book's record; updateCommentCounts and updateProgressAndSign call it only from
     * queued database tasks.
     */
    public void saveBookMoreInfo(long bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
        BookMoreInfoHandler.getInstance().updateBookMoreInfo(String.valueOf(bookId), commentCount, newCommentCount, progress, signStatus);
    }

    /**
     * Compares each server comment count with the stored one. Example: stored 10 and server 13
     * give newCommentCount 3, set the red-dot flag, queue a save of (10, 3) and then raise the
     * in-memory count to 13. With a stored count of 0, the server count becomes the baseline and
     * newCommentCount is 0. Objects without a matching row or stored record are ignored.
     */
    public void updateCommentCounts(JSONArray jsonArray) {
        final List<BookMoreInfoHandler.BookMoreInfoData> tempDataList = new ArrayList<BookMoreInfoHandler.BookMoreInfoData>();
        boolean hasNewCommentCount = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            int commentCount = obj.optInt("commentcount");
            long bookId = obj.optLong("bid");
            String progress = obj.optString("progress");
            int signStatus = obj.optInt("signStatus");

            BookMoreInfoHandler.BookMoreInfoData d = bookMoreInfoMap.get(bookId);
            for(ItemData itemData : itemDataList) {
                if (itemData == null) {
                    continue;
                }
                Mark mark = itemData.mark;
                if (mark != null && d != null && mark.getBookId() == bookId) {
                    // A save is skipped only when the stored count is positive, the count did not
                    // grow, and progress and status are unchanged.
                    boolean progressUpdate = true;
                    if (d.commentCount > 0) {
                        itemData.newCommentCount = commentCount - d.commentCount;
                        if (itemData.newCommentCount > 0) {
                            hasNewCommentCount = true;
                        } else if (itemData.progress != null && itemData.progress.equals(progress)
                                && itemData.signStatus == signStatus) {
                            // 无新评论且进度、状态未变，无需保存
                            progressUpdate = false;
                        }
                    } else {
                        itemData.newCommentCount = 0;
                        itemData.commentCount = commentCount;
                        d.commentCount = commentCount;
                    }
                    itemData.progress = progress;
                    itemData.signStatus = signStatus;
                    if (progressUpdate) {
                        // The saved record takes d.commentCount before it is raised to the server
                        // count just below.
                        tempDataList.add(new BookMoreInfoHandler.BookMoreInfoData(bookId, d.commentCount, itemData.newCommentCount, progress, signStatus));
                    }
                    d.commentCount = commentCount;
                }
            }
        }
        if (hasNewCommentCount) {
            sendRedDotBroadcast();
        }
        // The list is built on the calling thread and only read by the database task, which writes
        // the records in the order received.
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                if(!tempDataList.isEmpty()) {
                    for(BookMoreInfoHandler.BookMoreInfoData d : tempDataList) {
                        saveBookMoreInfo(d.bookId, d.commentCount, d.newCommentCount, d.progress, d.signStatus);
                    }
                }
            }
        });
    }

    /**
     * Only the first array element is used. The first matching row takes the new progress and
     * status. The queued save keeps the stored comment count and resets the new-comment count to
     * 0. Nothing is saved when the book has no row or no stored record.
     */
    public void updateProgressAndSign(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return ;
        }
        JSONObject obj = jsonArray.optJSONObject(0);
        if (obj == null) {
            return ;
        }
        long bookId = obj.optLong("bid");
        String progress = obj.optString("progress");
        int signStatus = obj.optInt("signStatus");
        if (bookMoreInfoMap == null) {
            return ;
        }
        final BookMoreInfoHandler.BookMoreInfoData d = bookMoreInfoMap.get(bookId);
        BookMoreInfoHandler.BookMoreInfoData matchedData = null;
        for(ItemData itemData : itemDataList) {
            if (itemData == null) {
                continue;
            }
            Mark mark = itemData.mark;
            if (mark != null && d != null && mark.getBookId() == bookId) {
                itemData.progress = progress;
                itemData.signStatus = signStatus;
                matchedData = new BookMoreInfoHandler.BookMoreInfoData(bookId, d.commentCount, 0, progress, signStatus);
                break;
            }
        }
        final BookMoreInfoHandler.BookMoreInfoData finalData = matchedData;
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                if(finalData != null) {
                    saveBookMoreInfo(finalData.bookId, finalData.commentCount, finalData.newCommentCount, finalData.progress, finalData.signStatus);
                }
            }
        });
    }
}
