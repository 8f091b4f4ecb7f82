package com.selnera.ejemplo.Fragments;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp in this package from this class, with
 * Glide's default settings.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
