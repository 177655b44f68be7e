/*
 * Shows a full-screen, portrait pager of images whose URLs, start index and per-image location
 * arrays arrive as intent extras, with a row of dots marking the current page. onCreate reads the
 * extras, builds one dot per image, and builds a pager adapter that creates every
 * PhotoBrowserFragment up front, switching each URL from its thumbnail name to its large name.
 * Page changes update currentIndex and the dots. A back press animates the image out through its
 * SmoothImageView only when the user is still on the image that was opened, and otherwise finishes
 * at once; onPause then suppresses the window transition.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.control.PhotoBrowserFragment;
import com.telvivia.eask.control.SmoothImageView;
import com.telvivia.eask.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 图片浏览器
 */
public class PhotoBrowserActivity extends BaseActivity {
    public HackyViewPager viewPager;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ArrayList<int[]> imageLocations = new ArrayList<int[]>();
    /**
     * currentIndex follows the visible page; initialIndex keeps the page the browser opened on,
     * which onBackPressed compares against.
     */
    public int currentIndex = 0;
    private int imageCount = 0;
    LinearLayout progressLayout;
    /**
     * Added to each image's second location value when the fragments are built.
     */
    public int statusBarHeight = 0;
    public boolean isLongClick = true;
    public int initialIndex = 0;
    Handler handler = new Handler();
    /**
     * Set on the first back press so that further presses during the exit animation do nothing.
     */
    boolean isExiting = false;
    PhotoPagerAdapter adapter;

    /**
     * Looks up the platform's status bar dimension by name and returns 0 when that resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isExiting = false;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isLongClick=intent.getBooleanExtra("isLongClick",true);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏顶部标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //限制横屏/竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window flags, the no-title feature and the orientation are all set before
        // setContentView; requestWindowFeature in particular must come before any content is
        // added.
        setContentView(R.layout.activity_photo_browser);

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);

        intent = getIntent();
        // Without this extra, the browser starts at index 0.
        if (intent.hasExtra("EXTRA_IMAGE_INDEX")) {
            currentIndex = intent.getIntExtra("EXTRA_IMAGE_INDEX", 0);
            initialIndex = currentIndex;
        }
        if (intent.hasExtra("EXTRA_IMAGE_URLS")) {
            imageUrls = (ArrayList<String>) intent.getSerializableExtra("EXTRA_IMAGE_URLS");
            // A missing or null URL list leaves an empty list, so the count, the dots and the
            // pages are all zero.
            if (imageUrls == null)
                imageUrls = new ArrayList<String>();
        }
        statusBarHeight = getStatusBarHeight();
        if (intent.hasExtra("EXTRA_IMAGE_LOCATIONS")) {
            imageLocations = (ArrayList<int[]>) intent.getSerializableExtra("EXTRA_IMAGE_LOCATIONS");
        }


        imageCount = imageUrls.size();
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateIndicator(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // All dots share one LayoutParams object, 6dp square with a 3dp gap on the right; each dot
        // is tagged with its index.
        layoutParams.width = DensityUtil.dpToPx(this, 6.0F);
        layoutParams.height = DensityUtil.dpToPx(this, 6.0F);
        layoutParams.rightMargin = DensityUtil.dpToPx(this, 3.0F);
        for (int i = 0; i < imageUrls.size(); i++) {
            View view = new View(this);
            view.setLayoutParams(layoutParams);
            view.setTag(i);
            progressLayout.addView(view);
            LayoutInflater.from(this).inflate(R.layout.photo_browser_fragment, null, false);
        }
        // Keeps every page loaded: with 5 images the limit is 4, so no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(imageUrls.size() - 1);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The start page is set after the adapter, and its dot is painted directly instead of
        // waiting for a page-change event.
        viewPager.setCurrentItem(currentIndex);
        updateIndicator(currentIndex);
        // A single image, or none, needs no position dots.
        if (imageCount <= 1) {
            progressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Child i is the dot for page i, so the dot at the given index gets the current drawable and
     * every other dot gets the normal one.
     */
    private void updateIndicator(int currentIndex) {

        int childCount = progressLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View v = progressLayout.getChildAt(i);
            if (v != null) {
                if (currentIndex == i) {

                    v.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_current));

                } else {
                    v.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_normal));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageUrls.clear();
    }

    @Override
    public void onBackPressed() {
        if (!isExiting) {
            isExiting = true;
            // getItem returns the prebuilt fragment for the visible page, so this is the instance
            // whose image is on screen.
            PhotoBrowserFragment fragment = (PhotoBrowserFragment) adapter.getItem(
                    viewPager.getCurrentItem());
            if (fragment != null) {
                progressLayout.setVisibility(View.GONE);
                if (fragment.smoothImageView != null) {
                    // The zoom-out animation runs only when the user is still on the opened image
                    // and its view has transformInfo; in every other case the activity finishes
                    // immediately.
                    if (initialIndex == currentIndex) {
                        if (fragment.smoothImageView.transformInfo != null) {
                            fragment.smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
                                @Override
                                public void onTransformComplete(int status) {
                                    // The activity finishes only when the transform listener
                                    // reports status 2.
                                    if (status == 2) {
                                        finish();
                                    }
                                }
                            });
                            fragment.smoothImageView.transformOut();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }

                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the dots are hidden and the default exit transition is replaced by none,
        // which leaves the image animation as the only visible exit.
        if (isFinishing()) {
            progressLayout.setVisibility(View.GONE);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Creates every fragment in its constructor and serves them from a list, so getItem always
     * returns the same instance for a given position. For example, "a_thumb.jpg" becomes
     * "a_big.jpg", and the fragment at currentIndex is flagged as the one the browser opened on.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        List<PhotoBrowserFragment> items = new ArrayList<PhotoBrowserFragment>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            items.clear();
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                url = url.replace("_thumb", "_big");
                int location[] = imageLocations.get(i);
                // The y value passed is the location's second element plus statusBarHeight;
                // imageLocations needs an entry for every URL index.
                items.add(PhotoBrowserFragment.newInstance(PhotoBrowserActivity.this,url, location[0],location[1] + statusBarHeight, location[2], location[3], currentIndex == i, isLongClick));
            }
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

    }


}
