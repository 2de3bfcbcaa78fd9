/*
 * Reads and writes identity strings for views, fragments and activities. Views keep an id and a
 * name in the tags spd_view_id and spd_view_name. Fragments keep them in their arguments Bundle
 * and activities in their launching Intent's extras, each under a key taken from a string
 * resource. The getters return null when nothing is found or on any exception, logging through
 * LogUtil. setViewId, setViewName and setPageIdentify return false for empty input or a caught
 * exception; bindViewIdentity and clearViewIdentity go through TagBinder instead.
 */
package com.qq.reader.statistics;

import com.xx.reader.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qq.reader.statistics.data.model.DefaultPageStat;
import com.qq.reader.statistics.utils.LogUtil;

public class UIElementIdentify {
    static String getElementId(@NonNull Object targetUiElement) {
        try {
            if (targetUiElement instanceof View) {
                // A tag of any type other than String throws ClassCastException here, which the
                // catch below turns into null.
                String viewId = (String) ((View) targetUiElement).getTag(R.string.spd_view_id);
                // A missing or empty view id falls through to the final return null, the same as
                // not found.
                if (!TextUtils.isEmpty(viewId)) {
                    return viewId;
                }
            } else if (targetUiElement instanceof Fragment) {
                Fragment fragment = (Fragment) targetUiElement;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    // Fragment.getResources throws when the fragment has no context, and the catch
                    // turns that into null. The key is the string value of spd_fragment_id, the
                    // same key setPageIdentify writes.
                    return args.getString(fragment.getResources().getString(R.string.spd_fragment_id),
                            null);
                } else {
                    LogUtil.debug("UIElementIdentify",
                            "Fragment " + targetUiElement + " mArguments is null");
                    return null;
                }
            } else if (targetUiElement instanceof Activity) {
                Activity activity = (Activity) targetUiElement;
                Intent intent = activity.getIntent();
                if (intent != null) {
                    // getStringExtra gives null when the intent has no such extra.
                    return intent
                            .getStringExtra(activity.getResources().getString(R.string.spd_activity_id));
                } else {
                    LogUtil.debug("UIElementIdentify",
                            "Activity " + targetUiElement + " mIntent is null");
                    return null;
                }
            } else {
                // Any other type is thrown on purpose so the shared catch logs the message and the
                // method returns null.
                throw new Exception("targetUiElement " + targetUiElement
                        + " is not a View or a Fragment or an Activity");
            }
        } catch (Exception e) {
            LogUtil.debug("UIElementIdentify", e.getMessage());
        }
        // Returns null if no ID is found
        return null;
    }

    /**
     * Mirrors getElementId using the name tag and name keys, with the same null results.
     */
    static String getElementName(@NonNull Object targetUiElement) {
        try {
            if (targetUiElement instanceof View) {
                String viewName = (String) ((View) targetUiElement).getTag(R.string.spd_view_name);
                if (!TextUtils.isEmpty(viewName)) {
                    return viewName;
                }
            } else if (targetUiElement instanceof Fragment) {
                Fragment fragment = (Fragment) targetUiElement;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    return args.getString(fragment.getResources().getString(R.string.spd_fragment_name),
                            null);
                } else {
                    LogUtil.debug("UIElementIdentify",
                            "Fragment " + targetUiElement + " mArguments is null");
                    return null;
                }
            } else if (targetUiElement instanceof Activity) {
                Activity activity = (Activity) targetUiElement;
                Intent intent = activity.getIntent();
                if (intent != null) {
                    return intent
                            .getStringExtra(activity.getResources().getString(R.string.spd_activity_name));
                } else {
                    LogUtil.debug("UIElementIdentify",
                            "Activity " + targetUiElement + " mIntent is null");
                    return null;
                }
            } else {
                throw new Exception("targetUiElement " + targetUiElement
                        + " is not a View or a Fragment or an Activity");
            }
        } catch (Exception e) {
            LogUtil.debug("UIElementIdentify", e.getMessage());
        }
        // Returns null if no name is found
        return null;
    }

    public static void bindViewIdentity(View view, String identity, String pageName) {
        TagBinder.setIdentity(view, identity);
        // Besides the identity, binds a DefaultPageStat built from pageName through
        // EventTrackAgent.bindStatistical.
        EventTrackAgent.bindStatistical(view, new DefaultPageStat(pageName));
    }

    public static void clearViewIdentity(View view) {
        // Clearing stores an empty identity rather than removing it.
        TagBinder.setIdentity(view, "");
    }

    public static boolean setViewId(@NonNull View view, @NonNull String idStr) {
        if (TextUtils.isEmpty(idStr)) {
            LogUtil.debug("UIElementIdentify", "idStr is empty");
            return false;
        }
        try {
            view.setTag(R.string.spd_view_id, idStr);
        } catch (Exception e) {
            LogUtil.debug("UIElementIdentify", e.getMessage());
            return false;
        }
        return true;
    }

    public static boolean setViewName(@NonNull View view, @NonNull String nameStr) {
        if (TextUtils.isEmpty(nameStr)) {
            LogUtil.debug("UIElementIdentify", "nameStr is empty");
            return false;
        }
        try {
            view.setTag(R.string.spd_view_name, nameStr);
        } catch (Exception e) {
            LogUtil.debug("UIElementIdentify", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same rules as setViewId for a fragment: the id is stored as the fragment argument under
     * spd_fragment_id, where getElementId reads it back.
     */
    public static boolean setPageIdentify(@NonNull Fragment fragment, @NonNull String idStr) {
        if (TextUtils.isEmpty(idStr)) {
            LogUtil.debug("UIElementIdentify", "idStr is empty");
            return false;
        }
        try {
            Bundle args = fragment.getArguments();
            // Missing arguments are created and attached first so the id has a Bundle to live in.
            // Fragment.setArguments throws once the fragment is added and its state saved, and the
            // catch then returns false.
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            // Uses the same resource-derived key that getElementId reads back.
            args.putString(fragment.getResources().getString(R.string.spd_fragment_id), idStr);
        } catch (Exception e) {
            LogUtil.debug("UIElementIdentify", e.getMessage());
            return false;
        }
        return true;
    }
}
