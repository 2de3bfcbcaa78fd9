/*
 * A PagerAdapter that gives each ViewPager page its own Fragment and finds that fragment again
 * through a tag built from the container id and the item id. instantiateItem, destroyItem and
 * setPrimaryItem record their add, attach, detach and lifecycle-cap operations in one shared
 * pending transaction, which is opened lazily. finishUpdate commits that transaction synchronously
 * and then clears it, so each startUpdate…finishUpdate round from the ViewPager forms one batch.
 * The behavior value decides how pages are told apart: with 1, off-screen pages are capped at
 * STARTED and the primary page at RESUMED; with any other value the user-visible hint does this
 * job. Subclasses supply getItem and getCount.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.qq.reader.component.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Implementation of {@link PagerAdapter} that
 * uses a {@link Fragment} to manage each page.
 * <p>
 * <p>When using this adapter the host ViewPager must have a
 * valid ID set.</p>
 * <p>
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
    @Retention(RetentionPolicy.SOURCE)
    private @interface Behavior {
    }


    /**
     * Batch shared by the page callbacks. It is null while nothing is pending, created by
     * whichever callback first needs it, and set back to null by finishUpdate.
     */
    protected FragmentTransaction curTransaction = null;

    /**
     * Page last made primary. It is compared by reference, so setPrimaryItem only acts when the
     * page changes, and destroyItem clears it when that page goes.
     */
    @Nullable
    protected Fragment currentPrimaryItem = null;
    /**
     * Only the value 1 switches to setMaxLifecycle capping; every other value uses
     * setUserVisibleHint.
     */
    protected final int behavior;
    protected final FragmentManager fragmentManager;
    /**
     * Set only for the duration of the commit in finishUpdate, so a finishUpdate reached from
     * inside that commit does not commit again.
     */
    protected boolean committing;

    public BaseFragmentPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        fragmentManager = fm;
        this.behavior = behavior;
    }

    @NonNull
    public abstract Fragment getItem(int i);

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Both the fragment tags and the add target are derived from the container id, so a
        // container without an id is rejected before any page is built.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @SuppressWarnings("ReferenceEquality")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Logger.v("BaseFragmentPagerAdapter", "Attaching item #" + itemId + ": f=" + fragment);
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            Logger.v("BaseFragmentPagerAdapter", "Adding item #" + itemId + ": f=" + fragment);
            curTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }

        // Any page other than the current primary starts hidden, with its menu off and either
        // capped at STARTED or its hint false; setPrimaryItem later raises the chosen page.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            if (behavior == 1) {
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }

        return fragment;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Logger.v("BaseFragmentPagerAdapter", "Detaching item #" + getItemId(position) + ": f=" + object
                + " v=" + fragment.getView());
        // Detaching rather than removing leaves the fragment in the manager under its tag, which
        // is what lets instantiateItem find it again by that tag.
        curTransaction.detach(fragment);
        // Forgetting the destroyed primary means the next setPrimaryItem call counts as a change,
        // even when it receives a recreated page.
        if (fragment.equals(currentPrimaryItem)) {
            currentPrimaryItem = null;
        }
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // The old primary is lowered before the new one is raised. With behavior 1, both caps go
        // into the same pending transaction and take effect together at finishUpdate.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                if (behavior == 1) {
                    if (curTransaction == null) {
                        curTransaction = fragmentManager.beginTransaction();
                    }
                    curTransaction.setMaxLifecycle(currentPrimaryItem, Lifecycle.State.STARTED);
                } else {
                    currentPrimaryItem.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (curTransaction == null) {
                    curTransaction = fragmentManager.beginTransaction();
                }
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Skip a transaction committed reentrantly while a commit is already running.
            if (!committing) {
                try {
                    committing = true;
                    // The commit runs synchronously and does not fail when state has already been
                    // saved. The finally block resets the flag even if the commit throws.
                    curTransaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            // The transaction is reset whether or not it was committed, so the next update opens a
            // fresh one.
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are the Fragments themselves, so a view belongs to a page exactly when it is that
        // fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // The adapter keeps no state of its own. Pages are found again through their tags in the
        // FragmentManager.
        return null;
    }


    /**
     * Return a unique identifier for the item at the given position.
     * <p>
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // Tags follow this id. If items can move, override it so that a tag stays with its item
        // instead of its position.
        return position;
    }

    @SuppressWarnings({"StringBuilderReplaceableByString", "WeakerAccess"})
    protected static String makeFragmentName(int viewId, long id) {
        // The same tag string is used for add and for findFragmentByTag, so both calls have to
        // build it from identical arguments.
        return "android:switcher:" + viewId + ":" + id;
    }
}
