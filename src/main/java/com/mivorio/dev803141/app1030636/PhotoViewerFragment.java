/*
 * Builds one viewer page from a bundle of arguments. newInstance packs the asset path, title,
 * caption and caption state into the arguments and hands over a cache. onCreate restores the
 * caption state and falls back to the shared BitmapCache when no cache was handed over.
 * onCreateView fills the views and asks the cache for the photo: a cache hit gives the photo at
 * once, and a miss starts a ThumbnailLoadTask that sets it later. setCaptionVisible may run before
 * the view exists; it then only records the state, and onCreateView applies it.
 */
package com.mivorio.dev803141.app1030636;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the viewer: a photo from the assets with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Bundle keys. CAPTION_VISIBLE is written both in the arguments and in the saved instance
     * state.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    /**
     * Set only by newInstance, so a fragment the system recreates from its arguments starts with
     * null here; onCreate covers that case.
     */
    private BitmapCache cache;
    /**
     * The current caption state, kept even while there is no view so that onCreateView and
     * onSaveInstanceState can use it.
     */
    private boolean captionVisible;
    /**
     * Null until onCreateView runs, which is why setCaptionVisible checks it before touching the
     * view.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionVisible, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated page keeps the caption state it had, not the one it was made with.
        captionVisible = (savedInstanceState != null ? savedInstanceState : getArguments())
                .getBoolean(CAPTION_VISIBLE);
        if (cache == null) {
            cache = BitmapCache.getInstance(requireContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
        captionView = page.findViewById(R.id.caption);
        captionView.setText(getArguments().getString(CAPTION));
        // Applies the recorded state without animation, so a freshly built page does not fade its
        // caption in.
        setCaptionVisible(captionVisible, false);

        ImageView photo = page.findViewById(R.id.photo);
        // Lets the hosting activity build a context menu when the photo is long-pressed.
        requireActivity().registerForContextMenu(photo);
        String path = getArguments().getString(ASSET_PATH);
        // The tag names the asset this view now wants. ThumbnailLoadTask sets its result only
        // while the tag still equals its path, so a view whose tag has changed keeps its image.
        photo.setTag(path);
        // On a hit the drawable comes back at once. On a miss this returns null after the task has
        // been started; the task caches the decoded photo and sets it on the view later.
        BitmapDrawable drawable = cache.loadDrawable(path, new ThumbnailLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        return page;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate of a recreated page restores the toggled state rather than the
        // value from the arguments.
        outState.putBoolean(CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the caption, fading it when animate is set.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        captionVisible = show;
        if (captionView == null) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = show ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            // Uses the platform's short animation time, so the fade follows the system setting
            // rather than a fixed number.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
        // INVISIBLE rather than GONE keeps the caption's space in the layout, so the title and
        // photo do not move when the caption is toggled.
        captionView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
