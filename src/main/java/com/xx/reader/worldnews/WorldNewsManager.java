/*
 * Shows world news entries as popups over whichever activity is resumed, and hands stored news for
 * a book to callers. The data model built in init does the polling and storage, and it asks the
 * dispatcher defined in init whether an entry may be shown now. Activities registered through
 * registerLifecycle drive dispatch through one shared observer, which records the resumed owner
 * and starts or stops dispatch. Dispatched entries are posted to the main thread and drawn as a
 * top-anchored popup, with an optional background view added to the activity's content view. State
 * is static and shared: init must run before start, loadWorldNews, setTag or any display does
 * anything.
 */
package com.xx.reader.worldnews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.qq.reader.statistics.hook.view.HookPopupWindow;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 全网消息管理类
 */
public class WorldNewsManager {
    /**
     * Fallback that the dispatcher returns whenever displayStrategy is null.
     */
    private static final DisplayStrategy defaultStrategy = new DefaultDisplayStrategy();
    private static DisplayStrategy displayStrategy = defaultStrategy;
    /**
     * Handler on the main looper; every popup and every loadWorldNews callback goes through it.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards currentOwner between the lifecycle callbacks and the dispatcher's isDispatching
     * check.
     */
    private static final Object lock = new Object();
    private static boolean initialized = false;
    private static YoungerModeListener youngerModeListener;
    // 全网消息的基础数据模型
    @SuppressWarnings("rawtypes")
    private static WorldNewsDataModel dataModel;
    // 全网消息当前的context
    private static LifecycleOwner currentOwner;
    /**
     * Ids passed to displayFakeNews; displayWorldNews skips any dispatched entry whose id is in
     * here, so an entry already shown as a fake is not shown twice.
     */
    private static Set<String> fakeNewsIds = new HashSet<>();
    @SuppressWarnings("rawtypes")
    private static IAnimViewFactory animViewFactory;
    /** The popup of the world news on screen, null when none shows. */
    private static PopupWindow showingPopup;

    /** True while a world news popup is on screen. */
    public static boolean isShowing() {
        // The popup can be dismissed without the field being cleared yet, so the live isShowing
        // check is needed as well as the null check.
        return showingPopup != null && showingPopup.isShowing();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends BaseWorldNewsEntity> void init(
            CloudService<CloudDataCompose<T>> cloudService,
            IWorldNewsDao<T> worldNewsDao,
            IAnimViewFactory<T> animViewFactory) {

        // A second call returns at once and keeps the first data model, factory and dispatcher.
        if (initialized) {
            return;
        }
        WorldNewsDataModel<T> dataModel = new WorldNewsDataModel<>(cloudService, worldNewsDao);
        WorldNewsManager.dataModel = dataModel;
        WorldNewsManager.animViewFactory = animViewFactory;

        dataModel.setDispatcher(new IWorldNewsDispatcher<T>() {
            @Override
            public boolean isDispatching() {
                // Dispatch is allowed only when the recorded owner is an Activity that has window
                // focus and is at least RESUMED; a null owner after onPause gives false.
                synchronized (lock) {
                    return currentOwner instanceof Activity
                            && ((Activity) currentOwner).hasWindowFocus()
                            && currentOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                }
            }

            @Override
            public void dispatch(final T entity) {
                // Dispatch may be called off the main thread; the owner is checked again when the
                // post runs, because the activity may have paused or finished in between.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentOwner instanceof Activity && !((Activity) currentOwner).isFinishing()) {
                            displayWorldNews((Activity) currentOwner, entity);
                        } else {
                            Logger.warn("WorldNewsManager", "dispatch failed.");
                        }
                    }
                });
            }

