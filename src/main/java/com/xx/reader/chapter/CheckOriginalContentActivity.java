/*
 * Shows one chapter's original text, highlights a passage in it and scrolls to that passage.
 * Intent extras supply a status, ids and either UTF-8 byte offsets or a paragraph index. Only
 * status 1 loads text; the other statuses show a fixed message in the special layout. Loading runs
 * as a chain of mHandler messages: show loading, check the network, then after 500 ms either read
 * a local chapter file or first request download and authorization. showContent computes the
 * highlight, strips the title line, sets the text and then posts msgShowContent to swap layouts.
 */
package com.xx.reader.chapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.api.bean.BookAuthResult;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.api.listener.DownloadCallback;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWStringUtils;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.util.List;

public class CheckOriginalContentActivity extends ReaderBaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout normalLayout;
    private RelativeLayout specialLayout;
    //普通样式和特殊样式公用的Loading
    private View loadingLayout;
    //普通样式和特殊样式公用的重试界面
    private EmptyView loadingFailedView;
    //正常样式
    private TextView normalChapterNameView;
    private TextView normalContentView;
    private ScrollView normalScrollView;
    //特殊样式
    private TextView specialChapterNameView;
    private LinearLayout specialContentLayout;
    private TextView specialContentView;
    private LinearLayout nobuyLayout;

    private String bookName;
    private String chapterName;
    /**
     * 1 means load the text; 0, -1, -2 and -3 each select a fixed special view. It stays 0 when
     * the extra is absent.
     */
    private int originalStatus;
    private String content;

    /**
     * UTF-8 byte offsets into content that bound the highlight; either one at -1 turns offset
     * highlighting off. Each stays 0 when its extra is absent.
     */
    private int startOffset;
    private int endOffset;
    /**
     * Index of a paragraph in content, with paragraphs split on \r\n; -1 means none was given.
     */
    private int paragraphOffset = -1;

    /**
     * Char indices into the full content; showContent later shifts them to be relative to the body
     * text.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private long bookId = -1L;
    private int chapterId = -1;

    /**
     * Message codes dispatched in handleMessageImp.
     */
    private final int msgLoadContent = 1;
    private final int msgRequestAuth = 2;
    private final int msgShowLoading = 3;
    private final int msgShowFailed = 4;
    private final int msgShowContent = 5;
    private final int msgShowNoBuy = 6;
    /**
     * Used for the local file lookup, the content read and the download; chapterId is used only in
     * requestChapterContent's guard.
     */
    private long chapterCcid = -1;

    public CheckOriginalContentActivity() {

    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.profile_header_title);
        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        normalLayout = (RelativeLayout) findViewById(R.id.rl_original_content_normal);
        specialLayout = (RelativeLayout) findViewById(R.id.rl_original_content_special);

        normalChapterNameView = (TextView) findViewById(R.id.tv_original_content_normal_chapter_name);
        normalContentView = (TextView) findViewById(R.id.tv_original_content_normal_chapter_content);
        specialChapterNameView = (TextView) findViewById(R.id.tv_original_content_special_chapter_name);
        specialContentLayout = (LinearLayout) findViewById(R.id.ll_original_content_special);
        specialContentView = (TextView) findViewById(R.id.tv_original_content_special);
        nobuyLayout = (LinearLayout) findViewById(R.id.ll_original_content_nobuy_center);
        normalScrollView = (ScrollView) findViewById(R.id.sv_original_content_normal);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedView = (EmptyView) findViewById(R.id.loading_failed_layout);
        // Retry reruns the whole request, from the loading view onward.
        loadingFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChapterContent();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Walks content one char at a time, adding each char's UTF-8 byte length, and records the char
     * index whose starting byte offset equals startOffset and endOffset. For example, with "a中b",
     * startOffset 1 and endOffset 4, the walk gives offsets 0, 1 and 4, so highlightStart is 1 and
     * highlightEnd is 2.
     */
    private void computeHighlightByOffset(){
        if(TextUtils.isEmpty(content)){
            return;
        }
        if (startOffset == -1 || endOffset == -1)
            return;
        int offset = 0;
        int len = content.length();
        boolean findStart = false;
        for (int i = 0; i < len; ++i) {
            if (offset == startOffset) {
                highlightStart = i;
                findStart = true;
            }
            // If the walk passes startOffset without landing on it exactly, because the offset
            // falls inside a multi-byte char, both bounds stay unset.
            if (offset > startOffset && !findStart) {
                return;
            }
            if (offset == endOffset) {
                highlightEnd = i;
            }
            // Once past endOffset nothing later can match, so the walk stops early.
            if (offset > endOffset) {
                return ;
            }
            String tempStr = content.substring(i, i + 1);
            int tempLen = YWStringUtils.toBytes(tempStr, "utf-8").length;
            offset += tempLen;
        }
    }

    /**
     * The start is the total length of the preceding paragraphs plus 2 for each \r\n. Leading
     * whitespace is then skipped while the end stays at the paragraph's end. For example, "T\r\n
     * ab\r\ncd" with index 1 gives a total of 3, then 5 after skipping two spaces, and an end of
     * 7, which covers "ab".
     */
    private void computeHighlightByParagraph(){
        if(TextUtils.isEmpty(content)){
            return;
        }

        String mContent = content;
        if(paragraphOffset < 0){
            return;
        }

        if(mContent.length() <= 0){
            return;
        }

        if(!mContent.contains("\r\n")){
            return;
        }
        String[] contents = mContent.split("\r\n");
        // An index past the last paragraph leaves the highlight unset.
        if((contents == null || contents.length <= 0) || paragraphOffset > contents.length - 1){
            return;
        }

        int totalLen = 0;
        for(int i = 0; i < paragraphOffset; i++){
            totalLen += contents[i].length();
            totalLen += 2;//长度加\r\n的2位
        }

        String sumContent = contents[paragraphOffset];
        int sumContentLen = sumContent.length();
        int resultStart = 0;
        int resultEnd = 0;
        int realStart = totalLen;//高亮真实起始位置
        int realLen = sumContentLen;
        while (realStart < mContent.length() && Character.isWhitespace(mContent.charAt(realStart))){
            realStart += 1;
            realLen -= 1;
        }
        resultStart = realStart;
        resultEnd = realStart + realLen;
        highlightStart = resultStart;
        highlightEnd = resultEnd;
    }

    /**
     * Needs a bookId and at least one of chapterId or chapterCcid. The loading view is shown
     * before the network check, so a failure replaces it.
     */
    private void requestChapterContent(){
        if(bookId == -1){
            return;
        }

        if(chapterId == -1 && chapterCcid == -1){
            return;
        }

        mHandler.sendEmptyMessage(msgShowLoading);

        final boolean network = YWNetUtil.isNetworkAvailable(this);
        if (!network) {//无网络
            mHandler.sendEmptyMessage(msgShowFailed);
            return;
        }
        // The service returns a local file path for this book and chapter; a null path or a
        // missing file leads to the download and authorization step instead of a direct read.
        String chapterPath =  ContentServiceImpl.INSTANCE.getCouponCode(bookId,chapterCcid);
        File chapterFile = null;
        if(chapterPath != null){
            chapterFile = new File(chapterPath);
        }
        if(chapterFile == null || !chapterFile.exists()){
            Message msg = Message.obtain();
            msg.what = msgRequestAuth;
            mHandler.sendMessageDelayed(msg, 500);
        }else{
            Message msg = Message.obtain();
            msg.what = msgLoadContent;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void loadContentInBackground(){
        // The try in handleMessageImp covers only queuing this task; the read and showContent run
        // later on other threads.
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask(new Runnable() {
            @Override
            public void run() {
                // content is replaced by whatever the read returns, and showContent runs on the
                // UI thread; it then switches layouts by sending msgShowContent through the
                // handler.
                content = ContentServiceImpl.INSTANCE.getChapterContent(bookId, chapterCcid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                });
            }
        }));

    }

    /**
     * A null intent leaves every default in place and the activity continues, while an intent
     * without extras finishes the activity.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        if (bundle.containsKey("original_content_status")) {
            originalStatus = bundle.getInt("original_content_status");
            QRLogger.log(originalStatus);
        }
        if (bundle.containsKey("original_content_book_name")) {
            bookName = bundle.getString("original_content_book_name");
        }
        if (bundle.containsKey("original_content_chapter_name")) {
            chapterName = bundle.getString("original_content_chapter_name");
        }
        if(bundle.containsKey("original_content_book_id")){
            bookId = bundle.getLong("original_content_book_id");
        }

        if(bundle.containsKey("original_content_chapter_id")){
            // The chapter id arrives as a long and is narrowed to int.
            chapterId = (int)bundle.getLong("original_content_chapter_id", -1);
        }

        if(bundle.containsKey("original_content_start_offset")){
            startOffset = bundle.getInt("original_content_start_offset", -1);
        }

        if(bundle.containsKey("original_content_end_offset")){
            endOffset = bundle.getInt("original_content_end_offset", -1);
        }

        if (bundle.containsKey("original_content_paragraph_offset")){
            paragraphOffset = bundle.getInt("original_content_paragraph_offset");
        }

        if(bundle.containsKey("original_content_chapter_ccid")){
            chapterCcid = bundle.getLong("original_content_chapter_ccid",-1);
        }
    }

    /**
     * Status 1 returns here, leaving the normal layout for the load that follows. Every other
     * status switches to the special layout, and only the four listed values change its children.
     */
    private void updateViews(){
        // 统一的返回 & 标题
        titleView.setText(bookName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });

        if(originalStatus != 1){
            normalLayout.setVisibility(View.GONE);
            specialLayout.setVisibility(View.VISIBLE);
        }else{
            return;
        }

        //根据不同的status进行区分
        if(originalStatus == 0){
            specialChapterNameView.setVisibility(View.VISIBLE);
            specialChapterNameView.setText(chapterName);
            specialContentLayout.setVisibility(View.VISIBLE);
            specialContentView.setText("本书暂不支持查看原文");
            nobuyLayout.setVisibility(View.GONE);
        }else if(originalStatus == -3){
            // Status -3 shows only the no-buy panel, without a chapter name or message.
            specialChapterNameView.setVisibility(View.GONE);
            specialContentLayout.setVisibility(View.GONE);
            nobuyLayout.setVisibility(View.VISIBLE);
        }else if(originalStatus == -1){
            specialChapterNameView.setVisibility(View.VISIBLE);
            specialChapterNameView.setText(chapterName);
            specialContentLayout.setVisibility(View.VISIBLE);
            specialContentView.setText("内容已删除或不存在");
            nobuyLayout.setVisibility(View.GONE);
        }else if(originalStatus == -2){
            specialChapterNameView.setVisibility(View.VISIBLE);
            specialChapterNameView.setText(chapterName);
            specialContentLayout.setVisibility(View.VISIBLE);
            specialContentView.setText("由于版权限制，本书暂不提供预览");
            nobuyLayout.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        //优先判断是否有段落坐标
        if(paragraphOffset > 0){
            computeHighlightByParagraph();
        }else{
            computeHighlightByOffset();
        }
        //文本结构是“第1章 标题在此\r\n正文在此”
        if(content != null && content.length() > 0){
            // Without a \r\n no title can be split off, so nothing is shown and msgShowContent is
            // never sent.
            if(!content.contains("\r\n")){
                return;
            }
            final String[] contents = content.split("\r\n");
            if (contents == null || contents.length <= 0) {
                return;
            }
            String title = contents[0];
            normalChapterNameView.setText(title);
            int startIndex = content.indexOf("\r\n");
            //这里加2，由“第1章 标题\r\n正文”到“正文”
            startIndex += 2;
            final int lens = content.length();
            final String realContent = content.substring(startIndex, lens);
            if(highlightStart != -1 && highlightEnd != -1){
                highlightStart = highlightStart - startIndex;
                highlightEnd = highlightEnd - startIndex;
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(realContent);
                BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.parseColor("#33FFAA00"));
                // A span is added only when both shifted bounds are positive.
                if (highlightStart > 0 && highlightEnd > 0) {
                    stringBuilder.setSpan(bgSpan, highlightStart, highlightEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                normalContentView.setText(stringBuilder);
                // The scroll waits 500 ms so the new text is laid out. The target is the
                // highlight's share of the full content length applied to the view height; for
                // example, start 250, lens 1000 and height 4000 give 1000 px.
                normalContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lens == 0){
                            return;
                        }
                        int targetHeight = (int) ((highlightStart / (float)lens) * normalContentView.getHeight());
                        normalScrollView.smoothScrollTo(0, targetHeight);
                    }
                }, 500);
            }else{
                normalContentView.setText(realContent);
            }
            // The layout swap goes through the handler, like every other view state change.
            mHandler.sendEmptyMessage(msgShowContent);
        }
    }

    /**
     * Passes only when the callback returns exactly one result whose code equals PASS, and then
     * loads at once with no delay. Any other code shows the no-buy view, and an empty or
     * multi-item list or onFailed shows the retry view.
     */
    private void requestChapterAuth(){
        final ContentServiceImpl service = ContentServiceImpl.INSTANCE;
        service.downloadChapter(bookId,chapterCcid,false,new DownloadCallback(){
            @Override
            public void onSuccess(@Nullable String taskId, @Nullable List<Long> batchChapterCcid, @Nullable BookAuthResult bookAuthResult, @Nullable List<ChapterAuthResult> downloadResultList) {
                if(downloadResultList != null && downloadResultList.size() == 1){
                    ChapterAuthResult result = downloadResultList.get(0);
                    if(TextUtils.equals(result.getCode(), ChapterAuthResult.ChapterAuthCode.PASS.getValue())){
                        Message msg = Message.obtain();
                        msg.what = msgLoadContent;
                        mHandler.sendMessage(msg);
                    }else{
                        mHandler.sendEmptyMessage(msgShowNoBuy);
                    }
                } else {
                    mHandler.sendEmptyMessage(msgShowFailed);
                }
            }

            @Override
            public void onFailed(@Nullable String taskId, @Nullable List<Long> batchChapterCcid, @Nullable BookAuthResult bookAuthResult, int errNo, @Nullable String errMsg) {
                mHandler.sendEmptyMessage(msgShowFailed);
            }
        });
    }

    /**
     * Each show* method sets all four containers, so exactly one of loading, failed, normal or
     * special is visible.
     */
    private void showContentLayout(){
        loadingFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Like status -3 in updateViews, but it also shows the chapter name above the no-buy panel.
     */
    private void showNoBuyLayout(){
        loadingFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        specialChapterNameView.setVisibility(View.VISIBLE);
        specialChapterNameView.setText(chapterName);
        specialContentLayout.setVisibility(View.GONE);
        nobuyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every code maps to one step, and every message is also passed to the superclass, whose
     * result is returned.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what){
            case msgLoadContent:
                try {
                    loadContentInBackground();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(msgShowFailed);
                }
                break;
            case msgShowContent:
                showContentLayout();
                break;
            case msgShowLoading:
                showLoadingPage();
                break;
            case msgShowFailed:
                showFailedLayout();
                break;
            case msgRequestAuth:
                requestChapterAuth();
                break;
            case msgShowNoBuy:
                showNoBuyLayout();
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before the extras are applied to them in updateViews.
        setContentView(R.layout.check_original_content_layout);
        initView();
        readIntentExtras();
        updateViews();
        if(originalStatus == 1){
            //状态为1时才加载原文内容
            requestChapterContent();
        }
        //开启夜间遮罩
        setIsShowNightMask(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void showLoadingPage() {
        loadingFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

    }

    protected void showFailedLayout(){
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Shows a progress dialog for the given string resource through ProgressDialogHelper.
     */
    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
