/*
 * Shows the text of one book chapter, optionally with one highlighted span, or a fixed status
 * screen when the chapter cannot be shown. onCreate reads the book, chapter and offset extras,
 * then sets up the header and the status layout, and it starts loading only for status 1. Loading
 * runs as a chain of mHandler messages: loadOriginal picks a cached file or a download,
 * downloadContent posts a file path or a purchase or failure screen, and loadContent decrypts the
 * file, computes the highlight and posts the screen to show. The highlight fields are shared
 * state: the compute methods write them and loadContent reads and shifts them.
 */
package com.qq.reader.activity;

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

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.crypto.EasyEncrypt;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EmptyView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.reader.R;
import com.xx.reader.api.bean.BookAuthResult;
import com.xx.reader.api.bean.ChapterAuthResult;
import com.xx.reader.api.listener.DownloadCallback;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWStringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CheckOriginalContentActivity extends ReaderBaseActivity {
    private ScrollView contentScrollView;

    private RelativeLayout normalLayout;
    private RelativeLayout specialLayout;

    private View loadingLayout;
    private EmptyView loadFailedView;

    private TextView normalChapterNameView;
    private TextView normalContentView;

    private TextView specialChapterNameView;
    private TextView specialMessageView;
    private LinearLayout noPurchaseLayout;
    private LinearLayout specialMessageContainer;

    private ImageView backButton;
    private TextView titleView;

    /**
     * The status from the intent picks the screen: 1 loads the chapter, 0, -1 and -2 show the
     * chapter name with a fixed message, and -3 shows the purchase prompt.
     */
    private int status;
    private String bookName;
    private String chapterName;
    private String content;
    /**
     * startOffset and endOffset keep 0 when their extras are absent, unlike the id fields and
     * paragraphOffset, which start at -1.
     */
    private int startOffset;
    private int endOffset;
    private int paragraphOffset = -1;
    /**
     * These are char indices into the full decrypted content, set by computeCharHighlight or
     * computeParagraphHighlight; loadContent later makes them relative to the body after the title
     * line. A value of -1 means no highlight.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private long bookId = -1;
    private int chapterId = -1;
    /**
     * When positive, this replaces chapterId both for the cached file name and for the download
     * request.
     */
    private long chapterCcid = -1;

    /**
     * Handler message codes 1 to 6; each one is handled in handleMessageImp, and the loading flow
     * moves between them.
     */
    private final int MSG_LOAD_FILE = 1;
    private final int MSG_DOWNLOAD = MSG_LOAD_FILE + 1;
    private final int MSG_SHOW_LOADING = MSG_DOWNLOAD + 1;
    private final int MSG_SHOW_LOAD_FAILED = MSG_SHOW_LOADING + 1;
    private final int MSG_SHOW_CONTENT = MSG_SHOW_LOAD_FAILED + 1;
    private final int MSG_SHOW_NO_PURCHASE = MSG_SHOW_CONTENT + 1;

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Every loading step goes through this switch, so view changes run on mHandler's thread
        // even when the download callback posts them.
        switch (msg.what) {
            case MSG_LOAD_FILE:
                String filePath = (String) msg.obj;
                try {
                    loadContent(filePath);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_SHOW_LOAD_FAILED);
                }
                break;
            case MSG_DOWNLOAD:
                OnlineTag tag = (OnlineTag) msg.obj;
                downloadContent(tag);
                break;
            case MSG_SHOW_LOADING:
                showLoading();
                break;
            case MSG_SHOW_LOAD_FAILED:
                showLoadFailed();
                break;
            case MSG_SHOW_NO_PURCHASE:
                showNoPurchase();
                break;
            case MSG_SHOW_CONTENT:
                showNormalContent();
                break;
        }
        // After local handling, every message is still passed to the base class, and its result is
        // returned.
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_original_content_layout);
        bindViews();
        // The views must be bound before setupContent writes to them. The extras must be read
        // first because setupContent chooses the layout from status.
        readIntentExtras();
        setupContent();
        if (status == 1) {
            loadOriginal();
        }
        setIsShowNightMask(true);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent nothing is read and every field keeps its initial value. With an intent
        // but no extras, the activity finishes.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                finish();
                return;
            }
            if (extras.containsKey("original_content_status")) {
                status = extras.getInt("original_content_status");
                QRLogger.log(status);
            }
            if (extras.containsKey("original_content_book_name")) {
                bookName = extras.getString("original_content_book_name");
            }
            if (extras.containsKey("original_content_chapter_name")) {
                chapterName = extras.getString("original_content_chapter_name");
            }
            if (extras.containsKey("original_content_book_id")) {
                bookId = extras.getLong("original_content_book_id");
            }
            if (extras.containsKey("original_content_chapter_id")) {
                // The chapter id arrives as a long but is narrowed to int here.
                chapterId = (int) extras.getLong("original_content_chapter_id", -1);
            }
            if (extras.containsKey("original_content_start_offset")) {
                startOffset = extras.getInt("original_content_start_offset", -1);
            }
            if (extras.containsKey("original_content_end_offset")) {
                endOffset = extras.getInt("original_content_end_offset", -1);
            }
            if (extras.containsKey("original_content_paragraph_offset")) {
                paragraphOffset = extras.getInt("original_content_paragraph_offset");
            }
            if(extras.containsKey("original_content_chapter_ccid")){
                chapterCcid = extras.getLong("original_content_chapter_ccid",-1);
            }
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.profile_header_title);
        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);

        normalLayout = (RelativeLayout) findViewById(R.id.rl_original_content_normal);
        specialLayout = (RelativeLayout) findViewById(R.id.rl_original_content_special);

        normalChapterNameView = (TextView) findViewById(R.id.tv_original_content_normal_chapter_name);
        normalContentView = (TextView) findViewById(R.id.tv_original_content_normal_chapter_content);

        specialChapterNameView = (TextView) findViewById(R.id.tv_original_content_special_chapter_name);
        specialMessageContainer = (LinearLayout) findViewById(R.id.ll_original_content_special);
        specialMessageView = (TextView) findViewById(R.id.tv_original_content_special);
        noPurchaseLayout = (LinearLayout) findViewById(R.id.ll_original_content_nobuy_center);

        contentScrollView = (ScrollView) findViewById(R.id.sv_original_content_normal);

        loadingLayout = findViewById(R.id.loading_layout);
        loadFailedView = (EmptyView) findViewById(R.id.loading_failed_layout);
        // The failure view also works as a retry button that restarts the whole load.
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOriginal();
                EventTrackAgent.onClick(v);
            }
        });
    }

    private void setupContent() {
        titleView.setText(bookName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });

        // For status 1 the normal layout is left as inflated; loading later switches between the
        // loading, failure and content panes.
        if (status != 1) {
            normalLayout.setVisibility(View.GONE);
            specialLayout.setVisibility(View.VISIBLE);

            // Statuses 0, -1 and -2 differ only in the message text. Status -3 hides the chapter
            // name and message and shows the purchase prompt. Any other non-1 status shows the
            // special layout with its children as inflated.
            if (status == 0) {
                specialChapterNameView.setVisibility(View.VISIBLE);
                specialChapterNameView.setText(this.chapterName);
                specialMessageContainer.setVisibility(View.VISIBLE);
                specialMessageView.setText("本书暂不支持查看原文");
                noPurchaseLayout.setVisibility(View.GONE);
            } else if (status == -3) {
                specialChapterNameView.setVisibility(View.GONE);
                specialMessageContainer.setVisibility(View.GONE);
                noPurchaseLayout.setVisibility(View.VISIBLE);
            } else if (status == -1) {
                specialChapterNameView.setVisibility(View.VISIBLE);
                specialChapterNameView.setText(this.chapterName);
                specialMessageContainer.setVisibility(View.VISIBLE);
                specialMessageView.setText("内容已删除或不存在");
                noPurchaseLayout.setVisibility(View.GONE);
            } else if (status == -2) {
                specialChapterNameView.setVisibility(View.VISIBLE);
                specialChapterNameView.setText(this.chapterName);
                specialMessageContainer.setVisibility(View.VISIBLE);
                specialMessageView.setText("由于版权限制，本书暂不提供预览");
                noPurchaseLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadOriginal() {
        // Without a book id, or with neither chapter identifier, nothing is loaded and the current
        // screen stays.
        if (bookId == -1) {
            return;
        }
        if (chapterId == -1 && chapterCcid == -1) {
            return;
        }

        // The network is checked before the cache, so even a cached chapter shows the failure
        // screen while offline.
        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        if (!YWNetUtil.isNetworkAvailable(this)) {
            mHandler.sendEmptyMessage(MSG_SHOW_LOAD_FAILED);
            return;
        }

        // The tag is built from the book id alone; the chapter is set on it before the file name
        // is derived.
        OnlineTag tag = new OnlineTag(String.valueOf(bookId), "", 0L);
        tag.setChapterId(chapterId);
        String filePath = tag.getReadFileName(chapterId);
        // When a ccid is known, its file name replaces the chapterId-based one, matching the id
        // that downloadContent requests.
        if(chapterCcid > 0){
            tag.setCurCCID(chapterCcid);
            filePath = tag.getReadFileName(chapterCcid);
        }
        File file = new File(filePath);
        // A missing or empty file triggers a download; either way the next step is posted 500 ms
        // later.
        if (file.exists() && file.length() > 0) {
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_FILE;
            msg.obj = filePath;
            mHandler.sendMessageDelayed(msg, 500);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_DOWNLOAD;
            msg.obj = tag;
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void downloadContent(final OnlineTag tag) {
        if (tag == null) {
            return;
        }

        // The download is keyed by chapterCcid when known, else chapterId, and so is the file path read after success.
        final long downloadId = chapterCcid > 0 ? chapterCcid : chapterId;
        ContentServiceImpl.INSTANCE.downloadChapter(Long.valueOf(bookId), Long.valueOf(downloadId), false, new DownloadCallback() {
            @Override
            public void onSuccess(String bookId, List<Long> list, BookAuthResult bookAuthResult, List<ChapterAuthResult> chapterAuthResultList) {
                // Only a response with exactly one chapter result counts. A PASS code loads the
                // new file, any other code shows the purchase prompt, and zero or several results
                // show the failure screen.
                if (chapterAuthResultList != null && chapterAuthResultList.size() == 1) {
                    if (TextUtils.equals(chapterAuthResultList.get(0).getCode(), ChapterAuthResult.ChapterAuthCode.PASS.getValue())) {
                        // The path is built from the same id passed to downloadChapter, so it
                        // names the file that was just downloaded.
                        String filePath = tag.getReadFileName(downloadId);
                        Message msg = Message.obtain();
                        msg.what = MSG_LOAD_FILE;
                        msg.obj = filePath;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(MSG_SHOW_NO_PURCHASE);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_LOAD_FAILED);
                }
            }

            @Override
            public void onFailed(String bookId, List<Long> list, BookAuthResult bookAuthResult, int errorCode, String errorMsg) {
                // Any download error, whatever its code, shows the failure screen, which can be
                // tapped to retry.
                mHandler.sendEmptyMessage(MSG_SHOW_LOAD_FAILED);
            }
        });
    }

    /**
     * The chapter name stays visible here, unlike the status -3 setup, which hides it while
     * showing the same purchase prompt.
     */
    private void showNoPurchase(){
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        specialChapterNameView.setVisibility(View.VISIBLE);
        specialChapterNameView.setText(this.chapterName);
        specialMessageContainer.setVisibility(View.GONE);
        noPurchaseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This is posted only after loadContent has filled the title and body views.
     */
    private void showNormalContent() {
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the whole file into one buffer sized from file.length(), decrypts it with EasyEncrypt,
     * and decodes it with the platform default charset.
     */
    private void loadContent(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        DataInputStream input = null;
        try {
            File file = new File(filePath);
            byte[] buffer = new byte[(int) file.length()];

            input = new DataInputStream(new FileInputStream(file));
            input.readFully(buffer);
            buffer = EasyEncrypt.decrypt(buffer);
            this.content = new String(buffer);
            // A positive paragraph index takes precedence, so paragraph 0 falls back to the byte
            // offsets.
            if (paragraphOffset > 0) {
                computeParagraphHighlight();
            } else {
                computeCharHighlight();
            }

            // Only text containing a CRLF is displayed: the first line becomes the title and the
            // rest becomes the body.
            if (content != null && content.length() > 0 && content.contains("\r\n")) {
                String[] contentArray = content.split("\r\n");
                if (contentArray != null && contentArray.length > 0) {
                    String chapterTitle = contentArray[0];
                    normalChapterNameView.setText(chapterTitle);

                    // contentStart skips the title and its CRLF. For the title "Title" it is 7, so
                    // a highlight at 9..14 in the full text becomes 2..7 in the body.
                    int contentStart = content.indexOf("\r\n") + 2;
                    int contentEnd = content.length();
                    String chapterContent = content.substring(contentStart, contentEnd);

                    if (highlightStart != -1 && highlightEnd != -1) {
                        highlightStart = highlightStart - contentStart;
                        highlightEnd = highlightEnd - contentStart;
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        stringBuilder.append(chapterContent);
                        stringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#33FFAA00")), highlightStart, highlightEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        normalContentView.setText(stringBuilder);

                        // textLength is the length of the full content including the title, not
                        // the body length.
                        final int textLength = contentEnd;
                        // Scrolling waits 500 ms so the text view has been laid out and has a
                        // height. The target is the highlight's share of the text applied to that
                        // height; for example, a start of 100 in 1000 chars with a 5000 px view
                        // scrolls to 500.
                        normalContentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (textLength == 0) {
                                    return;
                                }
                                int scrollHeight = normalContentView.getHeight();
                                float percent = highlightStart / (float) textLength;
                                int scrollY = (int) (percent * scrollHeight);

                                contentScrollView.smoothScrollTo(0, scrollY);
                            }
                        }, 500);
                    } else {
                        normalContentView.setText(chapterContent);
                    }
                    mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                }
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_SHOW_LOAD_FAILED);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Walks the content char by char, adding each char's UTF-8 byte length to a running count.
     * When the count equals startOffset or endOffset, the current char index becomes the start or
     * end. For example, in "aéb" with offsets 1 and 3, 'a' adds 1 byte and 'é' adds 2, so the
     * start is index 1 and the end is index 2.
     */
    private void computeCharHighlight() {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // start/end offsets count UTF-8 bytes; map them to char indices
        if (startOffset != -1 && endOffset != -1) {
            boolean find = false;
            int totalLength = 0;
            for (int i = 0; i < content.length(); i++) {
                if (totalLength == startOffset) {
                    highlightStart = i;
                    find = true;
                }
                // If the count passes startOffset without matching it, the offset falls inside a
                // multi-byte char and no start is set. Passing endOffset stops the walk and leaves
                // highlightEnd as it was.
                if (totalLength > startOffset && !find) {
                    return;
                }

                if (totalLength == endOffset) {
                    highlightEnd = i;
                }
                if (totalLength > endOffset) {
                    return;
                }
                totalLength += YWStringUtils.toBytes(content.substring(i, i + 1), "utf-8").length;
            }
        }
    }

    /**
     * Finds the char range of paragraph number paragraphOffset in CRLF-separated content, without
     * its leading whitespace.
     */
    private void computeParagraphHighlight() {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        final String str = content;
        if (paragraphOffset < 0) {
            return;
        }

        if (str.length() > 0 && str.contains("\r\n")) {
            String[] contentArray = str.split("\r\n");
            if (contentArray != null && contentArray.length > 0) {
                // An index past the last paragraph leaves the highlight unset.
                if (paragraphOffset > contentArray.length - 1) {
                    return;
                }

                int index = 0;
                int totalLength = 0;
                // Each earlier paragraph adds its length plus 2 for its CRLF. For "Title\r\n
                // para1\r\npara2" with index 1, the total is 7.
                while (index < paragraphOffset) {
                    totalLength += contentArray[index].length() + 2;
                    index++;
                }
                int lengthTmp = contentArray[paragraphOffset].length();
                int spanStart = totalLength;
                int length = lengthTmp;
                // Leading whitespace moves the start right and shrinks the length by the same
                // amount, so the end stays at the paragraph's end. In the example the two spaces
                // give a start of 9, a length of 5 and an end of 14.
                while (totalLength < str.length() && Character.isWhitespace(str.charAt(totalLength))) {
                    spanStart += 1;
                    length -= 1;
                    totalLength++;
                }
                highlightStart = spanStart;
                highlightEnd = spanStart + length;
            }
        }
    }

    /**
     * Each show method makes one pane visible and hides the others, so at most one of loading,
     * failure, content or special is shown at a time.
     */
    protected void showLoading() {
        loadFailedView.setVisibility(View.GONE);
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoadFailed() {
        normalLayout.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
