/*
 * onCreateView tries three sources in order: a tracked view from Configuration.hookViewBuilder for
 * the bare tag name, then each framework package prefix, then the base class.
 */
package com.qq.reader.statistics.hook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.statistics.Configuration;

/** Layout inflater that builds tracked (Hook) views where it can, else the framework views. */
public class HookLayoutInflater extends LayoutInflater {
    /**
     * Order matters: the first package holding a class of that name wins.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    public HookLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Clones stay HookLayoutInflaters, which keeps the hook in inflaters made for other
        // contexts.
        return new HookLayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        // The parent is null because this overload of onCreateView has none to pass.
        View hooked = Configuration.hookViewBuilder.createView(null, name, getContext(), attrs);
        if (hooked != null) {
            return hooked;
        }
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        // The base class tries android.view. and throws ClassNotFoundException if that fails too.
        return super.onCreateView(name, attrs);
    }
}
