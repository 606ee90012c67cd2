/*
 * Serves a fixed set of prebuilt views to a ViewPager, copied from the caller's list at
 * construction. Each page's view is also its key object, so pages are matched by identity. A view
 * is detached from any former parent before it is added.
 */
package com.drabenex.android.remoteClient.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EpgPagerAdapter extends PagerAdapter {

    private static final String   TAG          = "EpgPagerAdapter";
    private ArrayList<View> mPagerViews = new ArrayList<View>();


    public EpgPagerAdapter(ArrayList<View> pagerViews) {
        mPagerViews.addAll(pagerViews);
    }


    @Override
    public int getCount() {
        return mPagerViews.size();
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(mPagerViews.get(arg1));
    }


    @Override
    public Object instantiateItem(View arg0, int arg1) {
        try {
            // A view still attached elsewhere must be removed first, since a view can have only
            // one parent; any exception is logged and the view is returned anyway.
            if (mPagerViews.get(arg1).getParent() != null) {
                ((ViewGroup) mPagerViews.get(arg1).getParent())
                        .removeView(mPagerViews.get(arg1));
            }
            ((ViewPager) arg0).addView(mPagerViews.get(arg1), 0);
        } catch(Exception e) {
            Log.d(TAG, "EpgPagerAdapter.Exception");
        }
        return mPagerViews.get(arg1);
    }

}