            @Override
            public DisplayStrategy getDisplayStrategy() {
                if (displayStrategy == null) {
                    return defaultStrategy;
                }
                return displayStrategy;
            }
        });
        initialized = true;
    }

    /**
     * A context that is not a LifecycleOwner is ignored, so it never receives news.
     */
    public static void registerLifecycle(Context context) {
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * Installs the logger and enables logging in the same step.
     */
    public static void initLogger(ILog logger) {
        Logger.setLogger(logger);
        Logger.setEnabled(true);
    }

    public static void setYoungerModeListener(YoungerModeListener listener) {
        youngerModeListener = listener;
    }

    /**
     * One static observer is shared by every registered owner.
     */
    private static final LifecycleObserver lifecycleObserver = new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause(LifecycleOwner owner) {
            Logger.debug("WorldNewsManager", "onPause invoked." + owner);
            if (dataModel == null) {
                Logger.warn("WorldNewsManager", "onPause stopDispatch failed." + owner);
                return;
            }
            synchronized (lock) {
                // Clearing the owner under the lock makes isDispatching return false before
                // dispatch is stopped.
                currentOwner = null;
            }
            dataModel.stopDispatch();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume(LifecycleOwner owner) {
            Logger.debug("WorldNewsManager", "onResume invoked." + owner);
            if (dataModel == null) {
                Logger.warn("WorldNewsManager", "onPause startDispatch failed." + owner);
                return;
            }
            synchronized (lock) {
                // The owner is recorded even in younger mode, but dispatch is then not started.
                currentOwner = owner;
            }
            if (youngerModeListener != null && youngerModeListener.isYoungerMode()) {
                Logger.info("WorldNewsManager", "younger mode cannot dispatch.");
                return;
            }
            dataModel.startDispatch();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy(LifecycleOwner owner) {
            Logger.debug("WorldNewsManager", "onDestroy invoked." + owner);
            // Drops this shared observer from the destroyed owner's lifecycle so it gets no more
            // events from it.
            owner.getLifecycle().removeObserver(this);
        }
    };

    /**
     * Before init, this only logs an error and polling never starts.
     */
    public static void start() {
        if (dataModel == null) {
            Logger.error("WorldNewsManager", "start failed. core component is null.");
            return;
        }
        dataModel.startPolling();
    }

    /**
     * The book's stored world news (last 48 hours), read on the data model's thread and handed to
     * callback on the main thread. Before init it only logs an error.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadWorldNews(String cbid, CommonCallback callback) {
        if (dataModel == null) {
            Logger.error("WorldNewsManager", "loadWorldNews failed. core component is null.");
            return;
        }
        // The delegate is set before the request is made, so the posted run always has it.
        MainThreadCallback mainThreadCallback = new MainThreadCallback();
        mainThreadCallback.delegate = callback;
        dataModel.getValidWorldNewsByBook(cbid, mainThreadCallback);
    }

    /**
     * Passes the tag to the data model's postPoll; before init this does nothing.
     */
    public static void setTag(String tag) {
        if (dataModel != null) {
            dataModel.postPoll(tag);
        }
    }

    public static <T extends BaseWorldNewsEntity> void displayFakeNews(final Activity activity, final T entity) {
        if (activity == null || entity == null) {
            Logger.warn("WorldNewsManager", "displayFakeNews failed.");
            return;
        }
        // The id is recorded before the post, so a real dispatch of the same entry that arrives
        // meanwhile is already filtered.
        fakeNewsIds.add(entity.getId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    Logger.warn("WorldNewsManager", "displayFakeNews failed, context isFinishing.");
                    return;
                }
                // Calls displayRealWorldNews directly, because going through displayWorldNews
                // would drop this entry on the id just recorded.
                displayRealWorldNews(activity, entity);
            }
        });
    }

    private static <T extends BaseWorldNewsEntity> void displayWorldNews(Activity activity, T entity) {
        if (entity == null || fakeNewsIds.contains(entity.getId())) {
            Logger.warn("WorldNewsManager", "displayWorldNews failed. this is a fake news.");
            return;
        }
        displayRealWorldNews(activity, entity);
    }

    private static <T extends BaseWorldNewsEntity> void displayRealWorldNews(Activity activity, T entity) {
        // The entity's create time is read as epoch milliseconds for the log line.
        if (activity == null || animViewFactory == null || dataModel == null || activity.isFinishing()) {
            Logger.warn("WorldNewsManager", "displayRealWorldNews failed.");
            return;
        } else {
            Logger.info("WorldNewsManager",
                    "displayWorldNews world news will display create time = " + new Date(entity.getCreateTime()).toString());
        }
        final NewsConfig config = dataModel.getConfig();
        if (config == null) {
            Logger.warn("WorldNewsManager", "displayRealWorldNews failed. config == null");
            return;
        }
        // Each entity type needs its own entry in the config, or nothing is shown.
        NewsConfig.TypeConfig typeConfig = config.getTypeConfig(entity.getType());
        if (typeConfig == null) {
            Logger.warn("WorldNewsManager", "displayRealWorldNews failed. typeConfig == null");
            return;
        }
        @SuppressWarnings("ConstantConditions")
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        AbsWorldNewsAnimView animView = animViewFactory.createAnimView(activity, entity, typeConfig);
        if (animView == null) {
            Logger.warn("WorldNewsManager", "displayRealWorldNews failed. AnimView==null");
            return;
        }
        // Full width and wrap-content height, anchored at the top of the content view.
        final PopupWindow popupWindow = new HookPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // May return null when no background url is set; the popup is still shown without it.
        final View pagView = setupPagView(contentView, typeConfig);
        animView.setOnCloseListener(new AbsWorldNewsAnimView.OnCloseListener() {
            @Override
            public void onClose() {
                // The background view lives in the activity's view tree, not in the popup, so it
                // has to be removed on its own before the popup is dismissed.
                contentView.removeView(pagView);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(animView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field only if no newer popup has replaced it; otherwise dismissing an
                // older popup would make isShowing report false while the newer one is on screen.
                if (showingPopup == popupWindow) {
                    showingPopup = null;
                }
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        // Set after showAtLocation, so isShowing sees the popup only once it is on screen.
        showingPopup = popupWindow;
    }

    private static View setupPagView(ViewGroup contentView, NewsConfig.TypeConfig typeConfig) {
        if (dataModel == null || dataModel.getConfig() == null) {
            Logger.warn("WorldNewsManager", "setupPagView failed.");
            return null;
        }
        if (typeConfig == null) {
            Logger.warn("WorldNewsManager", "setupPagView failed.typeConfig is null.");
            return null;
        }
        String effect = typeConfig.getDynamicBackgroundUrl();
        // animViewFactory is non-null here because the only caller checks it first.
        View viewInTree = animViewFactory.createView(contentView.getContext(), effect);
        if (viewInTree != null) {
            contentView.addView(viewInTree);
        }
        return viewInTree;
    }
}
