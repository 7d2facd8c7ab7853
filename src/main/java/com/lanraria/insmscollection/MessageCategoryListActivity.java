/*
 * Shows the list of message categories and sets up the user's profile email. onCreate reads Google
 * accounts from AccountManager. If no email is stored yet in DataHandler, the only matching
 * account is stored, or the user picks one from a dialog that can't be dismissed; AddingEmail then
 * sends it to the server while GettingUserData copies the server's name and about text into the
 * local store. FirstLoadDataTask fetches the category names and sorts them into the adapter, and
 * on failure or a 20-second timeout it shows a retry button and an error dialog. Tapping a
 * category opens MessageListActivity, Search filters the adapter, and leaving may open RateApp and
 * an interstitial ad.
 */
package com.lanraria.insmscollection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanraria.insmscollection.base.MasterActivity;
import com.lanraria.insmscollection.bean.User;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.AddUserEmail;
import com.lanraria.insmscollection.getjson.GetSmsType;
import com.lanraria.insmscollection.getjson.GetUserData;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;

public class MessageCategoryListActivity extends MasterActivity
{
    private Toolbar toolbar;
    private DataHandler dbhandler;
    private InterstitialAd interstitial;
    /**
     * Account names that pass Patterns.EMAIL_ADDRESS, in the order AccountManager returns them.
     */
    private ArrayList<String> email_list;
    private ArrayAdapter<String>message_category_adapter;
    private SharedPreferences sharedpreferences;
    private GetUserData get_user_data;
    private AddUserEmail add_email;
    private ProgressBar load_more_progressbar;
    private ConnectionDetector detector;
    private GetSmsType get_sms_type_list;
    private final Handler handler = new Handler();
    /**
     * top_line, chck_i_n and retry_btn are shown together when there is no connection or loading
     * fails, and are hidden after a successful load.
     */
    private TextView top_line, chck_i_n;
    private ListView message_category_list;
    private EasyTracker easyTracker = null;
    ArrayList<String> reload_list = null;
    private Button retry_btn,ok_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        reload_list = new ArrayList<String>();

        chck_i_n = (TextView) findViewById(R.id.check_i_n);
        chck_i_n.setVisibility(View.GONE);

        detector = new ConnectionDetector(MessageCategoryListActivity.this);
        get_user_data = new GetUserData();
        get_sms_type_list = new GetSmsType();
        add_email = new AddUserEmail();
        dbhandler = new DataHandler(MessageCategoryListActivity.this);

        top_line = (TextView) findViewById(R.id.top_line);
        top_line.setVisibility(View.GONE);

