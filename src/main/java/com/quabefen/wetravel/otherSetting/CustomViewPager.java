package com.quabefen.wetravel.otherSetting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The add-place wizard's pager (fragment_place_additing). PlaceAdditingFragment gates the pages
 * itself in onPageSelected, so this is a plain ViewPager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
