/*
 * Floating panel that lists tracking events through a BuriedPointAdapter and moves its own window
 * when dragged. Its buttons call FloatActionController close, clear the list, and collapse or
 * expand it. Dragging updates the window through WindowManager with the params given to setParams,
 * so setParams has to be called and the view added to that window before the first drag. addEvent
 * and clearEvents change the adapter's list and refresh it.
 */
package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.monitor.debug.EventModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;

/**
 * 用于显示小和尚的布局
 */
public class FloatLayout extends HookFrameLayout {

    ListView logList;

    View closeButton;

    View clearButton;

    private TextView collapseButton;

    BuriedPointAdapter adapter;

    private long pressTime;

    private long releaseTime;

    private float downX;

    private float downY;

    private boolean isClick;

    private final WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private boolean moved = false;

    private Context context;

    /**
     * Only this constructor stores the context field; the two-argument one leaves it null.
     */
    public FloatLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public FloatLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for moving the panel's window in onTouchEvent.
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout,
                this);
        logList = (ListView) findViewById(R.id.buriedpoint_lv);
        logList.setDividerHeight(3);
        closeButton = findViewById(R.id.close_btn);
        clearButton = findViewById(R.id.clear_btn);
        collapseButton = (TextView) findViewById(R.id.collapse_btn);

        adapter = new BuriedPointAdapter(context);
        logList.setAdapter(adapter);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatActionController.getInstance().close(context);
                EventTrackAgent.onClick(v);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEvents();
                EventTrackAgent.onClick(v);
            }
        });

        // Auto-scroll to the newest row is on only while the list is idle, so incoming events
        // don't pull the list away from a user who is touching or flinging it.
        logList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        logList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //屏幕上没有接触点
                        logList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //用户伸开的手指在屏幕上
                        logList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        collapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list; the button shows 展开 (expand) while the list is hidden and 折叠
                // (collapse) while it is shown.
                if (logList.getVisibility() == View.VISIBLE) {
                    logList.setVisibility(View.GONE);
                    collapseButton.setText("展开");
                } else {
                    logList.setVisibility(View.VISIBLE);
                    collapseButton.setText("折叠");
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Raw coordinates are screen-based and set the window position; getX/getY are inside the
        // view and give the grab offset.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();
                // Both axes must move more than 3 px; a purely horizontal or vertical drag leaves
                // the window in place.
                if (Math.abs(downX - mx) > 3 && Math.abs(downY - my) > 3) {
                    // Keeps the grab point under the finger: grabbed at (20, 30) inside the view
                    // with the finger at raw (200, 400), the window goes to (180, 370).
                    layoutParams.x = (int) (x - downX);
                    layoutParams.y = (int) (y - downY);
                    windowManager.updateViewLayout(this, layoutParams);

                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseTime = System.currentTimeMillis();

                // A press of 100 ms or less counts as a click.
                if (releaseTime - pressTime > 100) {
                    isClick = false;
                } else {//点击时间较短
                    isClick = true;
                }
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams g) {
        layoutParams = g;
    }

    public void addEvent(EventModel event) {
        // Appends to the list the adapter shows, which may be the filter's result list.
        adapter.getEvents().add(event);
        adapter.notifyDataSetChanged();
    }

    public void clearEvents() {
        adapter.getEvents().clear();
        adapter.notifyDataSetChanged();
    }

}
