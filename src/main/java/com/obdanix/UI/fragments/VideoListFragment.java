/*
 * Shows a grid of videos for one genre, fetched as JSON from a remote endpoint ten rows per page
 * and appended page by page as the user scrolls near the end. onAttach recolours the host action
 * bar and takes its custom back, search and title views, which onCreateView and onDetach then use,
 * so the host must be an AppCompatActivity whose action bar has that custom view. Tapping a video
 * or the search icon shows an interstitial if one has loaded, and the ad's close callback finishes
 * the navigation; otherwise it navigates at once. Videos whose stream type is "fundooo" open
 * VideoDetailsActivity, others are played directly from their URL.
 */
package com.obdanix.UI.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obdanix.UI.Adapters.VideoGridAdapter;
import com.obdanix.UI.Application;
import com.obdanix.UI.SearchActivity;
import com.obdanix.UI.UploadActivity;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.VideoDetailsActivity;
import com.obdanix.UI.data.VideoContentData;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public final class VideoListFragment extends Fragment {

    private ProgressBar mProgressBar;

    private GridViewWithHeaderAndFooter mGridview;
    private VideoGridAdapter mVideoGridAdapter;

    /**
     * Rows shown in the grid; after each successful load it is the very list held by
     * mVideocontentdata, so clicks and the adapter see the same rows.
     */
    private ArrayList<VideoContentData.RowsEntity> mGridData = null;
    private String mgenreName = null;
    /**
     * Accumulated response: the first reply is kept whole and the rows of later pages are added to
     * it.
     */
    private VideoContentData mVideocontentdata;
    /**
     * pageno is the last page requested, starting at 1; totalpages stays 0 until the first
     * response arrives, which blocks scroll paging before then.
     */
    private int pageno = 1, totalpages = 0;
    /**
     * How many items from the end of the grid the next page is requested.
     */
    private int threshold = 10;
    /**
     * Set while a request is in flight so scroll events don't start a second one; cleared on both
     * success and failure.
     */
    private boolean isloading = false;
    AsyncHttpClient httpClient;
    Gson gson;
    String url;
    InterstitialAd interstitialAd;
    private ActionBar mActionBar;
    private ImageView mSearchView;
    private ImageView backImageView;
    private TextView mTitle;
    /**
     * Grid position of the last tapped video, read by the ad close callback to open that video
     * once the ad is dismissed.
     */
    private int currentPosition = 0;
    private int videosClicked = 0;
    /**
     * True while an interstitial shown for the search icon is open, so its close callback opens
     * SearchActivity instead of a video.
     */
    private boolean adReqfromsearch = false;
    private ImageView mUploadView;


    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VideoListFragment() {
        super();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_video_layout, container, false);
        // Needs an arguments bundle, which newInstance provides; a missing "genrename" leaves the
        // genre filter out of the request URL.
        mgenreName = getArguments().getString("genrename");

        mGridview = (GridViewWithHeaderAndFooter) view.findViewById(R.id.videosgridView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mUploadView = (ImageView) view.findViewById(R.id.upload_video);

        View footer = inflater.inflate(R.layout.adspacefooter, null);
        View adspace = footer.findViewById(R.id.adspace);
        adspace.setBackgroundColor(Color.parseColor("#f0f0f0"));
        mGridview.addFooterView(footer);
        // The ad unit id is set further down, before requestInterstitialAd makes the first load.
        interstitialAd = new InterstitialAd(getActivity());

        mGridData = new ArrayList<VideoContentData.RowsEntity>();
        mVideoGridAdapter = new VideoGridAdapter(getActivity(), mGridData);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Get the ArrayList position of the gridItem at position
                if (position < mGridData.size()) {
                    currentPosition = position;
                    // adShown is cleared just before the check, so the branch depends only on
                    // whether an ad has loaded; if none has, the video opens at once.
                    Application.adShown = false;
                    if (interstitialAd.isLoaded() && !Application.adShown) {
                        interstitialAd.show();
                        Application.adShown = true;
                    } else {
                        Application.adShown = false;
                        // Details path: the tapped row's URL, name, id and position go in the
                        // extras, and the whole row list is stored under "videosData" in
                        // sessionData.
                        if (mGridData.get(position).getSTREAM_TYPE().equalsIgnoreCase("fundooo")) {
                            Intent i = new Intent(getActivity(),
                                    VideoDetailsActivity.class);
                            Bundle b = new Bundle();
                            b.putString("url", mGridData.get(position).getPLAY_URL());
                            b.putString("programname", mGridData.get(position).getPROG_NAME());
                            b.putString("videoid", mGridData.get(position).getID());
                            b.putInt("position", position);
                            b.putInt("frombanner", 0);
                            sessionData.getInstance().dataMap.put("videosData", mGridData);
                            i.putExtras(b);
                            ActivityUtils.copyExtras(getActivity().getIntent(), i);
                            AnalyticsHelper.getInstance().sendBannerEvent(mGridData.get(position).getPROG_NAME(), mgenreName, false);
                            startActivity(i);
                        } else {
                            ActivityUtils.playVideoUrl(getActivity(), mGridData.get(position).getPLAY_URL());
                        }

                    }
                }
            }
        });

        mGridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(final AbsListView arg0, final int arg1) {

            }

            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Load the next page when nearing the end, unless a page is already being loaded
                if (!isloading && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - threshold)) && pageno < totalpages) {
                    isloading = true;
                    pageno++;
                    loadVideos();
                }
            }
        });


        mGridview.setAdapter(mVideoGridAdapter);
        mProgressBar.setVisibility(View.VISIBLE);

        // mTitle and backImageView come from onAttach and are set only when the host has an action
        // bar.
        mTitle.setText(mgenreName);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Loads page 1; the progress bar shown above stays visible until the request succeeds or
        // fails.
        loadVideos();
        AnalyticsHelper.getInstance().sendScreenView(AnalyticsHelper.videosScreenName);

        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Must be set before requestInterstitialAd runs at the end of this method.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new interstitial is requested as soon as one closes, so the next tap can show
                // an ad again.
                requestInterstitialAd();
                /**
                 * Move to the following activity for which ad was requested.
                 */
                if (!adReqfromsearch) {
                    // Same navigation as a direct tap, but using the position saved in
                    // currentPosition when the ad was shown.
                    if (mGridData.get(currentPosition).getSTREAM_TYPE().equalsIgnoreCase("fundooo")) {
                        Intent i = new Intent(getActivity(),
                                VideoDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("url", mGridData.get(currentPosition).getPLAY_URL());
                        b.putString("programname", mGridData.get(currentPosition).getPROG_NAME());
                        b.putString("videoid", mGridData.get(currentPosition).getID());
                        b.putInt("position", currentPosition);
                        b.putInt("frombanner", 0);
                        sessionData.getInstance().dataMap.put("videosData", mGridData);
                        i.putExtras(b);
                        ActivityUtils.copyExtras(getActivity().getIntent(), i);
                        AnalyticsHelper.getInstance().sendBannerEvent(mGridData.get(currentPosition).getPROG_NAME(), mgenreName, false);
                        startActivity(i);
                    } else {
                        ActivityUtils.playVideoUrl(getActivity(), mGridData.get(currentPosition).getPLAY_URL());
                    }
                } else {
                    // Cleared so the next ad close goes back to opening a video.
                    adReqfromsearch = false;
                    Intent i = new Intent(getActivity(), SearchActivity.class);
                    startActivity(i);
                }
            }
        });
        mUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(getActivity(), UploadActivity.class);
                ActivityUtils.copyExtras(getActivity().getIntent(), i);
                startActivity(i);
            }
        });
        requestInterstitialAd();
        return view;
    }


    /**
     * This method is used to request ad.
     */
    private void requestInterstitialAd() {
        // Called once when the view is created and again after every ad close.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restore the action bar color for the application type
        if (Application.applicationType == Application.APPLICATION_TYPES.FUNNY) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E12B28")));
        } else {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF9E0D")));
        }

        // Reverts the custom bar views changed in onAttach: app icon instead of the back arrow,
        // search hidden, and the app name as title.
        backImageView.setImageResource(R.drawable.appicon);
        mSearchView.setVisibility(View.GONE);
        mTitle.setText(getActivity().getResources().getString(R.string.app_name));
    }

    @Override
    public void onAttach(final Activity activity) {
        if (activity != null) {
            super.onAttach(activity);
            // Change the action bar color to green
            mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != mActionBar) {
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#689F38")));
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(false);
                // The custom view must contain these three ids, and their views are kept for
                // onCreateView and onDetach.
                mSearchView = (ImageView) mActionBar.getCustomView().findViewById(R.id.customsearchview);
                backImageView = (ImageView) mActionBar.getCustomView().findViewById(R.id.back_button_view);
                mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
                backImageView.setImageResource(R.drawable.arrow_left);
                backImageView.setVisibility(View.VISIBLE);

                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the interstitial as shown for search, so the ad close callback
                        // opens SearchActivity after the ad.
                        adReqfromsearch = true;
                        Application.adShown = false;
                        if (interstitialAd.isLoaded() && !Application.adShown) {
                            interstitialAd.show();
                            Application.adShown = true;
                        } else {
                            // No ad is shown, so no ad close will use the flag.
                            adReqfromsearch = false;
                            Intent i = new Intent(getActivity(), SearchActivity.class);
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Builds the request for the current pageno: ten rows sorted by APP_WEIGHT descending,
     * filtered on GENRE equal to the name; for genre "Comedy" and page 2 the URL ends
     * "&searchString=Comedy&page=2&format=json".
     */
    private void loadVideos() {
        // A new client is made for each page, and URL encoding is turned off so the string is sent
        // exactly as built here.
        httpClient = new AsyncHttpClient();
        httpClient.setURLEncodingEnabled(false);
        url = "http://m.streamhost.example/VP/contentsJsonData.action?_search=true&rows=10&sidx=APP_WEIGHT&sord=desc&searchField=GENRE&searchOper=eq";
        if (mgenreName != null) {
            url = url + "&searchString=" + Uri.encode(mgenreName);
        }
        url = url + "&page=" + pageno + "&format=json";
        url = url.trim(); // remove any leading or trailing spaces
        // The genre name is percent-encoded, so "Funny Clips" becomes "Funny%20Clips" and a "&" in it
        // stays part of the name.
        url = url.replace(" ", "%20"); // replaces any spaces in the middle with the encoded value

        httpClient.get(getActivity(), url,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset before Gson parses
                        // it.
                        String responseText = new String(responseBody);
                        gson = new Gson();


                        // The first reply, or any reply that arrives while the stored rows are
                        // empty, replaces the stored data; later replies only add their rows.
                        if (mVideocontentdata == null || mVideocontentdata.getRows().size() <= 0) {
                            mVideocontentdata = gson.fromJson(responseText,
                                    VideoContentData.class);

                        } else {
                            VideoContentData videocontent = gson.fromJson(responseText,
                                    VideoContentData.class);
                            // A later page that parses to null adds nothing, but the page count
                            // and adapter are still refreshed below.
                            if (videocontent != null) {
                                mVideocontentdata.getRows().addAll(videocontent.getRows());
                            }
                        }
                        // The "total" field is used as the page count that onScroll compares
                        // pageno against; a non-numeric value throws NumberFormatException.
                        totalpages = Integer.parseInt(mVideocontentdata.getTotal());
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // mGridData and the adapter both get the accumulated row list, so clicks
                        // index the same rows the grid shows.
                        mGridData = (ArrayList<VideoContentData.RowsEntity>) mVideocontentdata.getRows();
                        mVideoGridAdapter.setGridData((ArrayList<VideoContentData.RowsEntity>) mVideocontentdata.getRows());
                        isloading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // pageno is rolled back, so the next scroll asks for the failed page again.
                        if (pageno > 1) {
                            pageno--;
                        }
                        // The progress bar is hidden on failure too, so a failed first page
                        // doesn't leave the spinner showing.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        isloading = false;

                    }
                });
    }
}
