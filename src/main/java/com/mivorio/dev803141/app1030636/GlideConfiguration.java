/*
 * Glide module that sets only the decode format, asking Glide to prefer 32-bit ARGB_8888 bitmaps;
 * registerComponents adds nothing, so Glide's own loaders stay in use.
 */
package com.mivorio.dev803141.app1030636;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // decode images as 32-bit ARGB_8888
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
