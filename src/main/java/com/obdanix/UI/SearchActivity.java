/*
 * Search screen for videos. A query submitted from the keyboard or the search icon is fetched page
 * by page from a JSON endpoint and parsed with Gson into VideoContentData. The rows are shown in a
 * grid with an ad footer, and scrolling near the end appends the next page's rows to the same
 * result object. When an interstitial is loaded, a video tap shows the ad on alternate taps; the
 * video opens either right away or when the ad closes. Rows of one stream type go to
 * VideoDetailsActivity and all others to ActivityUtils.playVideoUrl.
 */
package com.obdanix.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obdanix.UI.Adapters.VideoGridAdapter;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.VideoContentData;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	InterstitialAd interstitialAd;
	private ImageView searchbackImg, searchImg;
	private ActionBar mActionbar;
	private EditText searchBox = null;
	private AsyncHttpClient client;
	private Gson gson;
	private ProgressDialog progressdialog;
	private String searchString;
	private VideoContentData mSearchcontentdata;
	private VideoGridAdapter mVideoGridAdapter;
	private ProgressBar mProgressBar;
	private ArrayList<VideoContentData.RowsEntity> mGridData;
	private GridViewWithHeaderAndFooter mGridview;
	/**
	 * 1-based page to request; reset to 1 on each new search and raised by the scroll listener.
	 */
	private int pageno = 1;
	/**
	 * Page count from the response's total field; the scroll listener stops once pageno reaches
	 * it.
	 */
	private int totalpages = 0;
	private TextView noResTxt;
	/**
	 * The next page is requested when the last visible item is within this many items of the end.
	 */
	private int threshold = 10;
	/**
	 * Blocks a second page request while one is in flight; cleared in every response path.
	 */
	private boolean isloading = false;
	/**
	 * Position of the last tap, read by onAdClosed to open the right video after the ad.
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_layout);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.custom_titlebar, null);
		mActionbar = getSupportActionBar();
		mActionbar.setCustomView(mCustomView);
		mActionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F83489")));
		// The custom bar is set and then hidden; the screen relies on its own back_arrow and
		// searchImg views.
		mActionbar.hide();
		searchbackImg = (ImageView) findViewById(R.id.back_arrow);
		searchImg = (ImageView) findViewById(R.id.searchImg);
		searchBox = (EditText) findViewById(R.id.searchtext);
		searchImg.setOnClickListener(this);
		searchBox.setOnEditorActionListener(this);
		progressdialog = new ProgressDialog(this);
		noResTxt = (TextView) findViewById(R.id.noRestxt);
		noResTxt.setVisibility(View.INVISIBLE);
		mGridview = (GridViewWithHeaderAndFooter) findViewById(R.id.videosgridView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mGridData = new ArrayList<VideoContentData.RowsEntity>();
		mVideoGridAdapter = new VideoGridAdapter(SearchActivity.this, mGridData);
		View adFooterView = mInflater.inflate(R.layout.adspacefooter, null);
		View ev=adFooterView.findViewById(R.id.adspace);
		ev.setBackgroundColor(Color.parseColor("#f0f0f0"));
		mGridview.addFooterView(adFooterView);
		
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond mGridData.size() belong to the ad footer and are ignored.
				if (position < mGridData.size()) {
					currentPosition=position;
					// With an ad loaded, a tap after a direct open shows the ad and sets adShown;
					// the next tap clears it and opens the video directly.
					if (interstitialAd.isLoaded() && !Application.adShown) {
						interstitialAd.show();
						Application.adShown=true;
					} else {
						Application.adShown=false;
						// Only rows whose stream type equals "fundooo" (ignoring case) open the
						// details screen, which receives the whole list through sessionData's
						// dataMap under "videosData" plus the tapped position.
						if(mGridData.get(position).getSTREAM_TYPE().equalsIgnoreCase("fundooo"))
						{
							Intent i = new Intent(SearchActivity.this,VideoDetailsActivity.class);
							Bundle b = new Bundle();

							b.putString("url", mGridData.get(position).getPLAY_URL());
							b.putString("programname", mGridData.get(position).getPROG_NAME());
							b.putString("videoid", mGridData.get(position).getID());
							b.putInt("position", position);
							b.putInt("frombanner", 0);
							sessionData.getInstance().dataMap.put("videosData", mGridData);
							i.putExtras(b);
							ActivityUtils.copyExtras(SearchActivity.this.getIntent(), i);
							AnalyticsHelper.getInstance().sendBannerEvent(mGridData.get(position).getPROG_NAME(), mGridData.get(position).getGENRE(),false);
							startActivity(i);
						}
						else
						{
							ActivityUtils.playVideoUrl(SearchActivity.this,mGridData.get(position).getPLAY_URL());
						}
					}
				}

			}
		});
		mGridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 items loaded and 6 visible from index 5, 5+6=11 is at least
				// 20−10=10, so the next page loads if no load is running and pageno < totalpages.
				if (firstVisibleItem+visibleItemCount>= totalItemCount-threshold) {
					if (!isloading && pageno < totalpages) {
						isloading = true;
						// Scroll to bottom
						pageno++;
						// pageno is raised before this call so the request asks for the new page.
						loadSearchResults(searchString);
					}
				}

			}
		});

		mGridview.setAdapter(mVideoGridAdapter);
		mProgressBar.setVisibility(View.GONE);
		searchbackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		//find the banner ad contorl
		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
		// set intestial ad object
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.search_interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// A new ad is requested as soon as this one closes, so one may be ready for a
				// later tap.
				loadInterstitialAd();
				// Opens the video tapped before the ad, repeating the tap handler's branch with
				// currentPosition.
				if(mGridData.get(currentPosition).getSTREAM_TYPE().equalsIgnoreCase("fundooo"))
				{
					Intent i = new Intent(SearchActivity.this,VideoDetailsActivity.class);
					Bundle b = new Bundle();
					
					b.putString("url", mGridData.get(currentPosition).getPLAY_URL());
					b.putString("programname", mGridData.get(currentPosition).getPROG_NAME());
					b.putString("videoid", mGridData.get(currentPosition).getID());
					b.putInt("position", currentPosition);
					b.putInt("frombanner", 0);
					sessionData.getInstance().dataMap.put("videosData", mGridData);
					i.putExtras(b);
					ActivityUtils.copyExtras(SearchActivity.this.getIntent(), i);	
					AnalyticsHelper.getInstance().sendBannerEvent(mGridData.get(currentPosition).getPROG_NAME(), mGridData.get(currentPosition).getGENRE(),false);
					startActivity(i);
				}
				else
				{
					ActivityUtils.playVideoUrl(SearchActivity.this,mGridData.get(currentPosition).getPLAY_URL());
				}
			
			}
		});
		loadInterstitialAd();
		AnalyticsHelper.getInstance().sendScreenView(
				AnalyticsHelper.searchScreenName);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_back) {
			finish();
		} else if (v.getId() == R.id.searchImg) {
			// When offline, the tap only hides the keyboard and shows no message.
			if (!ActivityUtils.isOnline(SearchActivity.this)) {
				hideKeyboard();

			} else {
				if (searchBox.getText().toString().length() != 0) {
					noResTxt.setVisibility(View.INVISIBLE);
					String searchdata = searchBox.getText().toString().trim().replaceAll("", "");
					progressdialog.setMessage("loading search data");
					progressdialog.show();
					searchString = searchdata;
					pageno = 1;
					AnalyticsHelper.getInstance().sendSearchEvent(searchString);
					// Clearing the old rows also empties mGridData, which points at the same list
					// after a load.
					if (mSearchcontentdata != null && mSearchcontentdata.getRows().size() > 0) {
						mSearchcontentdata.getRows().clear();
					}
					loadSearchResults(searchdata);
				}else if (searchBox.getText().toString().length() == 0) {
					Toast.makeText(SearchActivity.this, "No Search Criteria Entered", Toast.LENGTH_SHORT).show();
				}
				hideKeyboard();
			}

		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts on Enter's key-up or on an editor action that comes with no KeyEvent; a key-down
		// only hides the keyboard. Always returns true, consuming the action.
		if (event != null && event.getAction() == KeyEvent.ACTION_UP
				|| event == null) {
			if (!ActivityUtils.isOnline(SearchActivity.this)) {
				hideKeyboard();
				return true;

			} else {
				if (searchBox.getText().toString().length() != 0) {
					noResTxt.setVisibility(View.INVISIBLE);
					String searchdata = searchBox.getText().toString().trim().replaceAll("", "");
					progressdialog.setMessage("loading search data");
					progressdialog.show();
					pageno = 1;
					searchString = searchdata;
					AnalyticsHelper.getInstance().sendSearchEvent(searchString);
					if (mSearchcontentdata != null && mSearchcontentdata.getRows().size() > 0) {
						mSearchcontentdata.getRows().clear();
					}
					loadSearchResults(searchdata);
				}else if (searchBox.getText().toString().length() == 0) {
					Toast.makeText(SearchActivity.this, "No Search Criteria Entered", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		hideKeyboard();
		return true;
	}
	
	private void hideKeyboard() {   
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}
	
	/**
	 * Each call requests a fresh interstitial; isLoaded turns true only once it arrives, so
	 * earlier taps open videos directly.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	private void loadSearchResults(String searchdata) {
		client = new AsyncHttpClient();
		// Client-side URL encoding is off, so only the search string is encoded, with Uri.encode;
		// the app name goes in raw apart from spaces turned into %20 below.
		client.setURLEncodingEnabled(false);
		// Asks for 10 rows per page, filtering PROG_NAME with the cn operator and sorting by
		// APP_WEIGHT descending.
		String url = "http://m.videoportal.example/VP/contentsJsonData.action?_search=true&rows="
				+ "10"
				+ "&sidx=APP_WEIGHT&sord=desc"
				+ "&searchField=PROG_NAME&searchOper=cn&appName="
				+getResources().getString(R.string.app_name)
				+"&searchString=";

		url = url + Uri.encode(searchdata);
		url = url + "&page=";
		url = url + pageno;
		url = url + "&format=json&client=APP_CLIENT";
		url = url.trim().replace(" ", "%20");
		client.get(SearchActivity.this, url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				progressdialog.dismiss();
				String str = new String(responseBody);
				gson = new Gson();

				// Rows are appended only for pages after the first when earlier rows exist;
				// otherwise the parsed result replaces the old one. If a later page parses to
				// null, it is dropped and the existing rows stay.
				if (mSearchcontentdata != null
						&& mSearchcontentdata.getRows().size() > 0
						&& pageno > 1) {
					VideoContentData videoContentData = gson.fromJson(str,
							VideoContentData.class);
					if (videoContentData != null) {
						mSearchcontentdata.getRows().addAll(
								videoContentData.getRows());
					}

				} else {
					mSearchcontentdata = gson.fromJson(str,
							VideoContentData.class);
				}
				// If the first page parses to null, for example from an empty body, the grid stays
				// unchanged and loading is re-enabled.
				if (mSearchcontentdata == null) {
					isloading = false;
					return;
				}

				// total and records arrive as strings; a non-numeric value makes parseInt throw
				// NumberFormatException inside this callback.
				totalpages = Integer.parseInt(mSearchcontentdata.getTotal());
				int records = Integer.parseInt(mSearchcontentdata.getRecords());
				mProgressBar.setVisibility(View.INVISIBLE);

				// mGridData now points at the result's row list, so later appends and clears show
				// up in it directly.
				mGridData = (ArrayList<VideoContentData.RowsEntity>) mSearchcontentdata
						.getRows();
				mVideoGridAdapter.setGridData((ArrayList<VideoContentData.RowsEntity>) mSearchcontentdata.getRows());
				// The no-results text appears when either count is zero.
				if (totalpages == 0 || records == 0) {
					noResTxt.setVisibility(View.VISIBLE);
				}
				isloading = false;

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure only closes the dialog and re-enables paging; the user is shown nothing.
				progressdialog.dismiss();
				isloading = false;
			}

		});

	}

}
