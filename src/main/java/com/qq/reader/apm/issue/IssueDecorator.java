/*
 * Keeps one app-wide overlay window that shows issue info, built on the main thread by a posted
 * creator when it is requested from another thread. Matrix foreground changes become show and
 * hide, which add or remove the overlay on the main thread and track that in the attached flag. A
 * touch listener drags the overlay with damped moves, snaps it to the nearer side edge on release,
 * and treats a near-still release as a click. getExecutor hands out an executor that runs work on
 * Matrix's default handler thread.
 */
package com.qq.reader.apm.issue;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.tencent.matrix.AppActiveMatrixDelegate;
import com.tencent.matrix.listeners.IAppForeground;
import com.tencent.matrix.trace.listeners.IDoFrameListener;
import com.tencent.matrix.util.MatrixHandlerThread;
import com.tencent.matrix.util.MatrixLog;

import java.util.concurrent.Executor;

public class IssueDecorator extends IDoFrameListener implements IAppForeground {

    /**
     * Assigned by IssueDecoratorCreator; getInstance checks it while holding lock.
     */
    static IssueDecorator instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards creation and is the monitor a waiting caller sleeps on until the creator calls
     * notifyAll.
     */
    static final Object lock = new Object();

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View.OnClickListener clickListener;

    private Handler workHandler;

    private IssueFloatView floatView;

    /**
     * True while the overlay is added to the window manager. It is read and written only in
     * main-thread code, so the overlay is never added twice and an absent view is never removed.
     */
    private boolean attached;

    private boolean enabled = true;

    private Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getWorkHandler().post(command);
        }
    };

    /**
     * Touches views, so the caller must be on the main thread, as IssueFloatViewRefresher is.
     */
    public void updateFloatView(int issueCount, String curTag) {
        floatView.setIssueInfo(issueCount, curTag);
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    private Handler getWorkHandler() {
        // Builds a new handler when there is none or its looper thread has died. If
        // getDefaultHandlerThread returns null, the previous value, possibly null, is kept.
        if (workHandler == null || !workHandler.getLooper().getThread().isAlive()) {
            if (MatrixHandlerThread.getDefaultHandlerThread() != null) {
                workHandler = new Handler(MatrixHandlerThread.getDefaultHandlerThread().getLooper());
            }
        }
        return workHandler;
    }

    /**
     * The one decorator. Its float view is a view, so it is built on the main thread; a caller on
     * another thread waits until it is there.
     */
    public static IssueDecorator getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                IssueDecoratorCreator build = new IssueDecoratorCreator();
                build.context = context.getApplicationContext();
                // On the main thread the creator runs inline; on any other thread it is posted and
                // this thread waits.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    build.run();
                } else {
                    mainHandler.post(build);
                    // The loop covers spurious wakeups; wait releases lock, so the creator can
                    // take it to call notifyAll.
                    while (instance == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops waiting, so null is returned
                            // if the creator has not run yet.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
            return instance;
        }
    }

    IssueDecorator(Context context, IssueFloatView floatView) {
        this.floatView = floatView;
        AppActiveMatrixDelegate.INSTANCE.addListener(this);
        initWindowParams(context);

        floatView.setOnTouchListener(new View.OnTouchListener() {

            // The touch point at ACTION_DOWN is relative to the view; the overlay's window
            // position is saved alongside it.
            float mTouchStartX = 0f;
            float mTouchStartY = 0f;
            int mViewStartX = 0;
            int mViewStartY = 0;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        mViewStartX = layoutParams.x;
                        mViewStartY = layoutParams.y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float touchNowX = event.getX();
                        float touchNowY = event.getY();

                        float moveX = touchNowX - mTouchStartX;
                        float moveY = touchNowY - mTouchStartY;

                        // Adds a third of the offset from the down point, and the compound
                        // assignment truncates to int: x 100 with moveX 10 becomes 103. Because
                        // getX is view-relative and the view moves, the offset shrinks as the
                        // overlay catches up with the finger.
                        layoutParams.x += moveX/3;
                        layoutParams.y += moveY/3;

                        if (view != null) {
                            windowManager.updateViewLayout(view, layoutParams);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // snap the view to the nearest horizontal screen edge
                        String xyTrans = "trans";
                        // With a 1080 px screen and a 200 px view, x 700 slides to 880 and x 400
                        // slides to 0.
                        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt(xyTrans,
                                layoutParams.x, layoutParams.x > displayMetrics.widthPixels/2 ? displayMetrics.widthPixels - floatView.getWidth() : 0));

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Stops once hidden, because the window manager can't update a
                                // view it no longer holds.
                                if (!attached)  {
                                    return;
                                }

                                int x = (Integer) animation.getAnimatedValue(xyTrans);
                                layoutParams.x = x;

                                windowManager.updateViewLayout(view, layoutParams);
                            }
                        });
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(180).start();

                        int newX = layoutParams.x;
                        int newY = layoutParams.y;

                        // Movement of at most 20 px on both axes since ACTION_DOWN counts as a
                        // tap: a start of (880, 600) and a release at (890, 612) fires
                        // clickListener.
                        if (Math.abs(newX - mViewStartX) <= 20 && Math.abs(newY - mViewStartY) <= 20) {
                            if (clickListener != null) {
                                clickListener.onClick(view);
                            }
                        }
                        break;
                }

                // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive here.
                return true;
            }
        });
    }

    private void initWindowParams(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        try {
            DisplayMetrics sizeMetrics = new DisplayMetrics();

            if (windowManager.getDefaultDisplay() != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                windowManager.getDefaultDisplay().getMetrics(sizeMetrics);
            }

            layoutParams = new WindowManager.LayoutParams();
            // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; earlier releases use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // The overlay takes no key focus, and touches outside it pass to the windows beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Makes x and y offsets from the top-left corner.
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            if (floatView != null) {
                // The overlay starts two view widths in from the right and one view height above
                // the upper third: a 1080x1920 screen with a 200x100 view gives x 680 and y 540.
                layoutParams.x = sizeMetrics.widthPixels - viewSize(floatView.getLayoutParams().width, true) * 2;
            }
            layoutParams.y = sizeMetrics.heightPixels / 3 - viewSize(floatView.getLayoutParams().height, false);

            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSPARENT;

        } catch (Exception e) {
        }
    }

    private int viewSize(int size, boolean horizontal) {
        // A non-negative size is an exact pixel value. MATCH_PARENT and WRAP_CONTENT are negative,
        // so the view is measured unconstrained instead, as happens for this WRAP_CONTENT view.
        if (size >= 0) {
            return size;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatView.measure(spec, spec);
        return horizontal ? floatView.getMeasuredWidth() : floatView.getMeasuredHeight();
    }

    public void show() {
        if (!enabled) {
            return;
        }

        // Posted so the window calls and the attached flag stay on the main thread, whichever
        // thread calls show.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!attached) {
                    attached = true;
                    windowManager.addView(floatView, layoutParams);
                }
            }
        });

    }

    public void hide() {
        if (!enabled) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    attached = false;
                    windowManager.removeView(floatView);
                }
            }
        });
    }

    @Override
    public void onForeground(final boolean isForeground) {
        MatrixLog.i("YAPM.IssueDecorator", "[onForeground] isForeground:%s", isForeground);
        if (!enabled) {
            return;
        }

        if (mainHandler != null) {
            // Both this post and the one inside show or hide run on the main looper, so the
            // overlay changes two turns later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isForeground) {
                        show();
                    } else {
                        hide();
                    }
                }
            });
        }
    }
}
