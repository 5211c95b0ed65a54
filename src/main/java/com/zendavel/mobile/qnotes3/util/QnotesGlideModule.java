/*
 * Registers the app's Glide module and turns off Glide's manifest-declared module scanning.
 */
package com.zendavel.mobile.qnotes3.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class QnotesGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled(){
        return false;
    }
}
