package com.mivorio.dev803141.app1030636;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, halving it while it stays at least as wide as the view
 * (or the screen, for a view without a fixed width), keeps it in the cache and sets it on the
 * view only if the view's tag still names the asset.
 */
public class ThumbnailLoadTask extends AsyncTask<BitmapCache, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;
    private final Resources resources;
    private final AssetManager assets;
    private final int targetWidth;

    public ThumbnailLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
        resources = view.getResources();
        assets = view.getContext().getAssets();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A width of 0 or less (match_parent, wrap_content) falls back to the screen width.
        targetWidth = (params != null && params.width > 0)
                ? params.width : resources.getDisplayMetrics().widthPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(BitmapCache... cache) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the bounds: it fills outWidth and outHeight without decoding
            // pixels.
            decode(options);
            options.inSampleSize = 1;
            // A 640-wide asset for a 320 target gives inSampleSize 2 (320 px). A wide enough asset
            // never drops below the target.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A fresh stream is opened, as the first pass has consumed the previous one.
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Cached even when the view has moved on, so a later request for the path hits.
            cache[0].put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream input = assets.open(path);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // Runs on the main thread. The tag check drops results for a view that now shows another
        // path.
        if (drawable != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
