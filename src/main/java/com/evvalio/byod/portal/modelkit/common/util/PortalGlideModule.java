package com.evvalio.byod.portal.modelkit.common.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp (in this package)
 * from it, the entry point the image cache cleanup uses.
 */
@GlideModule
public final class PortalGlideModule extends AppGlideModule {
}
