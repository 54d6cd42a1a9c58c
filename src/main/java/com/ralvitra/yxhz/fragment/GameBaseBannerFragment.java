/*
 * Gives subclasses an endlessly cycling ad banner. A Handler runnable, started in onStart and
 * removed in onStop, advances mViewPager one page every AUTO_SCROOL milliseconds unless the user
 * is dragging. PageChangeListenerImpl keeps that dragging flag. BannerAdapter reports BANNER_COUNT
 * virtual pages that cycle over the images, so the pager does not run out of pages while it keeps
 * advancing.
 */
package com.ralvitra.yxhz.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvitra.yxhz.entity.AdvertiseImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for fragments with an auto-scrolling banner. Subclasses that show one set mViewPager.
 */
public abstract class GameBaseBannerFragment extends DelayLoadFragment {
    private Handler mHandler;
    public static final long AUTO_SCROOL = 4000L;
    public static final int BANNER_COUNT = 100000;
    private boolean mIsDragging;
    private Runnable mRun;
    protected ViewPager mViewPager;

    public GameBaseBannerFragment() {
        super();
        // The Handler binds to the thread that constructs the fragment, and the runnable later
        // runs there.
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        autoScrollBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the repost loop; the next onStart builds a fresh runnable.
        mHandler.removeCallbacks(mRun);
    }

    /**
     * 自动滚动banner
     */
    private void autoScrollBanner() {
        mRun = new Runnable() {
            @Override
            public void run() {
                // Skips the step while dragging but still reposts, so advancing resumes once the
                // drag ends.
                if (!mIsDragging) {
                    if (mViewPager != null) {
                        int currentItem = mViewPager.getCurrentItem();
                        mViewPager.setCurrentItem(++currentItem);
                    }
                }
                mHandler.postDelayed(this, AUTO_SCROOL);
            }
        };
        mHandler.postDelayed(mRun, AUTO_SCROOL);
    }
    
    class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state other than dragging, including settling, clears the flag.
            if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                mIsDragging = true;
            } else {
                mIsDragging = false;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    class BannerAdapter extends FragmentPagerAdapter {
        /**
         * Filled from the list given to the constructor, so later changes to the caller's list do
         * not alter the page mapping.
         */
        List<AdvertiseImage> images = new ArrayList<AdvertiseImage>();
        Fragment[] fragments;

        public BannerAdapter(FragmentManager fm, List<AdvertiseImage> images) {
            super(fm);
            this.images.addAll(images);
            fragments = new Fragment[images.size()];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (images.size() != 0) {
                // A virtual position maps onto an image by modulo; with 3 images, position 50000
                // shows image 2.
                int index = position % images.size();
                fragments[index] = new ImageFragment(getActivity(),
                        images.get(index)); 
                fragment = fragments[index];
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // A fixed virtual count that does not depend on the number of images, which lets the
            // pager start in the middle and cycle.
            return BANNER_COUNT;
        }

    }
}
