package com.xx.reader;

import com.bumptech.glide.module.LibraryGlideModule;

/**
 * The app's library module handed to YWImageComponent (libraryGlideModules). It adds no
 * registrations of its own to Glide's registry; Glide's defaults and YWGlideAppModule's stand.
 */
public class NoCacheGlideLibraryAppModule extends LibraryGlideModule {
}
