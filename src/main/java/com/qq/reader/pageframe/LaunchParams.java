/*
 * Carries the switches a page frame opens with and moves them through Bundles and Parcels. Builder
 * fills one instance. toPageFrameBundle copies the caller's extras to the top level and nests the
 * switches under KEY. parse reverses that, but first prefers a whole LaunchParams stored under
 * PAGE_FRAME_FRAGMENT_PARAMS. writeToParcel and CREATOR reuse those two methods, so the same rules
 * apply to a parcel round trip.
 */
package com.qq.reader.pageframe;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a page frame is opened: title, pull-to-refresh, load-more, login and immersive switches,
 * the ViewModel class and the caller's extras. Travels inside the fragment arguments.
 */
public class LaunchParams implements Parcelable {
    /**
     * Key of the nested bundle of switches, kept apart from the caller's extras that share the top
     * level.
     */
    private static final String KEY = "PAGE_FRAME_LAUNCH_PARAMS";

    private String title;
    /**
     * pullRefreshEnable, loadMoreEnable, showTitleBar and autoLoad start true. parse passes true
     * as their getBoolean default, so a nested bundle without those keys reads the same as a fresh
     * instance; change both places together.
     */
    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean needLogin;
    private boolean immerse;
    private boolean showTitleBar = true;
    private boolean showSearchBar;
    private boolean autoLoad = true;
    private boolean showBackButton;
    /**
     * Goes into bundles through putSerializable, which works because Class is Serializable.
     */
    private Class<?> viewModelClass;
    private Bundle extras;

    public String getTitle() {
        return title;
    }

    public boolean isPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isImmerse() {
        return immerse;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public boolean isShowSearchBar() {
        return showSearchBar;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public Class<?> getViewModelClass() {
        return viewModelClass;
    }

    public Bundle getExtras() {
        // With no extras this returns a new empty Bundle on each call, so writes to it are lost.
        // With extras it returns the held Bundle itself, so writes do reach it.
        return extras == null ? new Bundle() : extras;
    }

    /** The fragment arguments: the extras at the top level plus these switches. */
    public Bundle toPageFrameBundle() {
        // Shallow copy of the extras' entries to the top level, so pages reading plain arguments
        // still find them.
        Bundle bundle = new Bundle(getExtras());
        Bundle own = new Bundle();
        own.putString("title", title);
        own.putBoolean("pullRefreshEnable", pullRefreshEnable);
        own.putBoolean("loadMoreEnable", loadMoreEnable);
        own.putBoolean("needLogin", needLogin);
        own.putBoolean("immerse", immerse);
        own.putBoolean("showTitleBar", showTitleBar);
        own.putBoolean("showSearchBar", showSearchBar);
        own.putBoolean("autoLoad", autoLoad);
        own.putBoolean("showBackButton", showBackButton);
        own.putSerializable("viewModelClass", viewModelClass);
        // The extras go in a second time, nested, so parse gets back the extras bundle alone
        // rather than the merged top level. A null here stores null, and parse reads null back.
        own.putBundle("extras", extras);
        bundle.putBundle(KEY, own);
        return bundle;
    }

    /**
     * Reads the params from fragment arguments: the params that pages put under
     * PAGE_FRAME_FRAGMENT_PARAMS, else those of toPageFrameBundle; arguments without them give the defaults.
     */
    public static LaunchParams parse(Bundle bundle) {
        // A stored LaunchParams object wins over everything. instanceof is false for null and for
        // any other type, so those fall through.
        Object held = bundle == null ? null : bundle.get("PAGE_FRAME_FRAGMENT_PARAMS");
        if (held instanceof LaunchParams) {
            return (LaunchParams) held;
        }
        LaunchParams p = new LaunchParams();
        Bundle own = bundle == null ? null : bundle.getBundle(KEY);
        // Arguments not built by toPageFrameBundle, or null arguments, give every switch its
        // default and the whole bundle as the extras; getExtras turns a null bundle into an empty
        // one.
        if (own == null) {
            p.extras = bundle;
            return p;
        }
        p.title = own.getString("title");
        p.pullRefreshEnable = own.getBoolean("pullRefreshEnable", true);
        p.loadMoreEnable = own.getBoolean("loadMoreEnable", true);
        p.needLogin = own.getBoolean("needLogin");
        p.immerse = own.getBoolean("immerse");
        p.showTitleBar = own.getBoolean("showTitleBar", true);
        p.showSearchBar = own.getBoolean("showSearchBar");
        p.autoLoad = own.getBoolean("autoLoad", true);
        p.showBackButton = own.getBoolean("showBackButton");
        // Null when the key is missing, which leaves the frame with no ViewModel class.
        p.viewModelClass = (Class<?>) own.getSerializable("viewModelClass");
        p.extras = own.getBundle("extras");
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries the bundle from toPageFrameBundle, including the top-level copy of
        // the extras.
        dest.writeBundle(toPageFrameBundle());
    }

    public static final Creator<LaunchParams> CREATOR = new Creator<LaunchParams>() {
        @Override
        public LaunchParams createFromParcel(Parcel source) {
            // The bundle unpacks its values with this class's loader; parse then reads the nested
            // switches back into a new instance.
            return parse(source.readBundle(LaunchParams.class.getClassLoader()));
        }

        @Override
        public LaunchParams[] newArray(int size) {
            return new LaunchParams[size];
        }
    };

    public static class Builder {
        /**
         * build hands out this same instance, so setters called after build, or a second build,
         * change the one LaunchParams already given out.
         */
        private final LaunchParams p = new LaunchParams();

        public Builder setTitle(String title) {
            p.title = title;
            return this;
        }

        public Builder setPullRefreshEnable(boolean enable) {
            p.pullRefreshEnable = enable;
            return this;
        }

        public Builder setLoadMoreEnable(boolean enable) {
            p.loadMoreEnable = enable;
            return this;
        }

        public Builder setShowBackButton(boolean show) {
            p.showBackButton = show;
            return this;
        }

        public Builder setAutoLoad(boolean autoLoad) {
            p.autoLoad = autoLoad;
            return this;
        }

        public Builder setNeedLogin(boolean needLogin) {
            p.needLogin = needLogin;
            return this;
        }

        public Builder setImmerse(boolean immerse) {
            p.immerse = immerse;
            return this;
        }

        public Builder setShowTitleBar(boolean show) {
            p.showTitleBar = show;
            return this;
        }

        public Builder setShowSearchBar(boolean show) {
            p.showSearchBar = show;
            return this;
        }

        public Builder setViewModel(Class<?> viewModelClass) {
            p.viewModelClass = viewModelClass;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            p.extras = extras;
            return this;
        }

        public LaunchParams build() {
            return p;
        }
    }
}
