/*
 * Shows another user's profile: name, about text and picture for the email id passed in the
 * launching intent. onCreate hides the texts and progress bars, then starts GettingUserData, which
 * fetches a User in the background while a one-second Timer counts down. A result fills the texts
 * and starts a Volley image load. A null result, or the countdown running out, shows an error
 * dialog whose OK button closes the screen. Analytics events and activity start and stop are
 * reported through EasyTracker.
 */
package com.lanraria.insmscollection;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanraria.insmscollection.base.BaseSticker;
import com.lanraria.insmscollection.bean.User;
import com.lanraria.insmscollection.getjson.GetUserData;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.network.VolleySinglton;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class AuthorProfile extends BaseSticker
{
	private Toolbar toolbar;
	private EasyTracker easyTracker;
	private ProgressBar mNameProgressBar,mAboutYoutProgressBar;
	private GetUserData get_author_data;
	private String gmail_id;
	private TextView name_text,about_you_text;
	private VolleySinglton volleySinglton;
	private ImageLoader imageLoader;
	private ImageView profile_pic;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private ConnectionDetector detector;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_profile);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The launching intent must carry a "gmail_id" extra, because getExtras() returns null for
		// an intent without extras; the id is also used later to build the picture address.
		gmail_id = getIntent().getExtras().getString("gmail_id");

		volleySinglton = VolleySinglton.getInstance();
		imageLoader = volleySinglton.getImageLoader();

		profile_pic = (ImageView) findViewById(R.id.profile_pic);
		name_text = (TextView) findViewById(R.id.name_text);
		about_you_text = (TextView) findViewById(R.id.about_you_text);

		name_text.setVisibility(View.GONE);
		about_you_text.setVisibility(View.GONE);

		get_author_data = new GetUserData();

		mNameProgressBar = (ProgressBar) findViewById(R.id.name_progressBar);
		mNameProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());

		mAboutYoutProgressBar = (ProgressBar) findViewById(R.id.about_you_progressBar);
		mAboutYoutProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());

		// Both start hidden, and GettingUserData shows them as its first step.
		mNameProgressBar.setVisibility(View.GONE);
		mAboutYoutProgressBar.setVisibility(View.GONE);

		new GettingUserData().execute();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);

		detector = new ConnectionDetector(this);
		easyTracker = EasyTracker.getInstance(this);
		if(detector.isConnectingToInternet())
		{
			// The view event is sent only when the device reports a connection, so offline visits
			// aren't counted.
			easyTracker.send(MapBuilder.createEvent("view", "my_profile", "my_profile", null).build());
		}

	}
	@Override
	public void onStart() 
	{
		super.onStart();
		// activityStart here and activityStop in onStop are paired so EasyTracker can follow when
		// the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	private class GettingUserData extends AsyncTask<Void, Void, User>
	{
		/**
		 * user stays null if getJson throws; check_time holds the seconds the watchdog has left.
		 */
		User user = null;
		private Timer time;
		private int check_time;
		private TimerTask task;
		@Override
		protected User doInBackground(Void... params)
		{
			// doInBackground runs off the main thread, so the spinners are switched on through
			// runOnUiThread, and that post may run after the network call has begun.
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					mNameProgressBar.setVisibility(View.VISIBLE);
					mAboutYoutProgressBar.setVisibility(View.VISIBLE);
					name_text.setVisibility(View.GONE);
					about_you_text.setVisibility(View.GONE);
				}
			});

			// Timeout watchdog: counts down once per second, then reports the request as failed
			time = new Timer();
			check_time=20;
			task = new TimerTask() 
			{

				@Override
				public void run() 
				{
					runOnUiThread(new Runnable() 
					{

						@Override
						public void run()
						{
							if(isFinishing())
							{
								// The screen is closing: stop counting and show it no dialog.
								time.cancel();
							}
							else if(check_time>0)
							{
								check_time--;
							}
							else
							{
								// Calling onCancelled directly only shows the error UI; it doesn't
								// cancel the AsyncTask, so getJson keeps running and onPostExecute
								// can still follow.
								onCancelled();
								time.cancel();
							}
						}
					});
				}
			};
			// A fixed rate of 1000 ms with no delay: the tick at 0 s takes 20 to 19, the tick at
			// 19 s reaches 0, and the tick at 20 s shows the error, so the timeout is about 20
			// seconds.
			time.scheduleAtFixedRate(task, 0, 1000);
			// isCancelled is true only after cancel() on this task; the watchdog's direct
			// onCancelled call doesn't set it.
			if(isCancelled())
				return null;
			try
			{
				user = get_author_data.getJson(AuthorProfile.this,gmail_id);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Null after IOException or JSONException, and onPostExecute then shows the error.
			return user;
		}


		@Override
		protected void onPostExecute(User result)
		{
			super.onPostExecute(result);
			// Stops the watchdog so that a result arriving in time gets no timeout dialog.
			time.cancel();
			if(result!=null)
			{
				// onPostExecute already runs on the main thread, so runOnUiThread runs this block
				// at once, before setText.
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						mNameProgressBar.setVisibility(View.GONE);
						mAboutYoutProgressBar.setVisibility(View.GONE);
						name_text.setVisibility(View.VISIBLE);
						about_you_text.setVisibility(View.VISIBLE);
					}
				});
				name_text.setText(result.getName());
				about_you_text.setText(result.getAbout_you());

				Log.e("authorimg","http://app-host.example/android_app/uploaded/"+gmail_id.replace("@gmail.com", "").trim()+".jpg");

				imageLoader.get("http://app-host.example/android_app/uploaded/"+gmail_id.replace("@gmail.com", "").trim()+".jpg",new ImageListener() {
					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) 
					{
						// Volley's ImageLoader can call this first with isImmediate true and a
						// null bitmap when the image isn't cached, then again with the loaded
						// bitmap.
						profile_pic.setImageBitmap(response.getBitmap());
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any load error shows the bundled default image instead.
						profile_pic.setImageResource(R.drawable.default_user);
					}
				});
			}
			else
			{
				// A null result, from an IOException or JSONException in getJson, takes the same
				// error path as the timeout.
				onCancelled();
			}



		}
		@Override
		protected void onCancelled()
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					mNameProgressBar.setVisibility(View.GONE);
					mAboutYoutProgressBar.setVisibility(View.GONE);
					name_text.setVisibility(View.VISIBLE);
					about_you_text.setVisibility(View.VISIBLE);
				}
			});
			// A centered, untitled dialog with a transparent window background, so only the
			// dialog_error layout shows. Back or an outside touch dismisses it and leaves the
			// screen open.
			final Dialog dialog = new Dialog(AuthorProfile.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(WMLP);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_error);
			dialog.setCancelable(true);

			Button ok_btn = (Button)dialog.findViewById(R.id.ok_btn);
			ok_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// OK closes the whole profile screen, not just the dialog.
					AuthorProfile.this.finish();
				}
			});

			dialog.show();
		}
	}
}
