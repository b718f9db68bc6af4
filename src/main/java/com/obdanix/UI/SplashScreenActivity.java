/*
 * A launch screen that loads home page data before showing MainActivity. onCreate starts the push
 * registration service when Play Services is available, then issues one asynchronous GET. On
 * success the JSON body is parsed into HomeData and stored in the shared sessionData map under
 * "HomeData"; MainActivity is then started with this activity's extras, and the splash finishes.
 * On failure it shows a toast and finishes without opening the main screen. A local receiver for
 * the two registration actions is registered in onResume and removed in onPause.
 */
package com.obdanix.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.HomeData;
import com.obdanix.UI.notification.GCMRegistrationIntentService;

import cz.msebera.android.httpclient.Header;

public class SplashScreenActivity extends Activity
{	
	HomeData homeData;
	AsyncHttpClient httpClient;
	Gson gson;
	 //Progress Bar With Custom Color...
	private ProgressBar mProgressBar;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
   
    
        //Progress Bar With Custom Color...
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        getActionBar().hide();
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("RegistrationSuccess"))
                {
                    String token = intent.getStringExtra("token");
                }
                else if (intent.getAction().equals("RegistrationError"))
                {
                }
                else
                {
                }
            }
        };
        // The registration service starts only when Play Services reports SUCCESS; the home data
        // request below runs in either case.
        if (checkPlayServices())
        {
            Intent gcIntent = new Intent(this, GCMRegistrationIntentService.class);
            startService(gcIntent);
        }

        
        httpClient=new AsyncHttpClient();
        // The values below are encoded here, so the client must not decode and re-encode the URL.
        httpClient.setURLEncodingEnabled(false);
        // Only the app name, Android id and account name are Uri.encode'd; the trim and space
        // replacement below then turn any remaining raw spaces in the whole string into %20.
        String urlstring="http://m.portal.example/VP/homePageData.action?client=APP_CLIENT"+
		"&appName="+ Uri.encode(getResources().getString(R.string.app_name))+
		"&aid="+Uri.encode(Application.androidId)+"&mid="+Uri.encode(Application.googleAccountName);	        
		urlstring=urlstring.trim();
		urlstring=urlstring.replace(" ", "%20");
		httpClient.get(SplashScreenActivity.this, urlstring,
				new AsyncHttpResponseHandler() 
				{
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) 
		    {
        	// Decodes the body with the platform default charset, which is UTF-8 on Android.
        	String str=new String(response);
			 gson=new Gson();
			 homeData=gson.fromJson(str, HomeData.class);
			 // Stored before MainActivity is started, so the data is already in the session map
			 // when that activity is created.
			 sessionData.getInstance().dataMap.put("HomeData",homeData);
		     Intent intent=new Intent(SplashScreenActivity.this, MainActivity.class); 
		        // Extras this splash was launched with are passed on to the main screen unchanged.
		        ActivityUtils.copyExtras(getIntent(), intent);
				startActivity(intent);
				// Finishing takes the splash off the back stack, so Back from the main screen does
				// not return here.
				finish();			 
			  }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable arg0) 
		    {
		    	Toast.makeText(SplashScreenActivity.this, "Unable to connect, please try again later", Toast.LENGTH_LONG).show();
		    	// On failure no other screen is started, so the launch ends after the toast.
		    	finish();
		      }						
		    });
        // Sent right away, before the request above has completed.
        AnalyticsHelper.getInstance().sendScreenView(AnalyticsHelper.splashScreenName);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
        // A null intent or one without extras skips the check; an "alreadyRunning" extra leads to
        // no action here.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("alreadyRunning"))
            {
            }
        }
    }
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();    	
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // The same receiver is registered under two filters so it hears both actions; the single
        // unregister call in onPause removes it for both.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }
    private boolean checkPlayServices()
    {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }
}
