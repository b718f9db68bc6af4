/*
 * Home screen. It sets up a custom action bar colored by the application type and places
 * HomeFragment in the content area on first creation. It sends the stored push registration ID to
 * the server unless a stored status already reads as a successful registration or deregistration.
 * Each back press pops a fragment; when no video list fragment remains, it shows an exit dialog
 * whose rate button opens the store page and then stays hidden on later visits.
 */
package com.obdanix.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obdanix.UI.Utils.FullScreenDialog;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.fragments.HomeFragment;
import com.obdanix.UI.fragments.VideoListFragment;

import cz.msebera.android.httpclient.Header;

public class MainActivity extends AppCompatActivity {
	ActionBar actionBar;
	HomeFragment homeFragment;
	Button leftButton, rightButton,neutralButton;
	AsyncHttpClient httpClient;
	private Context mContext;
	private Dialog mDialog;
	private TextView msgTextView, titleTextView;
	private ImageView mUploadView;
	private ImageView mActionBarIcon;
	
	private static final String TAG = "AndroidUploadService";
	@Override
	public void onBackPressed() {
			// super.onBackPressed is never called, so the activity closes only through a dialog
			// button; each press pops one back-stack entry first.
			FragmentManager fm=getSupportFragmentManager();
			fm.popBackStack();
			VideoListFragment videoListFragment=(VideoListFragment) fm.findFragmentById(R.id.content_videos);
			
			if(videoListFragment==null){
				
				// A new dialog is built on each qualifying back press, and the button and text
				// fields are reassigned to that dialog's views.
				final FullScreenDialog exitDialog = new FullScreenDialog(MainActivity.this);
				exitDialog.setContentView(R.layout.alert_dialog_layout);
				exitDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				exitDialog.setCanceledOnTouchOutside(false);
				titleTextView = (TextView) exitDialog
						.findViewById(R.id.dialog_title);
				msgTextView = (TextView) exitDialog.findViewById(R.id.dialog_msg);

				leftButton = (Button) exitDialog
						.findViewById(R.id.dialog_left_btn);
				rightButton = (Button) exitDialog
						.findViewById(R.id.dialog_right_btn);
				neutralButton = (Button) exitDialog
						.findViewById(R.id.dialog_neutral_btn);
				SharedPreferences sharedPreferences = getSharedPreferences(
						getPackageName(), Context.MODE_PRIVATE);
				// RATEAPP equal to "1" means the store page was already opened from this dialog,
				// so the rate button is hidden.
				String appRate = sharedPreferences.getString("RATEAPP", null);
				if (appRate != null && appRate.equalsIgnoreCase("1")) {
					neutralButton.setVisibility(View.GONE);
				} else {
					neutralButton.setVisibility(View.VISIBLE);

				}

				neutralButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// opens the app's store page and remembers that it was rated

						try {
							// The flag is written with commit, which writes synchronously, before
							// the activity finishes right after.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName()));
							SharedPreferences sharedPreferences = getSharedPreferences(
									getPackageName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("RATEAPP", "1");
							editor.commit();
							startActivity(i);
							finish();
							exitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// "Yes" closes this activity along with the dialog.
				leftButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							finish();
							exitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// "No" only dismisses the dialog, leaving the screen as it is.
				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});
				titleTextView.setText("EXIT");
				msgTextView.setText("Do you really want to Exit ?");
				leftButton.setText("Yes");
				rightButton.setText("No");
				exitDialog.show();
			}

	}
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		// Window features must be requested before super.onCreate and setContentView; the overlay
		// feature draws the action bar over the content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState); 
		// Permits everything in this thread's StrictMode policy, so blocking disk or network work
		// on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		setContentView(R.layout.activity_main);
		
		/* setup custom action bar */
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View mCustomView = mInflater.inflate(R.layout.custom_titlebar, null);  
		actionBar=getSupportActionBar();
		actionBar.setCustomView(mCustomView);
		// Only FUNNY gets the red bar; every other type, NONE included, gets orange.
		if(Application.applicationType==Application.APPLICATION_TYPES.FUNNY)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E12B28")));	
		}
		else
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF9E0D")));	
		}
		
		mActionBarIcon = (ImageView) mCustomView.findViewById(R.id.back_button_view);
		mActionBarIcon.setImageResource(R.drawable.appicon);
		mActionBarIcon.setVisibility(View.VISIBLE);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// setDisplayOptions with a single flag replaces all earlier display options, so only the
		// custom view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		String nStatus = getSharedPreferences( 
				getPackageName(), Context.MODE_PRIVATE) 
				.getString("NotificationRegistrationStatus", null);
		// The request is sent when no status is stored, or when the stored one matches neither
		// success string (compared ignoring case).
		if(nStatus==null || (!(nStatus.equalsIgnoreCase("Registraion is Successful")) && !(nStatus.equalsIgnoreCase("DeRegistraion is Successful")))){
		String registrationId = getSharedPreferences( 
				getPackageName(), Context.MODE_PRIVATE) 
				.getString("RegistrationId", null);
		// Without a stored registration ID, nothing is sent.
		if (registrationId != null) {
			httpClient = new AsyncHttpClient();
			String url = "http://m.videoportal.example/Notifications/RegistrationRequest?regID="
					+ registrationId;
			url = url + "&imei=";
			url = url + sessionData.getInstance().imei;
						// The query carries the registration ID, the identifier from sessionData,
						// reqType 1, the app name and Application's Android ID.
						url = url + "&reqType=" + 1 + "&appName="
			+ getResources().getString(R.string.app_name)
			+ "&aid=";
			url = url + Application.androidId;
			// Spaces are the only characters escaped, e.g. an app name "My Videos" is sent as
			// My%20Videos.
			url = url.trim().replace(" ", "%20");
			httpClient.get(MainActivity.this, url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String str = new String(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		}
		}
		
		homeFragment=HomeFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Added only when savedInstanceState is null, because on recreation the fragment manager
		// restores the earlier fragment and adding again would stack a second copy.
		if (homeFragment != null && savedInstanceState == null) {
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.content_home, homeFragment);
				transaction.commit();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	} 
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	 
	 
		// Returns true without inflating anything, so the menu has no items.
		return true; 
	} 
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	 
	 
		int id = item.getItemId(); 
		 
		// The settings item is consumed with no action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) { 
			return true; 
	  	} 
		return super.onOptionsItemSelected(item); 
	}

	
}
