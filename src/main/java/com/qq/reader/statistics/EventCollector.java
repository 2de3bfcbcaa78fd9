/*
 * Singleton that gathers activity, fragment and view events and hands each one, with an
 * ExposureEventType, to a single StatEventHandler. register hooks the application: a
 * LayoutInflater factory builds views through the shared HookViewBuilder, and lifecycle callbacks
 * send activity create, resume, pause and destroy events. While an activity is resumed, scroll and
 * global layout listeners on its content view send throttled PAGE_LAYOUT events, and pause removes
 * them. View attach, detach and visibility calls, fragment calls and clicks arrive from other
 * classes in the package and go to the same handler.
 */
package com.qq.reader.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.annotation.RequiresApi;

import com.qq.reader.statistics.analyze.StatEventHandler;
import com.qq.reader.statistics.analyze.event.ExposureEventType;
import com.qq.reader.statistics.utils.LogUtil;
import com.qq.reader.statistics.utils.PathInfoCallback;

/**
 * Application.ActivityLifecycleCallbacks and registerActivityLifecycleCallbacks need API 14.
 */
@RequiresApi(api = 14)
class EventCollector implements Application.ActivityLifecycleCallbacks {
    private static final String tag = EventCollector.class.getSimpleName();
    /**
     * Created eagerly when the class loads. tag is declared above it, so tag is already set when
     * the constructor runs.
     */
    private static EventCollector instance = new EventCollector();
    private StatEventHandler eventHandler;
    /**
     * Shared by the scroll and layout listeners, so together they send at most one PAGE_LAYOUT per
     * interval. It starts at construction time, so events within the first interval after the
     * class loads are dropped.
     */
    private long lastEventTime =System.currentTimeMillis();
    private EventCollector(){


        eventHandler = new StatEventHandler();
    }

