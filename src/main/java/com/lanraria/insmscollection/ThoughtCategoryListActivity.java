/*
 * Loads a list of authors in the background, sorts it by name and shows it in a list; tapping an
 * author opens ThoughtListActivity for that author. The screen is in one of two states: loading,
 * with a progress bar, or failed, with a retry button and a no-connection message.
 * FirstLoadDataTask moves the screen between these states. It runs a 20-second countdown on a
 * Timer while GetAuthors fetches the data. If the countdown ends before the fetch returns, the
 * task shows an error dialog. The adapter field stays null until a load succeeds, and both search
 * and item taps go through it.
 */
package com.lanraria.insmscollection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanraria.insmscollection.adapter.ThoughtCategoryAdapter;
import com.lanraria.insmscollection.base.MasterActivity;
import com.lanraria.insmscollection.bean.Author;
import com.lanraria.insmscollection.getjson.GetAuthors;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ThoughtCategoryListActivity extends MasterActivity {

    private Toolbar toolbar;
    private ListView thought_category_lv;
    private TextView top_line,chck_i_n;
    private ProgressBar load_more_progressbar;
    private Button retry_btn,ok_btn;
    /**
     * The fetcher is created once, and every load task reuses it.
     */
    private GetAuthors get_author_list;
    private ConnectionDetector detector;
    private ThoughtCategoryAdapter adapter;
    private SharedPreferences sharedpreferences;
    /**
     * A full-screen ad, requested in onCreate and shown only on back press, if it has loaded by
     * then.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thought_category_list_activity);
        chck_i_n = (TextView)findViewById(R.id.check_i_n);
        chck_i_n.setVisibility(View.GONE);
        detector = new ConnectionDetector(this);
        top_line = (TextView) findViewById(R.id.top_line);
        top_line.setVisibility(View.GONE);
        get_author_list = new GetAuthors();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        load_more_progressbar = (ProgressBar) findViewById(R.id.load_more_progressBar);
        load_more_progressbar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());
        load_more_progressbar.setVisibility(View.GONE);
        retry_btn = (Button) findViewById(R.id.retry_btn);
        retry_btn.setVisibility(View.GONE);
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each tap builds a fresh task.
                new FirstLoadDataTask().execute();
            }
        });
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns this toolbar after setSupportActionBar above, so this
        // order must be kept.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        thought_category_lv = (ListView)findViewById(R.id.thought_categoty_list_lv);

        thought_category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent thought;
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both extras are rewritten before sending. Spaces in the name become underscores
                // ("Some Name" becomes "Some_Name"), and "&#47" in the image string becomes "/".
                thought = new Intent(ThoughtCategoryListActivity.this,ThoughtListActivity.class);
                String author_name = adapter.getItem(position).getAuthorName();
                String author_img = adapter.getItem(position).getAuthorImg();
                thought.putExtra("author_name",author_name.replace(" ","_"));
                thought.putExtra("author_img",author_img.replace("&#47","/"));
                    startActivity(thought);
                }
        });
        // The first load starts only when the detector reports a connection; otherwise the screen
        // opens directly in the failed state and waits for retry.
        if (detector.isConnectingToInternet()) {
            new FirstLoadDataTask().execute();
        } else {
            chck_i_n.setVisibility(View.VISIBLE);
            retry_btn.setVisibility(View.VISIBLE);
            top_line.setVisibility(View.VISIBLE);
        }
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstatial_id2));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitial.loadAd(interstitialRequest);
    }

    @Override
    public void onBackPressed() {
        // The back navigation is handled first, then the rating screen is started unless the
        // "MyPref" preference "rate_or_not" is exactly "yes", and then the interstitial is offered
        // before finish().
        super.onBackPressed();
        Intent i = new Intent(this, RateApp.class);
        sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Boolean check = true;

        if (sharedpreferences.contains("rate_or_not") && sharedpreferences.getString("rate_or_not", "").equals("yes")) {
            check = false;
        }
        if (check == true) {
            startActivity(i);
        }
        displayInterstitial();
        finish();
    }

    @Override
    public void Search(String search) {
        super.Search(search);
        if(adapter != null){
            adapter.getFilter().filter(search);
        }
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Fetches the authors off the UI thread and switches the screen between its loading, loaded
     * and failed states.
     */
    private class FirstLoadDataTask extends AsyncTask<Void, Void, ArrayList<Author> > {
        ArrayList<Author> first_author_list = null;
        /**
         * Seconds left before the timeout dialog appears. It is read and changed only on the UI
         * thread, through runOnUiThread.
         */
        private int check_time;
        private Timer time;
        private TimerTask task;

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load_more_progressbar.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.GONE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Author> doInBackground(Void... params) {
            // The Timer is created here, on the worker thread, so onPostExecute can always cancel
            // it once doInBackground has returned.
            time = new Timer();
            check_time = 20;
            // Counts down once a second and shows the error state when the time runs out
            task = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (isFinishing()) {
                                // The screen is closing: stop counting and show it no dialog.
                                time.cancel();
                            } else if (check_time > 0) {
                                check_time--;
                            } else {
                                // The timer calls onCancelled itself. The task is not cancelled,
                                // so the fetch keeps running, and onPostExecute still runs
                                // whenever it returns. The countdown starts at 20 and the first
                                // tick is immediate. After ticks at 0 through 19 seconds it
                                // reaches 0, so the dialog appears on the tick at about 20
                                // seconds.
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            // A delay of 0 and a period of 1000 ms give one tick per second, starting at once.
            time.scheduleAtFixedRate(task, 0, 1000);

            try {
                // IOException and JSONException are only logged. first_author_list then stays
                // null and the UI falls back to the retry state.
                first_author_list = get_author_list.getJson(ThoughtCategoryListActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isCancelled is true only if cancel() was called on this task, so a successful fetch
            // is normally returned as is.
            return (isCancelled()) ? null : first_author_list;
        }

        @Override
        protected void onPostExecute(final ArrayList<Author> result) {
            super.onPostExecute(result);
            // Stopping the timer here means a fetch that finishes within the countdown never shows
            // the timeout dialog.
            time.cancel();
            if (result != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retry_btn.setVisibility(View.GONE);
                        load_more_progressbar.setVisibility(View.GONE);
                        top_line.setVisibility(View.GONE);
                        chck_i_n.setVisibility(View.GONE);
                    }
                });
                // String.compareTo is case-sensitive, so all uppercase initials come before
                // lowercase ones. For example, "Zed" sorts ahead of "adam".
                Collections.sort(result, new Comparator<Author>() {
                    @Override
                    public int compare(Author lhs, Author rhs) {
                        return lhs.getAuthorName().compareTo(rhs.getAuthorName());
                    }
                });
                // A new adapter replaces any earlier one on each successful load. Search and item
                // clicks use whichever adapter is current.
                adapter = new ThoughtCategoryAdapter(ThoughtCategoryListActivity.this,result);
                thought_category_lv.setAdapter(adapter);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load_more_progressbar.setVisibility(View.GONE);
                        retry_btn.setVisibility(View.VISIBLE);
                        top_line.setVisibility(View.VISIBLE);
                        chck_i_n.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load_more_progressbar.setVisibility(View.GONE);
                    retry_btn.setVisibility(View.VISIBLE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.VISIBLE);
                }
            });
            final Dialog dialog = new Dialog(ThoughtCategoryListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(WMLP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_error);
            dialog.setCancelable(true);
            ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
