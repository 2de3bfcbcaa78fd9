/*
 * Serves a HookLayoutInflater as its layout inflater and, as the inflation factory, prefers the
 * tracked view Configuration.hookViewBuilder returns for a tag.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import android.app.Activity;

import com.qq.reader.statistics.Configuration;
import com.qq.reader.statistics.hook.HookLayoutInflater;

/** Activity whose layouts are inflated with tracked (Hook) views. */
public class HookActivity extends Activity {
    private HookLayoutInflater layoutInflater;

    @Override
    public Object getSystemService(@NonNull String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Built once on first request from the framework inflater and then reused, so every
            // caller gets the same instance.
            if (layoutInflater == null) {
                layoutInflater = new HookLayoutInflater((LayoutInflater) super.getSystemService(name), this);
            }
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = Configuration.hookViewBuilder.createView(parent, name, context, attrs);
        // A null from the builder falls back to the framework, so untracked tags still inflate.
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }
}
