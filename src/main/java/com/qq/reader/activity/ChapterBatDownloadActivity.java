package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.batDownload.callback.BatDownloadCallback;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.module.batDownload.view.BatDownloadBuyView;
import com.qq.reader.module.batDownload.view.BuyViewConfig;
import com.xx.reader.R;

/**
 * The batch download of an online book's chapters, opened by the older reader screen with the
 * book's tag ("com.xx.reader.OnlineTag") and its id ("KEY_JUMP_PAGEDID"): it loads the book's
 * chapter data from the chapter the tag stands at and shows the batch download buy panel for it. The panel hides itself once the chapters are bought; the screen
 * then closes with result 1, which sends the reader back to the chapter it stood on.
 */
public class ChapterBatDownloadActivity extends ReaderBaseActivity {

    public static final int RESULT_BOUGHT = 1;

    private OnlineTag onlineTag;
    private BatDownloadBuyView buyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onlineTag = intent.getParcelableExtra("com.xx.reader.OnlineTag");
        String bookId = intent.getStringExtra("KEY_JUMP_PAGEDID");
        if (onlineTag == null && (bookId == null || bookId.length() == 0)) {
            finish();
            return;
        }
        setContentView(R.layout.read_page_bat_download);
        buyView = findViewById(R.id.batdownload_buyview);
        buyView.setVisibility(View.VISIBLE);
        if (onlineTag == null) {
            onlineTag = new OnlineTag(bookId, "", 0L);
        }
        // as the reading page's batch download: the book's chapter data, then the buy view
        final BatDownloadManager manager = new BatDownloadManager(this);
        manager.setCallback(new BatDownloadCallback() {
            @Override
            public void onShowBuyView() {
                runOnUiThread(() -> {
                    BuyViewConfig config = new BuyViewConfig(BuyViewConfig.TYPE_BATCH);
                    config.setActivity(ChapterBatDownloadActivity.this);
                    config.setDownloadManager(manager);
                    config.setEnabled(true);
                    config.setSource(0);
                    buyView.bindConfig(config);
                });
            }

            @Override
            public void onMessage(String message) {
                runOnUiThread(() -> manager.handleMessage(message));
            }
        });
        manager.setStartChapter(onlineTag.getCurChapterId());
        manager.init(onlineTag, null);
        buyView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // the panel hides itself when the purchase went through
            if (buyView.getVisibility() != View.VISIBLE && !isFinishing()) {
                setResult(RESULT_BOUGHT);
                finish();
            }
        });
    }
}
