/*
 * FragmentActivity that sends view creation through the statistics hooks. It hands out a
 * HookLayoutInflater wrapped around the system inflater. Its factory callback first asks
 * Configuration.hookViewBuilder to build each tag and falls back to normal creation when that
 * returns null.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.statistics.Configuration;
import com.qq.reader.statistics.hook.HookLayoutInflater;

public class HookFragmentActivity extends FragmentActivity {

    /**
     * Created on the first request and reused after that, so every caller in this activity gets
     * the same wrapper.
     */
    private HookLayoutInflater layoutInflater;

    @Override
    public Object getSystemService(@NonNull String name) {
        // Matches the value of Context.LAYOUT_INFLATER_SERVICE; requests for any other service
        // pass through unchanged.
        if ("layout_inflater".equals(name)) {
            if(layoutInflater == null) {
                layoutInflater = new HookLayoutInflater((LayoutInflater) super.getSystemService(name), this);
            }
            return layoutInflater;
        }

        return super.getSystemService(name);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only delegates.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // HONEYCOMB is API 11, so this branch runs on API 12 and up. The builder gets a null
        // parent even though one is available here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            final View view = Configuration.hookViewBuilder.createView(null, name, context, attrs);
            if(view != null){
                return view;
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
