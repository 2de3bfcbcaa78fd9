/*
 * Looks in the clipboard for shared book text and shows a book dialog when a search confirms the
 * book. checkClipboard takes the book name from between 😊《 and 》😊 and an optional channel from
 * between # signs, clears the clipboard, and queues a search task. The task's listener checks the
 * first match and shows KOLClipContentDialog on the activity. The static currentDialog holds the
 * last dialog shown, so a new match dismisses it first.
 */
package com.qq.reader.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.activity.KOLClipContentDialog;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.deeplink.ClipboardChecker;
import com.qq.reader.view.BaseUbtDialogFragment;
import com.xx.reader.search.model.SearchSuggestionResponse;
import com.xx.reader.search.tasks.GetSearchBookInfoTask;
import com.ixlefen.baseutil.JsonUtilKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测粘贴板中分享的书籍信息，匹配到书籍后弹出书籍弹窗
 */
public class KOLClipContentUtil {

    private static BaseUbtDialogFragment currentDialog;
    public static void checkClipboard(final ReaderBaseActivity activity){
        String content = ClipboardChecker.readClipboardUrl(activity);
        Logger.i("KOLClipContentUtil","粘贴板内容为："+content,true);
        if(TextUtils.isEmpty(content)) {
            Logger.i("KOLClipContentUtil","粘贴板内容为null。",true);
            return;
        }
        //提取😊《书名》😊中的书名
        Pattern pattern = Pattern.compile("\\uD83D\\uDE0A".concat("《").concat(".*").concat("》").concat("\\uD83D\\uDE0A"));
        Matcher pm = pattern.matcher(content);
        String bookName = null;
        if(pm.find()) {
            bookName = pm.group(0);
        }
        if (bookName != null) {
            bookName = bookName.replace("\uD83D\uDE0A《", "").replace("》\uD83D\uDE0A", "");
        }
        if(TextUtils.isEmpty(bookName)) {
            return;
        }
        Logger.i("KOLClipContentUtil","bookName = "+bookName);
        //提取#渠道#中的渠道
        String channel = null;
        // Also greedy: "#a# text #b#" matches as a whole, and removing every '#' gives "a text b".
        Pattern pattern1 = Pattern.compile("#.*#");
        Matcher matcher = pattern1.matcher(content);
        if(matcher.find()) {
            channel = matcher.group(0);
        }
        if (channel != null) {
            channel = channel.replace("#", "");
        }
        if(!TextUtils.isEmpty(channel)) {
            Logger.i("KOLClipContentUtil","channel = "+channel);
        }
        // This runs only after a book name was found, before the lookup, whatever the lookup's
        // outcome.
        ClipboardChecker.clearClipboard();
        // Copied into an effectively final local so the anonymous listener can read it.
        String finalChannel = channel;
        GetSearchBookInfoTask getSearchBookInfoTask = new GetSearchBookInfoTask(bookName, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.i("KOLClipContentUtil","获取数据失败，"+e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long currentTime) {
                SearchSuggestionResponse response = JsonUtilKt.toObject(result, SearchSuggestionResponse.class);
                if (response == null || response.getData() == null || response.getData().getMatchlist() == null ||
                        response.getData().getMatchlist().isEmpty()) {
                    return;
                }
                String match = response.getData().getKey();
                SearchSuggestionResponse.MatchCase matchCase = response.getData().getMatchlist().get(0);
                // The response key must be non-empty and equal the first match's title or alias;
                // later matches are not checked.
                if (matchCase == null || match == null || match.isEmpty() ||
                        (!match.equals(matchCase.getTitle()) && !match.equals(matchCase.getAlias()))) {
                    return;
                }
                if (currentDialog!=null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
                BaseUbtDialogFragment clipContentDialog = KOLClipContentDialog.newInstance(matchCase, finalChannel);
                // currentDialog is replaced only when the dialog is actually shown on an activity
                // that is not finishing.
                if(activity != null && !activity.isFinishing()) {
                    clipContentDialog.show(activity.getSupportFragmentManager());
                    currentDialog = clipContentDialog;
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(getSearchBookInfoTask);
    }
}
