/*
 * Shows one message passed in through the launching Intent, fetches its author, date and like
 * counts in the background, and lets the user like, unlike, rate, favourite or share it. Likes and
 * unlikes change the on-screen counts only when the local DataHandler store accepts them. Likes,
 * unlikes and ratings are sent to the server by short AsyncTasks, and only when a connection is
 * detected. The detail fetch hides the action controls until a result arrives, and a one-second
 * countdown shows an error dialog once twenty ticks have passed. Sharing builds its own chooser
 * dialog from the activities that accept plain-text sends.
 */
package com.lanraria.insmscollection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanraria.insmscollection.base.BaseSticker;
import com.lanraria.insmscollection.bean.MyMessage;
import com.lanraria.insmscollection.bean.SMSDetail;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.AddLike;
import com.lanraria.insmscollection.getjson.AddRate;
import com.lanraria.insmscollection.getjson.GetSingleMessageDetail;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.network.VolleySinglton;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Runs as a BaseSticker screen; every view and helper below is created in onCreate, so the
 * listeners and background tasks may rely on them being set.
 */
public class SingleMessage extends BaseSticker {
	/**
	 * Values read from the Intent extras: id keys every local and server like or rate call, type
	 * is stored with likes and rates, and userImg is used for the avatar file name and passed on
	 * as the profile id.
	 */
	private String id, message, type, userImg;
	private GetSingleMessageDetail get_message_detail;
	private TextView single_sms, author_name, date;
	private ImageView share_btn, fav_btn, authorImg;
	private ImageLoader imageLoader;
	private MyMessage My_Message;
	private DataHandler data_handler;
	private VolleySinglton volleySinglton;

	private AddRate add_rate;
	private AddLike add_like;

	private Button like_btn, unlike_btn;
	private RatingBar rating_bar;

	private TextView share_dialog_title;
	private ListView share_app_lv;
	private ConnectionDetector detector;
	private ProgressBar mProgressBar;
	private ShareAdapter adapter;

