/*
 * Launches an Intent for a result through a fragment with no UI, kept under a fixed tag, and later
 * removes that fragment. The result therefore comes back to that fragment instead of the
 * activity's own handler.
 */
package com.qq.reader.common.imagepicker.system;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class FragmentHelper {
    private static String pluginFragmentTag = "image_plugin_fragment";
    /**
     * An existing tagged fragment is reused. commitNow attaches a new one synchronously so parse
     * can start the activity at once. Exceptions are printed and not rethrown, and the task then
     * gets no result.
     */
    public static void startForResult(Intent intent, int code, FragmentActivity activity, ITask task){
        try{
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment pluginFragment = fragmentManager.findFragmentByTag(pluginFragmentTag);
            if (!(pluginFragment instanceof PluginFragment)) {
                pluginFragment = new PluginFragment();
                fragmentManager.beginTransaction().add(pluginFragment, pluginFragmentTag).commitNow();
            }
            ((PluginFragment) pluginFragment).parse(intent,code,task);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removePluginFragment(FragmentActivity activity){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment pluginFragment = fragmentManager.findFragmentByTag(pluginFragmentTag);
        if (pluginFragment instanceof  PluginFragment){
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state.
            fragmentManager.beginTransaction().remove(pluginFragment).commitAllowingStateLoss();
        }
    }
}
