/*
 * Contract for a touch manager that feeds MotionEvents to an ordered chain of gesture
 * interceptors, resolves pages through an IPageGetter and exposes an intercepting flag.
 */
package com.ixlefen.reader.framework.controller.event;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public interface IReadPageTouchManager {

    void removeInterceptor(@NonNull IGestureInterceptor interceptor);

    void addInterceptor(@NonNull IGestureInterceptor interceptor);

    void addInterceptorWithPriority(@NonNull IGestureInterceptor gestureInterceptor, boolean preempt);

    void setPageGetter(@NonNull IPageGetter iPageGetter);

    boolean onTouchEvent(@NonNull MotionEvent event);

    void setIntercepting(boolean intercepting);
    boolean isIntercepting(@NonNull MotionEvent event);
}