        load_more_progressbar = (ProgressBar) findViewById(R.id.load_more_progressBar);
        load_more_progressbar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());
        load_more_progressbar.setVisibility(View.GONE);

        retry_btn = (Button) findViewById(R.id.retry_btn);
        retry_btn.setVisibility(View.GONE);

        // Each tap starts a new FirstLoadDataTask, whose onPreExecute hides this button at once.
        retry_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                new FirstLoadDataTask().execute();
            }
        });
        
        /*-----------------------------Getting gmail accounts------------------------------------------*/
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        email_list = new ArrayList<String>();
        for (Account account : accounts)
        {
            // Only Google account names that look like email addresses are kept; the others are
            // skipped.
            if (emailPattern.matcher(account.name).matches())
            {
                String primaryEmailID = account.name;
                email_list.add(primaryEmailID);
            }
        }
        if(email_list!=null && !email_list.isEmpty())
        {
            // Once a profile email is stored, this whole block is skipped, so neither the picker
            // nor AddingEmail nor GettingUserData runs here again.
            if(dbhandler.getProfileEmailId().equals(""))
            {
                // With two or more accounts the choice is left to the user, and the dialog's click
                // handler does the same storing and fetching as the single-account branch.
                if(email_list.size()>1)
                {
                    SelectEmailId(email_list);
                }
                else
                {
                    // The id is stored before the server call, so it stays saved even when the
                    // device is offline and AddingEmail is skipped.
                    dbhandler.updateProfileEmailId(email_list.get(0));
                    if(detector.isConnectingToInternet())
                    {
                        new AddingEmail(email_list.get(0)).execute();
                    }
                    if(!dbhandler.getProfileEmailId().equals(""))
                    {
                        // The fetch runs whatever the connection check above said; if it fails,
                        // the stored name and about text stay unchanged.
                        new GettingUserData().execute();
                    }
                }
            }
        }


        /*-----------------------------end of getting gmail accounts------------------------------------------*/

        /*-----------------------------start of google analytics------------------------------------------*/
        easyTracker = EasyTracker.getInstance(MessageCategoryListActivity.this);
        if(detector.isConnectingToInternet())
        {
            // Sent only when the device reports a connection.
            easyTracker.send(MapBuilder.createEvent("your_action", "envet_name", "button_name/id",null).build() );
        }
        /*-----------------------------End of google analytics------------------------------------------*/

        /*----------------------------tool bar code start-----------------------------------*/
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment must exist in activity_launcher under this id, or findFragmentById
        // returns null and setUp fails.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout),toolbar);
        /*----------------------------tool bar code end-----------------------------------*/

        message_category_list = (ListView)findViewById(R.id.message_category_lv);

        // Created empty; FirstLoadDataTask fills it and Search filters it.
        message_category_adapter=new ArrayAdapter<String>(this, R.layout.message_category_row,R.id.message_category_tv);
        message_category_list.setAdapter(message_category_adapter);

        // Without a connection no load is tried, and the retry button and messages are shown
        // instead.
        if(detector.isConnectingToInternet())
        {
            new FirstLoadDataTask().execute();
        }
        else
        {
            retry_btn.setVisibility(View.VISIBLE);
            top_line.setVisibility(View.VISIBLE);
            chck_i_n.setVisibility(View.VISIBLE);
        }

        message_category_list.setOnItemClickListener(new OnItemClickListener() {

            private Intent sms;
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
            {
                String item_name = (String)message_category_list.getItemAtPosition(position);
                sms = new Intent(MessageCategoryListActivity.this,MessageListActivity.class);
                sms.putExtra("title", item_name);
                // type is the title with each space turned into an underscore, so "Good Morning"
                // gives "Good_Morning".
                sms.putExtra("type", item_name.replace(" ", "_"));
                startActivity(sms);
            }
        });

        /*--------------------------------admob ads----------------------------------*/
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);

        // Loaded now so it may be ready by the time onBackPressed calls displayInterstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstatial_id2));

        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(interstitialRequest);

        /*-----------------------------end of admob ads------------------------------------------*/
    }

    /**
     * Builds a centered, untitled dialog that lists the given emails. Back and outside touches
     * don't close it, so the only way out is to pick an address. The pick is stored, sent to the
     * server if the device is online and used to fetch user data, and then the dialog closes.
     */
    public void SelectEmailId(ArrayList<String> emails)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_select_emailid);

        ListView email_lv = (ListView)dialog.findViewById(R.id.email_list);

        final ArrayAdapter<String> adapter_emails = new ArrayAdapter<String>(this, R.layout.select_email_row, R.id.email_text,emails);
        Log.e("s", ""+emails.size());
        email_lv.setAdapter(adapter_emails);
        email_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
            {
                Log.e("selected email", adapter_emails.getItem(position));
                dbhandler.updateProfileEmailId(adapter_emails.getItem(position));
                if(detector.isConnectingToInternet())
                {
                    new AddingEmail(adapter_emails.getItem(position)).execute();
                }
                if(!dbhandler.getProfileEmailId().equals(""))
                {
                    new GettingUserData().execute();
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();

    }

    /*---------------------------AsyncTask for getting userdata-------------------------------------*/
    private class GettingUserData extends AsyncTask<Void, Void, User>
    {
        User user = null;
        private Timer time;
        private int check_time;
        private TimerTask task;

        @Override
        protected User doInBackground(Void... params)
        {
            // Stops early only if cancel() was called on this task before it ran.
            if(isCancelled())
                return null;

            // Timeout watchdog: counts down once per second, then reports the request as failed
            time = new Timer();
            // About six seconds. Ticks run every 1000 ms from 0, so 6 reaches 0 at 5 s and the
            // tick at 6 s calls onCancelled. That method is empty here, so the expiry only stops
            // the timer.
            check_time=6;
            task = new TimerTask() {

                @Override
                public void run()
                {
                    runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run()
                        {
                            if(check_time>0)
                            {
                                check_time--;
                            }
                            else
                            {
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            time.scheduleAtFixedRate(task, 0, 1000);
            try
            {		
                // Uses the email stored in DataHandler, so the id chosen in onCreate or
                // SelectEmailId must be saved before this task starts.
                user = get_user_data.getJson(MessageCategoryListActivity.this,dbhandler.getProfileEmailId());
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
            return user;		
        }

        @Override
        protected void onPostExecute(User result)
        {
            super.onPostExecute(result);
            // A null result, after a caught exception, leaves the stored profile untouched.
            if(result!=null)
            {
                // Double quotes, apostrophes and commas are stored as numeric references without a
                // trailing semicolon, so O'Neil, Jr becomes O&#39Neil&#44 Jr.
                dbhandler.updateProfileName(result.getName().replace("\"","&#34").replace("'", "&#39").replace(",","&#44"));
                dbhandler.updateProfileAboutYou(result.getAbout_you().replace("\"","&#34").replace("'", "&#39").replace(",","&#44"));
            }
        }

        @Override
        protected void onCancelled() 
        {
        }

    }


    /*-------------------------------AsyncTask for getting sms type list---------------------------------*/
    private class FirstLoadDataTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        ArrayList<String> first_message_type_list = null;
        private Timer time;
        private int check_time;
        private TimerTask task;

        @Override
        protected void onPreExecute() 
        {
            // onPreExecute already runs on the main thread, so this block runs at once: spinner
            // and header on, retry button and connection message off.
            runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    load_more_progressbar.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.GONE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                }
            });
            super.onPreExecute();
        }
        @Override
        protected ArrayList<String> doInBackground(Void... params) 
        {
            // Timeout watchdog: counts down once per second, then reports the request as failed
            time = new Timer();
            // The same 20-second watchdog: the first 20 ticks count down, and the 21st, at about
            // 20 s, shows the error dialog.
            check_time=20;
            task = new TimerTask() {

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
                                // Called directly, so only the error UI appears; the request
                                // continues, and onPostExecute may still fill the list afterwards.
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            time.scheduleAtFixedRate(task, 0, 1000);
            try
            {
                Log.e("get","get");
                first_message_type_list = get_sms_type_list.getJson(MessageCategoryListActivity.this);
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // A list fetched after cancel() is discarded as null.
            if(isCancelled())
                return null;
            else
                return first_message_type_list;
        }
        @Override
        protected void onPostExecute(ArrayList<String> result) 
        {
            super.onPostExecute(result);
            // Stops the watchdog so that a result arriving in time gets no error dialog; the timer
            // may already have fired by then.
            time.cancel();
            if(result!=null)
            {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() 
                    {
                        load_more_progressbar.setVisibility(View.GONE);
                        top_line.setVisibility(View.GONE);
                        retry_btn.setVisibility(View.GONE);
                        chck_i_n.setVisibility(View.GONE);
                    }
                });
                // Natural String order is case-sensitive, so uppercase initials sort before
                // lowercase. The list is emptied first, so a late load and its retry don't both
                // add their categories.
                Collections.sort(result);
                message_category_adapter.clear();
                message_category_adapter.addAll(result);

            }
            else
            {
                // A null list, from a caught exception or cancel(), shows the retry state without
                // the error dialog that the timeout brings.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        load_more_progressbar.setVisibility(View.GONE);
                        chck_i_n.setVisibility(View.VISIBLE);
                        retry_btn.setVisibility(View.VISIBLE);
                        top_line.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        @Override
        protected void onCancelled()
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run() 
                {
                    load_more_progressbar.setVisibility(View.GONE);
                    chck_i_n.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                    top_line.setVisibility(View.VISIBLE);
                }
            });
            // Back, an outside touch or OK closes this dialog. OK only dismisses it and leaves the
            // screen open, with retry_btn showing for another attempt.
            final Dialog dialog = new Dialog(MessageCategoryListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(WMLP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_error);
            dialog.setCancelable(true);

            ok_btn = (Button)dialog.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /*-------------------------------AsyncTask for adding user email to server-------------------------------------*/
    private class AddingEmail extends AsyncTask<Void, Void, String>
    {
        /**
         * Holds the one email id this task sends to the server.
         */
        String email;
        AddingEmail(String email)
        {
            this.email = email;
        }
        @Override
        protected String doInBackground(Void... params) 
        {
            String responce = null;
            try 
            {
                Log.e("email", email);
                // The server response is only logged; nothing else depends on it.
                responce = add_email.addEmail(MessageCategoryListActivity.this, email);
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return responce;
        }
        @Override
        protected void onPostExecute(String result) 
        {
            if(result!=null)
            {
                Log.e("responce for email", result);
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onCancelled()
        {

        }

    }


    @Override
    public void onBackPressed() 
    {
        // The rating screen opens on every back press unless the "rate_or_not" value in MyPref is
        // "yes"; a missing key or any other value opens it.
        super.onBackPressed();
        Intent i = new Intent(MessageCategoryListActivity.this,RateApp.class);
        sharedpreferences=getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        Boolean check=true;
        if(sharedpreferences.contains("rate_or_not"))
        {
            if(sharedpreferences.getString("rate_or_not", "").equals("yes"))
            {
                check=false;
            }
        }
        if(check)
        {
            startActivity(i);
        }
        // The ad shows only if it finished loading; otherwise the screen closes without it.
        displayInterstitial();
        finish();
    }
    @Override
    public void Search(String search) 
    {
        super.Search(search);
        if(message_category_adapter!=null)
        {
            // ArrayAdapter's built-in filter runs asynchronously and keeps items whose text, or
            // any space-separated word in it, starts with the search text, ignoring case. An empty
            // search shows every item again.
            message_category_adapter.getFilter().filter(search);
        }
    }
    public void displayInterstitial() 
    {
        if (interstitial.isLoaded()) 
        {
            interstitial.show();
        }
    }
}
