package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.readengine.kernel.BookCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The footer of the reader page: the chapter (or book) on the left, the progress, the time and the
 * battery on the right. It also counts how long the reader has been reading.
 */
public class PageFooter extends FrameLayout implements ReaderPageSwither.PageChangeListener {

    /** Footer type: progress in percent. */
    public static final int TYPE_PERCENT = BookCore.FOOTER_PERCENT;
    /** Footer type: progress in the chapter. */
    public static final int TYPE_CHAPTER = BookCore.FOOTER_CHAPTER;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private String footInfo = "";
    private String progress = "";
    private int batteryPercent = 100;
    private int type = TYPE_PERCENT;
    private BookCore bookCore;
    private Handler handler;
    private View header;
    private int screenWidth;
    private int screenHeight;
    private long readingTime;
    private long timingSince = -1;
    private AdvBannerView advBannerView;
    /** Told when counting the reading time starts (1000) and stops (1001): the read-time mission's timer follows it. */
    private final List<EventReceiver<Object>> receivers = new CopyOnWriteArrayList<>();

    /** Event of the receivers: counting the reading time started. */
    public static final int EVENT_TIMING_STARTED = 1000;
    /** Event of the receivers: counting the reading time stopped. */
    public static final int EVENT_TIMING_STOPPED = 1001;

    public PageFooter(Context context) {
        this(context, null);
    }

    public PageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.rgb(0x99, 0x99, 0x99));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Sets the footer up for the reader: the screen size, the kernel whose progress it shows, the
     * views around it and the screen's handler. Counting the reading time starts.
     */
    public void init(Context context, int screenWidth, int screenHeight, BookCore bookCore, View header,
                     View fixedBottomView, View missionView, Handler handler) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.bookCore = bookCore;
        this.header = header;
        this.handler = handler;
        resumeTime();
    }

    public void setType(int type) {
        this.type = type;
        onPageChanged(bookCore);
    }

    /** The text on the left (the chapter's name). */
    public void setmFootInfo(String footInfo) {
        this.footInfo = footInfo == null ? "" : footInfo;
        invalidate();
    }

    public String getmFootInfo() {
        return footInfo;
    }

    /** The ad banner of the footer: its notice shows in the middle while visible. */
    public void setAdvBannerView(AdvBannerView advBannerView) {
        this.advBannerView = advBannerView;
        invalidate();
    }

    /** Same as {@link #setAdvBannerView(AdvBannerView)}. */
    public void setAdvView(AdvBannerView advBannerView) {
        setAdvBannerView(advBannerView);
    }

    public AdvBannerView getAdvBannerView() {
        return advBannerView;
    }

    public void updateBattery(int level, int scale) {
        if (scale > 0) {
            batteryPercent = Math.max(0, Math.min(100, level * 100 / scale));
            invalidate();
        }
    }

    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /** The progress: the share read of what the kernel lays out (a text book whole, else the shown chapter). */
    @Override
    public void onPageChanged(BookCore core) {
        if (core != null && core.isReady()) {
            progress = String.format(Locale.ROOT, "%.1f%%", core.getReadPercent() * 100);
        }
        invalidate();
    }

    /** Starts (again) counting the reading time. */
    public void resumeTime() {
        if (timingSince < 0) {
            timingSince = SystemClock.elapsedRealtime();
            sendEvent(EVENT_TIMING_STARTED);
        }
    }

    /** Stops counting the reading time; what was counted is kept. */
    public void pauseTiming() {
        if (timingSince >= 0) {
            readingTime += SystemClock.elapsedRealtime() - timingSince;
            timingSince = -1;
            sendEvent(EVENT_TIMING_STOPPED);
        }
    }

    public boolean hasReceiver(EventReceiver<Object> receiver) {
        return receivers.contains(receiver);
    }

    public void addReceiver(EventReceiver<Object> receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    private void sendEvent(int event) {
        for (EventReceiver<Object> receiver : receivers) {
            receiver.onEvent(event, null);
        }
    }

    /** The time read since the count started, in ms. */
    public long getReadingTime() {
        return readingTime + getCurrentReadingTime();
    }

    /** The time read since the count was last resumed, in ms. */
    public long getCurrentReadingTime() {
        return timingSince < 0 ? 0 : SystemClock.elapsedRealtime() - timingSince;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(footInfo, getPaddingLeft() + 24, y, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        String right = progress + "  " + timeFormat.format(new Date()) + "  " + batteryPercent + "%";
        canvas.drawText(right, getWidth() - getPaddingRight() - 24, y, paint);
        if (advBannerView != null && advBannerView.isNoticeVisible() && advBannerView.getNoticeText() != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(advBannerView.getNoticeText(), getWidth() / 2f, y, paint);
        }
    }
}
