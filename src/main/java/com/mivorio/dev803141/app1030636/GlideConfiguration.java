package com.mivorio.dev803141.app1030636;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

public class GlideConfiguration implements a {
    /**
     * Glide module hook: sets the builder's decode format.
     */
    @Override
    public final void a(GlideBuilder builder) {
        // decode images as 32-bit ARGB_8888
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
