/*
 * Plays one video from a list handed over through intent extras and session data. It shows the
 * video's size, hit count, category and like counts, fetched as JSON, and lets the user step to
 * the previous or next entry, rate, share, download or go fullscreen. frombanner picks the list: 1
 * means the banner section of HomeData, anything else the filtered genreData, and currentposition
 * indexes whichever list is active. Each step calls loadDetails and startPlayback; startPlayback
 * also starts a 100 ms handler task that updates the time label and seek bar until stopPlayback or
 * onDestroy removes it. Share and download first try an interstitial ad and, when one is shown,
 * run later from the ad's close callback.
 */
package com.obdanix.UI;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.HomeData;
import com.obdanix.UI.data.VideoContentData;
import com.obdanix.UI.data.VideoDetailsData;
import com.obdanix.UI.media.VideoView;
import com.obdanix.UI.media.VideoViewExtn;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The media, click, touch, rating and seek-bar callbacks all land on this one instance, so they
 * share the player, list position and fullscreen state held in the fields below.
 */
public class VideoDetailsActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener,
		View.OnTouchListener, RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * loadDetails appends the video id and a client parameter to this base to build the request
	 * for one video's details.
	 */
	private static final String DETAILS_BASE_URL = "http://m.videoservice.example/VP/streamingJsonData.action?ID=";

	Gson gson;
	/**
	 * Each loadDetails and storeAnalytics call replaces this client, so cancelAllRequests in the
	 * back handlers reaches only the most recently created one.
	 */
	AsyncHttpClient httpClient;
	/**
	 * Created in onCreate and loaded again after every close, so a fresh ad can be ready for the
	 * next share, download or navigation tap.
	 */
	InterstitialAd interstitialAd;

	private ActionBar mActionbar; // Action Bar
	private TextView mTitle; // TitleBar Text
	private ImageView backImageView; // Custom Back Image
    private LinearLayout mMediacontroller;

	VideoViewExtn videoPlayer;
	private ImageView placeholderImageView;
	private ProgressBar mProgressBar, mDetailsProgressBar;
	private Timer mTimer = null;
	/**
	 * width and height hold the portrait player size computed once in onCreate; exitFullscreen
	 * reuses them to restore the player.
	 */
	private int width;
	private int height;
	private String programName;
	private String programId;
	private String playurl;
	private RelativeLayout placeHolderLayout;
	private RelativeLayout playerLayout;
	private RelativeLayout playPauseLayout;
	private TextView playDuration;
	private ImageView playPauseImg;
	private ImageView fullscreenImage;
	private ImageView mUploadView;
	/**
	 * Read from the "frombanner" extra; Bundle.getInt gives 0 when the key is absent, which
	 * selects genreData instead of the banner section.
	 */
	private int frombanner = 0;
	/**
	 * True from enterFullscreen until exitFullscreen; the back key and the fullscreen button check
	 * it to decide whether to leave fullscreen.
	 */
	private boolean mPlayerLandScape = false;
	private SeekBar videoSeekBar;
	private Button shareImage;
	private Button downloadImage;
	private ImageView favoriteImage;
	private AdView adview;
    private TextView mSize;
    private TextView mCategory;
    private TextView mHits;

	public static DownloadManager downloadManager;
	public static long downloadId;
	private ImageView PrevImage;
	private ImageView NextImage;
	/**
	 * genreData is the filtered list that navigation, analytics and downloads index; tempgenreData
	 * is the unfiltered list taken from session data.
	 */
	private List<VideoContentData.RowsEntity> genreData;
	private List<VideoContentData.RowsEntity> tempgenreData;
	private HomeData mhomescreendata;
	private HomeData temphomescreenData;
	/**
	 * Index into whichever list frombanner selects; the Prev and Next buttons are hidden at the
	 * two ends so stepping stays within that list.
	 */
	private int currentposition;
	private VideoDetailsData  mVideoData;
	private TextView liketext;
	private TextView disliketext;
	private ImageView dislikeImage;
	private ImageView likeImage;
    /**
     * Marks a download that is waiting for the interstitial to close; onAdClosed clears it and
     * then starts the download. shareclicked does the same for sharing.
     */
    private  boolean downloadclicked = false;
	private boolean shareclicked = false;
	private String genreName;

	/**
	 * Sends a single like or dislike count of the current video for this device: 0 sends LIKES=0&DISLIKES=1, and any
	 * other value sends a like. The response is ignored either way.
	 */
	private void storeAnalytics(int likeordislike) {
		httpClient = new AsyncHttpClient();
		String videoId = frombanner == 1 ? mhomescreendata.getBannersection().get(currentposition).getID() : genreData.get(currentposition).getID();
		LikeDislikeUrl = "http://m.videoservice.example/VP/storeAnalytics.action?ID=" + videoId + "&ANDROID_ID=";
		LikeDislikeUrl += Application.androidId;
		if (likeordislike==0){
			LikeDislikeUrl += "&LIKES=0&DISLIKES=1&client=APP_CLIENT";
		}
		else{
			LikeDislikeUrl += "&LIKES=1&DISLIKES=0&client=APP_CLIENT";
		}
		LikeDislikeUrl = LikeDislikeUrl.trim();
		LikeDislikeUrl = LikeDislikeUrl.replace(" ", "%20");

		httpClient.get(VideoDetailsActivity.this, LikeDislikeUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
			}
		});

	}

	/**
	 * Moves back one entry and loads it. Next is always made visible because stepping back leaves
	 * at least one entry after the new position; Prev is hidden once index 0 is reached.
	 */
	private void showPreviousVideo() {
		currentposition--;
		PrevImage.setVisibility(View.VISIBLE);
		NextImage.setVisibility(View.VISIBLE);
		if (currentposition <= 0) {
			PrevImage.setVisibility(View.INVISIBLE);

		}
        // The three detail labels stay hidden, with the details spinner showing, until
        // applyVideoDetails fills them from the new response.
        mHits.setVisibility(View.INVISIBLE);
        mCategory.setVisibility(View.INVISIBLE);
        mSize.setVisibility(View.INVISIBLE);
        mDetailsProgressBar.setVisibility(View.VISIBLE);
		if (frombanner == 1) {
			programName = mhomescreendata.getBannersection().get(currentposition).getPROG_NAME();
			mTitle.setText(programName);
			loadDetails(mhomescreendata.getBannersection().get(currentposition).getID());
			startPlayback(mhomescreendata.getBannersection().get(currentposition).getPLAY_URL());
		} else {
			programName = genreData.get(currentposition).getPROG_NAME();
			mTitle.setText(programName);
			loadDetails(genreData.get(currentposition).getID());
			startPlayback(genreData.get(currentposition).getPLAY_URL());
		}
		mProgressBar.setVisibility(View.VISIBLE);
	}

    /**
     * If data or its nested a is null, nothing changes and the labels stay hidden. Otherwise each
     * of size, hits and category becomes visible with a default text when its field is null or
     * empty, for example "Hits : 0". Like and dislike counts keep their previous text when
     * missing.
     */
    private void applyVideoDetails(VideoDetailsData data){
        if(data!=null && data.a!=null){

            if(data.a.getFILE_SIZE()!=null && data.a.getFILE_SIZE().length()>0) {
                mSize.setText("Size : " + data.a.getFILE_SIZE());
                mSize.setVisibility(View.VISIBLE);
            }
            else{
                mSize.setText("Size : 0 Mb");
                mSize.setVisibility(View.VISIBLE);
            }
            if(data.a.getHITS()!=null && data.a.getHITS().length()>0) {
                mHits.setText("Hits : " + data.a.getHITS());
                mHits.setVisibility(View.VISIBLE);
            }
            else
            {
                mHits.setText("Hits : " +"0");
                mHits.setVisibility(View.VISIBLE);
            }
            if(data.a.getGENRE()!=null && data.a.getGENRE().length()>0) {
                mCategory.setText("Category : " + data.a.getGENRE());
                mCategory.setVisibility(View.VISIBLE);
            }
            else
            {
                mCategory.setText("Category : UnKnown");
                mCategory.setVisibility(View.VISIBLE);
            }

			if(data.a.getLIKES()!=null && data.a.getLIKES().length()>0) {
				liketext.setText(data.a.getLIKES());
			}
			if(data.a.getDISLIKES()!=null && data.a.getDISLIKES().length()>0) {
				disliketext.setText(data.a.getDISLIKES());
			 }

        }
    }

	/**
	 * Moves forward one entry. Next is hidden when the new index is the last one: with 5 entries,
	 * going from 3 to 4 makes 4 equal 5 - 1, so the button disappears.
	 */
	private void showNextVideo() {
		currentposition++;
		PrevImage.setVisibility(View.VISIBLE);
		NextImage.setVisibility(View.VISIBLE);
		int index = 0;
		if (frombanner == 1) {
			index = mhomescreendata.getBannersection().size();

		} else {
			index = genreData.size();
		}
		if (currentposition == index - 1) {
			NextImage.setVisibility(View.INVISIBLE);

		}
		// The current stream is stopped before the next one is loaded, and the time updates stop
		// with it.
		stopPlayback();
        mHits.setVisibility(View.INVISIBLE);
        mCategory.setVisibility(View.INVISIBLE);
        mSize.setVisibility(View.INVISIBLE);
        mDetailsProgressBar.setVisibility(View.VISIBLE);
		if (frombanner == 1) {
			programName = mhomescreendata.getBannersection().get(currentposition).getPROG_NAME();
			mTitle.setText(programName);
			loadDetails(mhomescreendata.getBannersection().get(currentposition).getID());
			// The final flag is true here for banner entries and false in the genre branch below.
			AnalyticsHelper.getInstance().sendBannerEvent(mhomescreendata.getBannersection().get(currentposition).getPROG_NAME(),mhomescreendata.getBannersection().get(currentposition).getGENRE(),true);

			startPlayback(mhomescreendata.getBannersection().get(currentposition).getPLAY_URL());
		} else {
			programName = genreData.get(currentposition).getPROG_NAME();
			mTitle.setText(programName);
			loadDetails(genreData.get(currentposition).getID());
			AnalyticsHelper.getInstance().sendBannerEvent(genreData.get(currentposition).getPROG_NAME(),genreData.get(currentposition).getGENRE(),false);
			startPlayback(genreData.get(currentposition).getPLAY_URL());
		}
		mProgressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Only the home item leaves the screen, but true is returned for every item, so the event is
	 * reported as handled in all cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			httpClient.cancelAllRequests(false);
			stopPlayback();
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// In fullscreen, back returns to portrait and stays on this screen. The orientation lock
		// is released after a delay so rotation follows the device again.
		if (mPlayerLandScape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			exitFullscreen();
			scheduleOrientationUnlock();
		} else {
			super.onBackPressed();
			httpClient.cancelAllRequests(true);
			stopPlayback();
			finish();
		}
	}

	/**
	 * detailsUrl is rebuilt on each loadDetails call; LikeDislikeUrl is rebuilt on each
	 * storeAnalytics call.
	 */
	private String detailsUrl = DETAILS_BASE_URL;
	private String LikeDislikeUrl =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_details_layout);

		// Extras give the first video's stream URL, name, id, list position and list source.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			playurl = bundle.getString("url");
			programName = bundle.getString("programname");
			programId = bundle.getString("videoid");
			currentposition = bundle.getInt("position");
			frombanner = bundle.getInt("frombanner");
		}
		if (frombanner == 1) {
			// The banner list comes from the shared session map under "HomeData"; genreName is
			// read before any navigation, so it stays that of the first entry.
			mhomescreendata = (HomeData) sessionData.getInstance().dataMap.get("HomeData");
			genreName = mhomescreendata.getBannersection().get(currentposition).getGENRE();
		}
		else {
			// The raw session list is cast without a type check; when it is null, genreData stays
			// null and the genre-based lookups below are skipped.
			tempgenreData = (List) sessionData.getInstance().dataMap.get("videosData");
			if (tempgenreData != null) {
				genreName = tempgenreData.get(currentposition).getGENRE();
				// Only entries whose STREAM_TYPE equals "fundooo", ignoring case, are kept.
				// Next/previous navigation and downloads index this filtered list with
				// currentposition, so the tapped row's position is mapped into it.
				genreData = new ArrayList<>();
				for (int i = 0; i < tempgenreData.size(); i++) {
					if (tempgenreData.get(i).getSTREAM_TYPE().equalsIgnoreCase("fundooo")) {
						genreData.add(tempgenreData.get(i));
					}
				}
				// If the tapped row was not kept by the filter, indexOf returns -1.
				currentposition = genreData.indexOf(tempgenreData.get(currentposition));
			}
		}

		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflator.inflate(R.layout.custom_titlebar, null);
		mActionbar = getSupportActionBar();
		mActionbar.setCustomView(v);
		mActionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F83489")));
		backImageView = (ImageView) mActionbar.getCustomView().findViewById(R.id.back_button_view);
		mUploadView = (ImageView) findViewById(R.id.upload_video);
		shareImage = (Button) findViewById(R.id.shareimage);
        downloadImage = (Button) findViewById(R.id.downloadimage);
		favoriteImage = (ImageView) findViewById(R.id.favoriteimage);
		adview = (AdView) findViewById(R.id.adView);
		shareImage.setOnClickListener(this);
		downloadImage.setOnClickListener(this);
		favoriteImage.setOnClickListener(this);

		NextImage = (ImageView) findViewById(R.id.NextVideoImage);
		PrevImage = (ImageView) findViewById(R.id.PrevVideoImage);
		// At index 0 there is no previous entry, so the Prev button starts hidden.
		if (currentposition == 0) {
			PrevImage.setVisibility(View.INVISIBLE);

		}
		PrevImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInterstitial();
				showPreviousVideo();
			}
		});
		// Next starts hidden when the position is the last index of the active list.
		if ((genreData != null && currentposition == genreData.size() - 1)
				|| (mhomescreendata != null && currentposition == mhomescreendata.getBannersection().size() - 1)) {
			NextImage.setVisibility(View.INVISIBLE);

		}
		NextImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInterstitial();
				showNextVideo();
			}
		});

        dislikeImage = (ImageView) findViewById(R.id.detail_dislike_img);
        disliketext = (TextView) findViewById(R.id.detail_dislike_cnt_txt);
        dislikeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

				// The displayed count must parse as an integer. It is incremented on screen before
				// the request is sent, and storeAnalytics ignores the server's answer, so the
				// shown number is never corrected from a response.
				int dislikecnt = Integer.parseInt(disliketext.getText().toString());
				System.out.println("sam likecnt " + dislikecnt);
				AnalyticsHelper.getInstance().sendRatingEvent(0, programName, genreName);
				dislikecnt++;
				disliketext.setText(String.valueOf(dislikecnt));
				storeAnalytics(0);
            }
        });

		likeImage = (ImageView) findViewById(R.id.detail_like_img);
		liketext = (TextView) findViewById(R.id.detail_like_cnt_txt);
		likeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same flow as dislike, with rating code 1 and a like sent to the server.
				int likecnt = Integer.parseInt(liketext.getText().toString());
				System.out.println("sam likecnt " + likecnt);
				AnalyticsHelper.getInstance().sendRatingEvent(1, programName, genreName);
				likecnt++;
				liketext.setText(String.valueOf(likecnt));
				storeAnalytics(1);



			}
		});


		mTitle = (TextView) mActionbar.getCustomView().findViewById(R.id.title);
		backImageView.setImageResource(R.drawable.arrow_left);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mActionbar.setDisplayShowHomeEnabled(false);
		mActionbar.setDisplayHomeAsUpEnabled(false);
		mActionbar.setHomeAsUpIndicator(R.drawable.arrow_left);
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so only
		// the inflated title bar is shown.
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		if (programName != null) {
			mTitle.setText(programName);
		}
		videoPlayer = (VideoViewExtn) findViewById(R.id.videoPlayer);
		mProgressBar = (ProgressBar) findViewById(R.id.Playerprogressbar);
        mDetailsProgressBar = (ProgressBar) findViewById(R.id.Detailsprogressbar);
		placeholderImageView = (ImageView) findViewById(R.id.placeholder_img);
		playerLayout = (RelativeLayout) findViewById(R.id.videoplayerContainer);
		playPauseLayout = (RelativeLayout) findViewById(R.id.playpause);
		playDuration = (TextView) findViewById(R.id.playertotaltime);
		playPauseImg = (ImageView) findViewById(R.id.playpauseimage);
		fullscreenImage = (ImageView) findViewById(R.id.fullscreenImage);
		videoSeekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
		placeHolderLayout = (RelativeLayout) findViewById(R.id.playercontrol);
		mMediacontroller = (LinearLayout) findViewById(R.id.mediaControlLayout);
        mSize = (TextView) findViewById(R.id.videosize);
        mHits = (TextView) findViewById(R.id.videoviews);
        mCategory = (TextView) findViewById(R.id.videocategory);

        playPauseImg.setOnClickListener(this);
		fullscreenImage.setOnClickListener(this);
		mProgressBar.setVisibility(View.VISIBLE);
        mDetailsProgressBar.setVisibility(View.VISIBLE);
		// The first video's details are requested using the id from the extras; a null id skips
		// the request and leaves the details spinner visible.
		loadDetails(programId);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		// The player is sized 16:9 from the screen width: a 1080 px wide screen gives 1080 * 9 /
		// 16 = 607 px height, truncated from 607.5.
		height = (width * 9) / 16;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		placeholderImageView.setLayoutParams(params);
		playerLayout.setLayoutParams(params);
		videoPlayer.setPlayerSize(width, height);
		placeHolderLayout.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.VISIBLE);
		startPlayback(playurl);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);


		// The ad unit id comes from string resources; the first load happens at the end of
		// onCreate.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.download_interstitial_ad_unit_id));


		// Prepare an Interstitial Ad Listener
		interstitialAd.setAdListener(new AdListener() {
			// Closing an ad triggers the next ad load, then runs whichever share or download was
			// deferred while the ad was on screen.
			public void onAdClosed() {
				loadInterstitialAd();

				if (downloadclicked) {
					downloadclicked = false;
					downloadVideo();
				}
				if (shareclicked) {
					shareclicked = false;
					ActivityUtils.shareApp(VideoDetailsActivity.this);
				}
			}
		});

		// Playback is paused before leaving, and the upload screen receives a copy of this
		// screen's original extras.
		mUploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoPlayer != null && videoPlayer.isPlaying()) {
					videoPlayer.pause();
					updatePlayPauseIcon();
				}
				final Intent intent = new Intent(VideoDetailsActivity.this, UploadActivity.class);
				ActivityUtils.copyExtras(getIntent(), intent);
				startActivity(intent);
			}
		});
		loadInterstitialAd();
		AnalyticsHelper.getInstance().sendScreenView(AnalyticsHelper.videoDetailsScreenName);
	}

	/**
	 * Returns whether an ad was shown by this call. adShown is reset first, so the result reflects
	 * only this attempt; when no ad is loaded yet, it returns false and the caller acts at once.
	 */
	private boolean showInterstitial() {
		Application.adShown = false;
			if (interstitialAd.isLoaded() && !Application.adShown) {

				interstitialAd.show();
				Application.adShown = true;
			} else {
				Application.adShown = false;
			}

		return Application.adShown;
	}
	private void loadInterstitialAd() {

		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);

	}
	/**
	 * Fetches the details JSON for one id and applies it on success. Failure hides the spinner and
	 * shows a toast, leaving the detail labels as they were.
	 */
	private void loadDetails(final String playid) {
		if (playid != null) {
			httpClient = new AsyncHttpClient();
			detailsUrl = DETAILS_BASE_URL + playid;
			detailsUrl += "&client=APP_CLIENT";
			detailsUrl = detailsUrl.trim();
			detailsUrl = detailsUrl.replace(" ", "%20");
			httpClient.get(VideoDetailsActivity.this, detailsUrl, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					// The body is decoded with the platform default charset, which is UTF-8 on
					// Android, then mapped onto VideoDetailsData by Gson.
					String response = new String(data);
					gson = new Gson();
					mVideoData = gson.fromJson(response ,
							VideoDetailsData.class);
					mDetailsProgressBar.setVisibility(View.INVISIBLE);
                    applyVideoDetails(mVideoData);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
					mDetailsProgressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(VideoDetailsActivity.this, "Unable to load the video details", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	/**
	 * The media player is released only while the video is playing. The player state fields are
	 * reset to idle along with it; the controller is hidden and the time updates stop in every case.
	 */
	private void stopPlayback() {
		// Only a player that is currently playing is stopped and released; a paused or
		// still-preparing player is left as it is.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			if (videoPlayer.mediaPlayer != null) {
				videoPlayer.mediaPlayer.stop();
				videoPlayer.mediaPlayer.release();
				videoPlayer.mediaPlayer = null;
				videoPlayer.currentState = VideoView.STATE_IDLE;
				videoPlayer.targetState = VideoView.STATE_IDLE;
			}
		}
		if (mMediacontroller != null)
		{
			mMediacontroller.setVisibility(View.INVISIBLE);
		}
		// Removing the callback breaks the 100 ms self-reposting chain of mUpdateTimeTask.
		handler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Starts streaming url and resets the controls. The seek bar is set to a 0 to 100 range
	 * because the update task and onStopTrackingTouch treat its progress as a percentage of the
	 * duration.
	 */
	private void startPlayback(String url) {
		playPauseImg.setImageResource(R.drawable.player_icon_pause);
		playPauseLayout.setTag("play");
		playPauseLayout.setVisibility(View.VISIBLE);
		// Uri.parse does not check the value; a bad URL surfaces later through onError.
		Uri video = Uri.parse(url);
		videoPlayer.setVideoURI(video);
		videoPlayer.setVisibility(View.VISIBLE);

		videoPlayer.start();
		videoPlayer.setOnCompletionListener(this);
		videoPlayer.setOnErrorListener(this);
		videoPlayer.setOnTouchListener(this);
		videoPlayer.setOnPreparedListener(this);
		videoSeekBar.setVisibility(View.VISIBLE);
		videoSeekBar.setProgress(0);
		videoSeekBar.setMax(100);
		videoSeekBar.setOnSeekBarChangeListener(this);
		startTimeUpdates();
	}

	/**
	 * Undoes enterFullscreen: it flips the window fullscreen flag back, shows the ad, upload
	 * button and action bar, and restores the player to the portrait size stored in width and
	 * height.
	 */
	private void exitFullscreen() {
		toggleFullscreenFlag();
		mPlayerLandScape = false;
		if (adview != null) {
			adview.setVisibility(View.VISIBLE);
		}
		if (mUploadView != null) {
			mUploadView.setVisibility(View.VISIBLE);
		}
		placeHolderLayout.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.VISIBLE);
		mActionbar.show();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		videoPlayer.setLayoutParams(params);
		playerLayout.setLayoutParams(params);
		videoPlayer.setPlayerSize(width, height);
		fullscreenImage.setImageDrawable(getResources().getDrawable(R.drawable.action_expand));

	}

	/**
	 * Entering landscape switches the player to fullscreen; any other orientation restores the
	 * portrait layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterFullscreen();
		} else {
			exitFullscreen();
		}

	}

	/**
	 * The fullscreen size is read from the display metrics at call time, so it matches the
	 * landscape screen the player is rotating into.
	 */
	private void enterFullscreen() {
		toggleFullscreenFlag();
		placeHolderLayout.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.VISIBLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mActionbar.hide();
		if (adview != null) {
			adview.setVisibility(View.GONE);
		}
		if (mUploadView != null) {
			mUploadView.setVisibility(View.GONE);
		}
		int widthPixels = metrics.widthPixels;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPixels, metrics.heightPixels);

		playerLayout.setLayoutParams(params);
		videoPlayer.setLayoutParams(params);
		videoPlayer.setPlayerSize(widthPixels, metrics.heightPixels);
		fullscreenImage.setImageDrawable(getResources().getDrawable(R.drawable.action_collapse));

		mPlayerLandScape = true;

	}

	/**
	 * XOR flips FLAG_FULLSCREEN on each call rather than setting it. Enter and exit must therefore
	 * alternate for the window state to match mPlayerLandScape.
	 */
	private void toggleFullscreenFlag() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags ^= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * Any pending run is removed before posting, so at most one update chain is active; the first
	 * update comes after 100 ms.
	 */
	private void startTimeUpdates() {

		handler.removeCallbacks(mUpdateTimeTask);
		handler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	/**
	 * Updates the elapsed time and the seek bar every 100 ms
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Formats elapsed time as h:m:ss with the hour part only when nonzero. For example,
		// 3,725,000 ms gives hours 1, minutes 125,000 / 60,000 = 2 and seconds 5, shown as
		// "1:2:05"; minutes are not zero-padded.
		public void run() {

			long totalDuration = videoPlayer.getDuration();
			long currentDuration = videoPlayer.getCurrentPosition();
			int hours = (int) (currentDuration / (1000 * 60 * 60));
			int minutes = (int) (currentDuration % (1000 * 60 * 60)) / (1000 * 60);
			int seconds = (int) ((currentDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
			String timeString = (hours > 0 ? hours + ":" : "") + minutes + ":"
					+ (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
			playDuration.setText(timeString);

			// Progress is computed in whole seconds: 30 s of 120 s gives 25. A zero total duration
			// gives NaN, which Java's int cast turns into 0.
			long currentSeconds = (int) (currentDuration / 1000);
			long totalSeconds = (int) (totalDuration / 1000);
			double percentage = ((double) currentSeconds / (double) totalSeconds) * 100;

			videoSeekBar.setProgress((int) percentage);
			// Reposts itself every 100 ms, so updates go on until stopPlayback or onDestroy removes
			// the callback from handler.
			handler.postDelayed(this, 100);
		}
	};
	/**
	 * Used only to post and remove mUpdateTimeTask. It is bound to the looper of the thread that
	 * constructs the activity, the main thread, so the task can touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
        boolean adshowed = false;

		switch (v.getId()) {
		// Toggles between play and pause, then makes the icon match the player's resulting state.
		case R.id.playpause:
		case R.id.playpauseimage:

			if (videoPlayer.isPlaying()) {
				videoPlayer.pause();
			} else {
				videoPlayer.start();
			}
			updatePlayPauseIcon();
			break;
		// The orientation is forced to match the new mode, then released to the sensor after 3
		// seconds by scheduleOrientationUnlock.
		case R.id.fullscreenImage:
			if (mPlayerLandScape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				exitFullscreen();
				scheduleOrientationUnlock();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				enterFullscreen();
				scheduleOrientationUnlock();
			}
			break;
		case R.id.favoriteimage:
			AnalyticsHelper.getInstance().sendRatingEvent(2, programName, genreName);

			break;
		// A download event is sent only when both the program and genre names are non-empty. The
		// download itself starts at once when no ad was shown; otherwise it waits for onAdClosed
		// through downloadclicked.
		case R.id.downloadimage: {
			AnalyticsHelper analytics = AnalyticsHelper.getInstance();
			if (!TextUtils.isEmpty(programName) && !TextUtils.isEmpty(genreName)) {
				analytics.tracker.send(AnalyticsHelper.addCustomDimension(new HitBuilders.EventBuilder()
						.setCategory(AnalyticsHelper.downloadCategory).setAction(AnalyticsHelper.downloadedAction + "_" + genreName)
						.setLabel(programName).setValue(1L)).build());
			}
			adshowed = showInterstitial();
			if((!adshowed)&& !downloadclicked) {
				downloadVideo();
			}
			else{
				downloadclicked = true;
			}
			break;
		}
		case R.id.shareimage: {
			// Sharing follows the same rule as download: immediate if no ad appeared, otherwise
			// deferred through shareclicked until the ad closes.
			adshowed = showInterstitial();
			if((!adshowed)&& !shareclicked) {
				ActivityUtils.shareApp(VideoDetailsActivity.this);
			}
			else{
				shareclicked=true;
			}
			AnalyticsHelper analytics = AnalyticsHelper.getInstance();
			if (!TextUtils.isEmpty("share")) {
				analytics.tracker.send(AnalyticsHelper.addCustomDimension(new HitBuilders.EventBuilder()
						.setCategory(AnalyticsHelper.socialCategory).setAction(AnalyticsHelper.shareAction)
						.setLabel("share").setValue(1L)).build());
			}


			break;
		}
		default:
			break;
		}
	}

	/**
	 * Releases a forced orientation 3 seconds later by setting it back to sensor. Any earlier
	 * timer is cancelled first, so only the latest request fires. The timer thread posts to the
	 * main looper because the orientation must be set on the UI thread.
	 */
	private void scheduleOrientationUnlock() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * At the end of a video, it shows the play icon and rewinds to the start without restarting.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		if (playPauseImg != null) {
			playPauseImg.setImageResource(R.drawable.player_icon_play);
		}
		videoSeekBar.setProgress(0);
		videoPlayer.seekTo(0);
	}

	/**
	 * Logs a play-error event when both names are known, then stops playback. Returning true marks
	 * the error handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		AnalyticsHelper analytics = AnalyticsHelper.getInstance();
		if (!TextUtils.isEmpty(programName) && !TextUtils.isEmpty(genreName)) {
			analytics.tracker.send(AnalyticsHelper.addCustomDimension(new HitBuilders.EventBuilder()
					.setCategory(AnalyticsHelper.playErrorCategory).setAction(AnalyticsHelper.unablePlayEvent + " " + genreName)
					.setLabel(programName).setValue(1L)).build());
		}
		stopPlayback();
		playPauseImg.setImageResource(R.drawable.player_icon_play);
		return true;
	}

	/**
	 * When the stream is ready, the loading spinner gives way to the controls, rotation follows
	 * the sensor, and a play event is sent for the current entry.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		mProgressBar.setVisibility(View.GONE);
		mMediacontroller.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if(frombanner == 1){
			AnalyticsHelper.getInstance().sendEvent(mhomescreendata.getBannersection().get(currentposition).getPROG_NAME(),mhomescreendata.getBannersection().get(currentposition).getGENRE());
		}else if (genreData != null) {
			AnalyticsHelper.getInstance().sendEvent(genreData.get(currentposition).getPROG_NAME(),genreData.get(currentposition).getGENRE());
		}

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	/**
	 * While the player spinner is visible, touches are consumed and the controls do not toggle.
	 * Otherwise each ACTION_DOWN shows or hides the controls, and other actions are left
	 * unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		if (mProgressBar.getVisibility() == View.VISIBLE)
			ret = true;
		else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mMediacontroller != null) {
					if (!mMediacontroller.isShown()) {
						mMediacontroller.setVisibility(View.VISIBLE);
					} else {
						mMediacontroller.setVisibility(View.INVISIBLE);

					}

				}
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise, so the icon tracks the
	 * player rather than the last tap.
	 */
	final void updatePlayPauseIcon() {
		if (videoPlayer.isPlaying()) {
			if (playPauseImg != null) {
				playPauseImg.setImageResource(R.drawable.player_icon_pause);
			}
		} else {
			if (playPauseImg != null) {
				playPauseImg.setImageResource(R.drawable.player_icon_play);
			}
		}
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Seeks to the chosen percentage in whole seconds and restarts the updates. For example, a
	 * duration of 125,400 ms gives 125 s, and 40 % of that is 50 s, so the player seeks to 50,000
	 * ms.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (videoSeekBar.getVisibility() == View.VISIBLE) {

			handler.removeCallbacks(mUpdateTimeTask);
			int totalDuration = videoPlayer.getDuration();
			int progress = seekBar.getProgress();
			int currentduration = (int) ((totalDuration / 1000) * (progress / 100.0)) * 1000;

			// forward or backward to certain seconds
			videoPlayer.seekTo(currentduration);

			// update timer progress again
			startTimeUpdates();
		}
	}

	/**
	 * Queues the current entry's download link with the system DownloadManager and saves it as the
	 * program name plus ".3gp" in the app's download folder on external storage.
	 */
	public final void downloadVideo() {
		String downloadurl = "";
		if (frombanner == 1) {
			downloadurl = mhomescreendata.getBannersection().get(currentposition).getDOWNLOAD_LINK();
		} else {
			downloadurl = genreData.get(currentposition).getDOWNLOAD_LINK();
		}
		// Links that are null or shorter than 10 characters are rejected with a toast instead of
		// being queued.
		if (downloadurl != null && downloadurl.length() >= 10) {
			
			// create directory in extrnal storage
			String root = Environment.getExternalStorageDirectory() + "/" + ActivityUtils.getDownloadFolder(this);
			File myDir = new File(root);
			if (!myDir.exists()) {
				myDir.mkdirs();
			}
			// Spaces are percent-encoded so the link parses as a single URI.
			String strURL = downloadurl.trim().replace(" ", "%20");
			Uri uri = null;
			if (strURL != null) {
				uri = Uri.parse(strURL);
			}

			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request dnmrequest = new DownloadManager.Request(uri);
			dnmrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			dnmrequest.setAllowedOverRoaming(true);
			dnmrequest.setTitle(programName + ".3gp");
			dnmrequest.setDescription(getResources().getString(R.string.app_name));
			dnmrequest.setDestinationInExternalPublicDir(ActivityUtils.getDownloadFolder(this), programName + ".3gp");

			Toast.makeText(VideoDetailsActivity.this, "Downloading to " + Environment.getExternalStorageDirectory() + "/" + ActivityUtils.getDownloadFolder(this),
					Toast.LENGTH_LONG).show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				dnmrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			else {
				dnmrequest.setShowRunningNotification(false);
			}
			// The manager and the id returned by enqueue are kept in static fields, so they
			// outlive this activity instance.
			downloadId = downloadManager.enqueue(dnmrequest);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				dnmrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			else {
				dnmrequest.setShowRunningNotification(false);
			}

		} else {
			Toast.makeText(VideoDetailsActivity.this, "No Url to Download", Toast.LENGTH_LONG).show();
		}
	}

}
