/*
 * Backs a ViewPager with one inflated page per layout resource id. Pages are added to the
 * container in instantiateItem and removed in destroyItem, and the page View itself is the key
 * object, which is why isViewFromObject compares by identity.
 */
package com.sellafen.catcher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager with one page per given layout.
 */
public class TutorialAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private int[] layouts;

    public TutorialAdapter(LayoutInflater inflater, int[] layouts) {
        this.inflater = inflater;
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager instead of a crash.
        return layouts != null ? layouts.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(layouts[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
