/*
 * Forwards each Glide setup call to one YWGlideAppModule built in the constructor. Options,
 * component registrations and the manifest-parsing choice therefore all come from that module.
 * Only the set of excluded modules is answered here.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.ixlefen.component.imageloader.YWGlideAppModule;

import java.util.HashSet;
import java.util.Set;

/**
 * What Glide's annotation processor makes from the app's @GlideModule (YWGlideAppModule, which
 * excludes OkHttpLibraryGlideModule): Glide finds this class by name and runs the module through it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final YWGlideAppModule appGlideModule;

    /**
     * The context is not used; the module is created without it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new YWGlideAppModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // A new set is built on each call and holds only OkHttpLibraryGlideModule, so Glide leaves
        // that library module out when it assembles its modules.
        Set<Class<?>> excluded = new HashSet<Class<?>>();
        excluded.add(OkHttpLibraryGlideModule.class);
        return excluded;
    }
}
