/*
 * Declares a public map from a class to a list of weak references to activities; the private
 * constructor keeps other classes from creating instances.
 */
package com.qq.reader.activity.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 返回stack管理器
 */
public class ActivityBackStackManager {
    //存放界面信息
    public Map<Class, List<WeakReference<Activity>>> activityStacks = new HashMap<>();

    private ActivityBackStackManager() {
    }
}
