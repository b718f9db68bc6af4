/*
 * Shows the home screen: an auto-scrolling banner pager above a grid of genres, both filled from
 * the HomeData object that must already be stored under "HomeData" in the sessionData map, plus a
 * footer ad space and a banner ad. Tapping a genre records an analytics event and pushes a
 * VideoListFragment for that genre onto the back stack inside the content_videos container. The
 * upload icon opens UploadActivity with the host activity's intent extras copied over. The
 * banner's auto scroll is started in onResume and stopped in onPause.
 */
package com.obdanix.UI.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.obdanix.UI.Adapters.AutoScrollViewPager;
import com.obdanix.UI.Adapters.BannerPagerAdapter;
import com.obdanix.UI.Adapters.GenreGridViewAdapter;
import com.obdanix.UI.UploadActivity;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.HomeData;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public final class HomeFragment extends Fragment {

    private ProgressBar mProgressBar;
    private GridViewWithHeaderAndFooter mGridView;
    private GenreGridViewAdapter mGridAdapter;
    /**
     * Genre list taken from HomeData; the click listener indexes into it, so taps at positions
     * beyond its size, such as the footer, are ignored.
     */
    private ArrayList<HomeData.GenresectionEntity> mGridData = null;
    private HomeData mhomescreendata;
    private AutoScrollViewPager viewPager;
    private BannerPagerAdapter mBannerAdapter;
    private VideoListFragment mVideosFragment;
    private ImageView mUploadView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent once the host activity exists, so one home screen view is recorded each time the
        // activity is created.
        AnalyticsHelper.getInstance().sendScreenView(AnalyticsHelper.homeScreenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.home_fragment, container, false);
        mUploadView = (ImageView) v.findViewById(R.id.upload_video);
        viewPager = (AutoScrollViewPager) v.findViewById(R.id.Autoscrollpager);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        // Banner height is five eighths of the screen width, so a 1080-pixel-wide screen gets a
        // 675-pixel-tall pager; integer division drops any fraction.
        int height = (screenWidth * 5) / 8;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, height);


        // The banner adapter and the genre grid both read this same HomeData entry, so it must be
        // in the session map before this view is created.
        mhomescreendata = (HomeData) sessionData.getInstance().dataMap.get("HomeData");
        viewPager.setLayoutParams(lp);
        mBannerAdapter = new BannerPagerAdapter(getActivity(), mhomescreendata);
        mBannerAdapter.infiniteScroll = true;
        viewPager.setAdapter(mBannerAdapter);
        mGridView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gridView);
        View footer = inflater.inflate(R.layout.adspacefooter, null);
        mGridView.addFooterView(footer);

        mGridData = (ArrayList<HomeData.GenresectionEntity>) ((HomeData) sessionData.getInstance().dataMap.get("HomeData")).getGenresection();

        mGridAdapter = new GenreGridViewAdapter(getActivity(), mGridData);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the ArrayList position of the gridItem at position
                if (position < mGridData.size()) {
                    // A fresh list fragment is built for every tap, so each tapped genre gets its
                    // own instance on the back stack.
                    mVideosFragment = VideoListFragment.newInstance();
                    Bundle b1 = new Bundle();
                    // VideoListFragment reads "genrename" to filter its request URL and to set the
                    // action bar title.
                    b1.putString("genrename", mGridData.get(position).getGENRE());
                    AnalyticsHelper analytics = AnalyticsHelper.getInstance();
                    String genre = mGridData.get(position).getGENRE();
                    // The browse event is sent only for a non-empty genre name, carrying a value
                    // of 1 per tap.
                    if (!TextUtils.isEmpty(genre)) {
                        analytics.tracker.send(AnalyticsHelper.addCustomDimension(new HitBuilders.EventBuilder()
                                .setCategory(AnalyticsHelper.browseCategory)
                                .setAction(AnalyticsHelper.browsedVerb + " Genre").setLabel(genre).setValue(1L))
                                .build());
                    }
                    Fragment fragment = mVideosFragment;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (fragment != null) {
                        try {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // The same slide pair serves both the enter/exit and the pop
                            // animations, so pressing Back slides the list back out to the right.
                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                    R.anim.slide_in_right, R.anim.slide_out_right);
                            fragment.setArguments(b1);
                            // add, not replace, keeps the home view underneath, and addToBackStack
                            // lets Back remove the list fragment again.
                            transaction.add(R.id.content_videos, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (Throwable e) {
                            // A commit can throw, for example after the activity has saved its
                            // state; any throwable is only logged and the tap then does nothing.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mGridView.setAdapter(mGridAdapter);
        mUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(getActivity(), UploadActivity.class);
                ActivityUtils.copyExtras(getActivity().getIntent(), i);
                startActivity(i);
            }
        });
        // A new banner ad request is made every time the view is created.
        final AdView mAdView = (AdView) v.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return v;
    }


    @Override
    public void onPause() {
        // Pause the auto slideshow when a user leaves the fragment

        viewPager.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Start auto slideshow when user returns to fragment

        viewPager.startAutoScroll();
        super.onResume();
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public HomeFragment() {
    }

    /**
     * Attaches an empty arguments bundle so getArguments is non-null.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