	private EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_message);

		data_handler = new DataHandler(this);
		Intent i = getIntent();
		// getExtras() must be non-null; message and userImg are dereferenced without checks below,
		// so a missing key throws.
		id = i.getExtras().getString("id");
		message = i.getExtras().getString("message");
		type = i.getExtras().getString("type");
		userImg = i.getExtras().getString("userImg");

		single_sms = (TextView) findViewById(R.id.single_sms);

		volleySinglton = VolleySinglton.getInstance();
		imageLoader = volleySinglton.getImageLoader();

		author_name = (TextView) findViewById(R.id.author);
		date = (TextView) findViewById(R.id.date);
		authorImg = (ImageView) findViewById(R.id.authorImg);

		detector = new ConnectionDetector(this);
		get_message_detail = new GetSingleMessageDetail();
		share_btn = (ImageView) findViewById(R.id.share_button);
		fav_btn = (ImageView) findViewById(R.id.fav_button);
		My_Message = new MyMessage();
		add_rate = new AddRate();
		add_like = new AddLike();

		like_btn = (Button) findViewById(R.id.like_button);
		unlike_btn = (Button) findViewById(R.id.unlike_button);

		rating_bar = (RatingBar) findViewById(R.id.rate);

		mProgressBar = (ProgressBar) findViewById(R.id.sms_progressbar);
		mProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());

		// Turns four HTML numeric entities back into their characters, so "it&#39;s" displays as
		// "it's"; any other entity stays as it is.
		single_sms.setText(message.replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));

		Log.e("authorimg", "http://insms.example/android_app/uploaded/" + userImg.replace("@gmail.com", "").trim() + ".jpg");
		imageLoader.get("http://insms.example/android_app/uploaded/" + userImg.replace("@gmail.com", "").trim() + ".jpg", new ImageListener() {

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley can call this first with a null bitmap while the request is in flight,
				// which leaves the view empty until the real image arrives.
				authorImg.setImageBitmap(response.getBitmap());
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any load failure, including a missing file on the server, falls back to the
				// bundled default avatar.
				authorImg.setImageResource(R.drawable.default_user);
			}
		});

		authorImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SingleMessage.this, AuthorProfile.class);
				// The author screen receives the raw userImg value, not the stripped file name.
				i.putExtra("gmail_id", userImg);
				startActivity(i);
			}

		});

		easyTracker = EasyTracker.getInstance(this);
		// The analytics view event is sent only when a connection is detected.
		if (detector.isConnectingToInternet()) {
			easyTracker.send(MapBuilder.createEvent("view", "single_message", // Action
																				// (required)
					"single_message", // Label
					null) // Value
							.build());
		}

		// With no connection the detail request never starts, and the OK button of this dialog
		// closes the whole screen rather than just the dialog.
		if (!detector.isConnectingToInternet()) {
			final Dialog dialog = new Dialog(SingleMessage.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(WMLP);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_error);
			dialog.setCancelable(true);
			Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
			ok_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SingleMessage.this.finish();
				}
			});
			dialog.show();

		} else {
			new GetMessageDetail().execute();
		}

		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				shareMessage(message, "Send Message");
			}

		});

		fav_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The single My_Message object is reused, so each tap overwrites its text before
				// it is handed to the store; the toast appends whatever status string addMyMessage
				// returns.
				My_Message.setMessage(message);
				String responce = data_handler.addMyMessage(My_Message);
				Toast.makeText(SingleMessage.this, "Message is " + responce, Toast.LENGTH_SHORT).show();

			}

		});

		like_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("islike", "" + data_handler.checkIsLikeNo(id));

				// Checked before addLike, so a message the user had marked "no" loses one unlike
				// before gaining a like: with counts 5 and 3, a switch from unlike to like shows 6
				// and 2.
				if (data_handler.checkIsLikeNo(id)) {
					// The counts are parsed from the button text, which must hold a plain integer
					// such as the one set from the fetched detail.
					unlike_btn.setText("" + (Integer.parseInt(unlike_btn.getText().toString()) - 1));
				}

				// The server call and the count increment happen only when addLike returns true;
				// if it returns false, nothing on screen changes.
				if (data_handler.addLike(id, type, "yes")) {
					if (detector.isConnectingToInternet()) {
						// "1" is the value sent for a like and "2" for an unlike.
						new AddingLike("1").execute();
					}
					like_btn.setText("" + (Integer.parseInt(like_btn.getText().toString()) + 1));
				}
			}
		});

		unlike_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("islike", "" + data_handler.checkIsLikeNo(id));

				// Mirrors the like handler: an earlier "yes" is taken back from the like count
				// before the unlike is added.
				if (data_handler.checkIsLikeYes(id)) {
					like_btn.setText("" + (Integer.parseInt(like_btn.getText().toString()) - 1));
				}

				if (data_handler.addUnlike(id, type, "no")) {
					if (detector.isConnectingToInternet()) {
						new AddingLike("2").execute();
					}
					unlike_btn.setText("" + (Integer.parseInt(unlike_btn.getText().toString()) + 1));
				}
			}
		});

		// The stored rating is set before the listener is attached, so restoring it does not save
		// or upload it again.
		rating_bar.setRating(data_handler.getRate(id));

		rating_bar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Each change is saved as text such as "3.5" and, when a connection is detected,
				// sent with the same string.
				data_handler.addRate(id, type, rating + "");
				if (detector.isConnectingToInternet()) {
					new AddingRate(rating + "").execute();
				}
			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Requests an ad with the emulator registered as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);

	}

	/**
	 * Marks the instruction as seen in the store before showing it; OK only dismisses the dialog.
	 */
	public void InstructionDialog() {
		data_handler.updateProfileInstruction();
		final Dialog dialog = new Dialog(SingleMessage.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(WMLP);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.instruction_profile);
		dialog.setCancelable(true);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Builds a custom share chooser: queries all plain-text ACTION_SEND handlers, moves some
	 * well-known apps into fixed slots, then shows them in a dialog list.
	 */
	private void shareMessage(final String message, String Title) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);

		// Move well-known messaging apps to fixed positions at the top of the list
		for (int i = 0; i < activities.size(); i++) {
			// Labels are compared lowercased against exact names, so "WhatsApp" matches but a
			// label with extra words does not.
			String p_name = activities.get(i).activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase();
			// Each match is swapped into its slot and the slot's previous occupant moves to the
			// match's old index; slots past 0 need a list longer than the slot index. For example,
			// whatsapp found at index 4 trades places with the entry at index 0.
			if (p_name.equals("whatsapp")) {
				ResolveInfo ex = activities.get(0);
				activities.set(0, activities.get(i));
				activities.set(i, ex);
			} else if (p_name.equals("facebook") && activities.size() > 1) {
				ResolveInfo ex = activities.get(1);
				activities.set(1, activities.get(i));
				activities.set(i, ex);
			} else if (p_name.equals("skype") && activities.size() > 3) {
				ResolveInfo ex = activities.get(3);
				activities.set(3, activities.get(i));
				activities.set(i, ex);
			}

			else if (p_name.equals("viber") && activities.size() > 2) {
				ResolveInfo ex = activities.get(2);
				activities.set(2, activities.get(i));
				activities.set(i, ex);
			}

			else if (p_name.equals("hangouts") && activities.size() > 4) {
				ResolveInfo ex = activities.get(4);
				activities.set(4, activities.get(i));
				activities.set(i, ex);
			}

			else if (p_name.equals("messaging") && activities.size() > 6) {
				ResolveInfo ex = activities.get(6);
				activities.set(6, activities.get(i));
				activities.set(i, ex);
			}

			else if (p_name.equals("messenger") && activities.size() > 5) {
				ResolveInfo ex = activities.get(5);
				activities.set(5, activities.get(i));
				activities.set(i, ex);
			}

			else if (p_name.equals("clip manager") && activities.size() > 7) {
				ResolveInfo ex = activities.get(7);
				activities.set(7, activities.get(i));
				activities.set(i, ex);
			}
		}
		final Dialog dialog = new Dialog(SingleMessage.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(WMLP);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.share_dialog);
		dialog.setCancelable(true);

		share_dialog_title = (TextView) dialog.findViewById(R.id.title_share_dialog);

		share_dialog_title.setText(Title);
		share_app_lv = (ListView) dialog.findViewById(R.id.share_service_app_lv);
		// The adapter gets an array copy of the reordered list, so positions in the dialog match
		// the order built above.
		adapter = new ShareAdapter(SingleMessage.this, activities.toArray());
		share_app_lv.setAdapter(adapter);
		share_app_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(position);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Targets the chosen activity directly by package and class name, so no system
				// chooser appears.
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				intent.setType("text/plain");
				// Besides the entity replacements done for display, the two-character sequence
				// backslash-n becomes the platform line separator in the shared text.
				intent.putExtra(Intent.EXTRA_TEXT, message.replace("\\n", System.getProperty("line.separator")).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * List adapter over ResolveInfo entries held as Object[]; each row shows the app label and
	 * icon.
	 */
	public class ShareAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Object[] items;
		Context context;

		public ShareAdapter(Context context, Object[] items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderShare holder;
			// Rows are recycled: a new row is inflated and its views cached in a holder only when
			// no convertView is given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.share_app_list_row, null);

				holder = new ViewHolderShare();

				holder.name = (TextView) convertView.findViewById(R.id.share_app_name);
				holder.logo = (ImageView) convertView.findViewById(R.id.share_app_logo);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolderShare) convertView.getTag();

			}

			// Label and icon are loaded from the package manager on every bind, including recycled
			// rows.
			holder.name.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			holder.logo.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

			return convertView;
		}
	}

	/**
	 * Holds a row's views in its tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolderShare {
		ImageView logo;
		TextView name;

	}

	/**
	 * Fetches the message detail off the main thread and shows either the filled-in controls or
	 * the error dialog.
	 */
	private class GetMessageDetail extends AsyncTask<Void, Void, SMSDetail> {

		private TimerTask task;
		private Timer time;
		private int check_time;
		SMSDetail message_detail = null;

		@Override
		protected SMSDetail doInBackground(Void... params) {

			// View changes must run on the main thread, so the controls are disabled and hidden
			// there while the spinner shows.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					like_btn.setEnabled(false);
					unlike_btn.setEnabled(false);
					rating_bar.setEnabled(false);
					mProgressBar.setVisibility(View.VISIBLE);
					share_btn.setVisibility(View.GONE);
					fav_btn.setVisibility(View.GONE);
					like_btn.setVisibility(View.GONE);
					unlike_btn.setVisibility(View.GONE);
					rating_bar.setVisibility(View.GONE);
				}
			});

			// Shows the error dialog if the request takes longer than 20 seconds
			time = new Timer();
			// The task fires at once and then every second, so ticks at 0 through 19 seconds count
			// 20 down to 0 and the tick at 20 seconds shows the dialog.
			check_time = 20;
			task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isFinishing()) {
								// The screen is closing: stop counting and show it no dialog.
								time.cancel();
							} else if (check_time > 0) {
								check_time = check_time - 1;
							} else {
								// Called directly here, it only shows the error dialog.
								onCancelled();
								time.cancel();
							}
						}
					});
				}

			};
			time.scheduleAtFixedRate(task, 0, 1000);

			try {
				message_detail = get_message_detail.getJson(SingleMessage.this, id);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A null result, from a thrown exception, a null from getJson or a cancelled task,
			// leads to the error dialog in onPostExecute.
			return isCancelled() ? null : message_detail;
		}

		@Override
		protected void onPostExecute(final SMSDetail result) {
			// Stops the countdown so the timeout dialog cannot appear after a result has arrived.
			time.cancel();
			if (result != null) {
				// onPostExecute already runs on the main thread, so runOnUiThread runs this block
				// at once.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						like_btn.setEnabled(true);
						unlike_btn.setEnabled(true);
						rating_bar.setEnabled(true);
						mProgressBar.setVisibility(View.GONE);
						share_btn.setVisibility(View.VISIBLE);
						fav_btn.setVisibility(View.VISIBLE);
						like_btn.setVisibility(View.VISIBLE);
						unlike_btn.setVisibility(View.VISIBLE);
						rating_bar.setVisibility(View.VISIBLE);
					}
				});

				// These texts become the numbers the like and unlike handlers later parse and
				// adjust.
				like_btn.setText(result.getLike());
				unlike_btn.setText(result.getUnlike());

				author_name.setText("Author :" + result.getAuthor().trim());
				date.setText("Date : " + result.getDate().trim());
				// The instruction dialog is shown only when the store's category-instruction flag
				// reads "no".
				if (data_handler.getCategoryInstruction().equals("no")) {
					InstructionDialog();
				}

			} else {
				// A failed request gets the same error dialog as a timeout.
				onCancelled();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Error dialog shared by timeouts and failed requests; unlike the offline dialog in
			// onCreate, its OK button keeps the screen open.
			final Dialog dialog = new Dialog(SingleMessage.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(WMLP);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_error);
			dialog.setCancelable(true);
			Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
			ok_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library sees when this screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Sends one like ("1") or unlike ("2") for this message together with the profile email from
	 * the store; the reply is only logged.
	 */
	private class AddingLike extends AsyncTask<Void, Void, String> {
		String like;

		AddingLike(String like) {
			this.like = like;
		}

		@Override
		protected String doInBackground(Void... params) {
			String responce = null;
			try {
				// IO and JSON failures are printed and leave the response null, which is logged as
				// "null".
				responce = add_like.addLike(SingleMessage.this, id, data_handler.getProfileEmailId(), like);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("responce for like", "" + result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends one rating value for this message together with the profile email; the reply is only
	 * logged, and a failure leaves it null.
	 */
	private class AddingRate extends AsyncTask<Void, Void, String> {
		String rate;

		AddingRate(String rate) {
			this.rate = rate;
		}

		@Override
		protected String doInBackground(Void... params) {
			String responce = null;
			try {
				Log.e("r", rate);
				responce = add_rate.addRate(SingleMessage.this, id, data_handler.getProfileEmailId(), rate);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responce;

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("responce for rate", "" + result);
			super.onPostExecute(result);
		}

	}

}
