package com.mivorio.dev803141.app1030636;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The viewer's pager; activeView is the page view it remembers, cleared when a page settles.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Package-private with no accessor, so classes in this package set and clear it directly.
     */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
