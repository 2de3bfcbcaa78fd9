/*
 * LifecycleOwner whose registry is set to STARTED each time getLifecycle is called. Observers
 * added through it therefore see an active lifecycle.
 */
package com.xx.reader;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.jetbrains.annotations.NotNull;

public class ApplicationLifecycleOwner implements LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry;

    public ApplicationLifecycleOwner() {
        // The registry only leaves its initial state once getLifecycle is first called.
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @NonNull
    @NotNull
    @Override
    public Lifecycle getLifecycle() {
        // 每次获取时都保持为 STARTED 状态
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        return lifecycleRegistry;
    }
}