    public static EventCollector getInstance() {
        return instance;
    }
    /**
     * True if the view is clickable itself, or if its direct parent is an AdapterView with an item
     * click listener. An AdapterView parent without one, or any other parent, gives false.
     */
    private boolean isClickableView(View view){
       if(view.isClickable()){
            return true;
       }
       ViewParent parent = view.getParent();
       if(parent instanceof AdapterView){
            if(((AdapterView<?>) parent).getOnItemClickListener() != null){
                return true;
            }
           return false;

       }
       return false;
    }
    /**
     * The target and its path callback travel together as a two-element array under VIEW_CLICK.
     */
    void trackViewClick(View target,PathInfoCallback infoCallback){
        eventHandler.handleEvent(new Object[]{target,infoCallback},ExposureEventType.VIEW_CLICK);
    }
    /**
     * Installs the view factory, then registers the lifecycle callbacks. setFactory2 throws
     * IllegalStateException when the inflater already has a factory, and the catch keeps that from
     * skipping the registration below.
     */
    public void register(Application application) {
        try {
            LayoutInflater factory = LayoutInflater.from(application);
            // Both factory overloads go to the hook builder; the one without a parent passes null
            // for it.
            factory.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context,
                                         AttributeSet attrs) {
                    return Configuration.hookViewBuilder.createView(parent, name, context, attrs);
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return Configuration.hookViewBuilder.createView(null, name, context, attrs);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
         
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Attach state is recorded for every view before any filtering. A tracked view always gets
     * VIEW_ATTACH. An untracked one gets it only while StatisticsManager is enabled and
     * isClickableView holds, and it is marked tracked first, so its later attaches take the first
     * branch even when statistics are off.
     */
    void onViewAttached(View target) {
        TagBinder.setAttachState(target,true);
        if (TagBinder.isTracked(target)) {
            eventHandler.handleEvent(target, ExposureEventType.VIEW_ATTACH);
        }else if(StatisticsManager.getInstance().enabled){

            boolean clickableView = isClickableView(target);

            if(clickableView){
                TagBinder.markTracked(target);
                eventHandler.handleEvent(target, ExposureEventType.VIEW_ATTACH);

            }

        }

    }



    /**
     * Mirrors onViewAttached with VIEW_DETACH; a clickable view first seen at detach is marked
     * tracked here too.
     */
    public void onViewDetached(View target) {
        TagBinder.setAttachState(target,false);

        if (TagBinder.isTracked(target)) {
            eventHandler.handleEvent(target, ExposureEventType.VIEW_DETACH);
        }else if(StatisticsManager.getInstance().enabled){
            boolean clickableView = isClickableView(target);
            if(clickableView){
                TagBinder.markTracked(target);
                eventHandler.handleEvent(target, ExposureEventType.VIEW_DETACH);

            }

        }

    }

    public void onFragmentDestroy(Object target) {
        eventHandler.handleEvent(target, ExposureEventType.FRAG_DESTROY);

    }

    /**
     * FRAG_PAUSE is also what trackFragmentVisibility sends for a hidden fragment.
     */
    public void onFragmentPause(Object target) {
        eventHandler.handleEvent(target, ExposureEventType.FRAG_PAUSE);


    }

    public void onFragmentCreate(Object target) {
        eventHandler.handleEvent(target, ExposureEventType.FRAG_CREATE);
    }

    void onViewAttachedIfNeeded(View view) {
        if (TagBinder.needsAttachEvent(view)) {
            eventHandler.handleEvent(view, ExposureEventType.VIEW_ATTACH);
        }
    }

    /**
     * Untracked views are ignored here; unlike attach and detach, no clickable check marks them
     * tracked.
     */
    public void onViewVisibilityChanged(View target, boolean visible) {
        if (TagBinder.isTracked(target)) {
             
            eventHandler.handleEvent(target, visible ? ExposureEventType.VIEW_SHOW : ExposureEventType.VIEW_HIDE);

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        eventHandler.handleEvent(activity, ExposureEventType.ACT_CREATE);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        eventHandler.handleEvent(activity, ExposureEventType.ACT_DESTROY);

    }

    /**
     * Removes the listener instances that onActivityResumed added. ACT_PAUSE is sent only when the
     * content view exists. Any exception is printed, not thrown into the lifecycle.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        try {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
                viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
                viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener);
                eventHandler.handleEvent(activity, ExposureEventType.ACT_PAUSE);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A PAGE_LAYOUT goes out only when strictly more than LAYOUT_EVENT_INTERVAL ms have passed
     * since the last one from either listener, so a scroll exactly one interval later is dropped.
     */
    private  ViewTreeObserver.OnScrollChangedListener scrollChangedListener= new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            long now = System.currentTimeMillis();
            if(now - lastEventTime >Constants.LAYOUT_EVENT_INTERVAL){
                LogUtil.debug(tag,"onScrollChanged "+now + " "+lastEventTime+" "+(now - lastEventTime));
                lastEventTime = now;
                // The event target is the tag string, not the activity or a view.
                eventHandler.handleEvent(tag,ExposureEventType.PAGE_LAYOUT);
            }

        }
    };
    /**
     * Same throttle as the scroll listener, sharing lastEventTime, so a layout right after a
     * reported scroll is dropped too.
     */
    private  ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            long now = System.currentTimeMillis();
            if(now - lastEventTime >Constants.LAYOUT_EVENT_INTERVAL){
                LogUtil.debug(tag, "onGlobalLayout  " + now+ " "+lastEventTime+" "+(now - lastEventTime));
                lastEventTime = now;

                eventHandler.handleEvent(tag,ExposureEventType.PAGE_LAYOUT);
            }

        }
    };


    /**
     * The listeners are added before ACT_RESUME is sent, and with no content view neither happens.
     * onActivityPaused removes them again.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        try {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                ViewTreeObserver viewTreeObserver =  content.getViewTreeObserver();
                viewTreeObserver.addOnScrollChangedListener(scrollChangedListener);
                viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
                trackActivityResume(activity);
            }

        } catch (Exception ex) {
       ex.printStackTrace();
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity outState, Bundle bundle) {

    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Takes Object, so any target can be reported as ACT_RESUME.
     */
    void trackActivityResume(Object activity) {
        eventHandler.handleEvent(activity, ExposureEventType.ACT_RESUME);
    }



    /**
     * visible maps to FRAG_RESUME and hidden to FRAG_PAUSE.
     */
    public void trackFragmentVisibility(Object fragment, boolean visible) {
        eventHandler.handleEvent(fragment, visible?ExposureEventType.FRAG_RESUME:ExposureEventType.FRAG_PAUSE);
    }
    void trackFragmentResume(Object fragment){
        eventHandler.handleEvent(fragment, ExposureEventType.FRAG_RESUME);

    }
}
