/*
 * Shows the thoughts of one author, named in the launching intent, in a list that is filled from
 * the network page by page. onCreate wires the views and starts FirstLoadDataTask when a
 * connection is present; its result becomes the ThoughtAdapter. After that, scrolling near the end
 * reveals a footer button that runs LoadDataTask to append the next batch. Both tasks share the
 * footer views with the activity, and each runs a one-second timer that reports failure through
 * onCancelled if no result arrives within about 20 seconds. Long-press selection joins thoughts
 * into one text that shareThought offers to installed send targets, and Search filters what is
 * loaded.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanraria.insmscollection.adapter.ThoughtAdapter;
import com.lanraria.insmscollection.base.MasterActivity;
import com.lanraria.insmscollection.bean.Thought;
import com.lanraria.insmscollection.getjson.GetNextQuotes;
import com.lanraria.insmscollection.getjson.GetQuotes;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.network.VolleySinglton;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ThoughtListActivity extends MasterActivity {
    private ListView thought_lv;
    private ImageView authorImg;
    private Toolbar toolbar;
    private VolleySinglton volleySinglton;
    private ImageLoader imageLoader;
    private GetNextQuotes get_next_thought_list;
    private GetQuotes get_first_thought_list;
    /**
     * Raw values of the author_name and author_img extras; AuthorName keys every quote request and
     * AuthorImg builds the picture address.
     */
    private String AuthorName, AuthorImg;
    private ThoughtAdapter adapter;
    private ProgressBar mProgressBarLoadMore,mFirstProgressBarLoadMore;
    private LayoutInflater mInflater;
    private View mFooterView;
    /**
     * How many rows from the end of the list the load-more button appears; see onScroll.
     */
    private int visibleThreshold = 5;
    /**
     * Item count recorded when the last growth of the list was seen; a larger count tells onScroll
     * that a page has arrived.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited or the button is already offered. It starts true so nothing is
     * offered before the first page grows the list.
     */
    private boolean loading = true;
    private static final String TAG = "LoadMore";
    private ConnectionDetector detector;
    private TextView check_connection_text;
    private Button re_try_btn, load_more_btn,first_retry_btn;
    private TextView top_line, chck_i_n;
    private View rootView;
    private ArrayList<Thought> thought_list;
    private TextView share_dialog_title;
    private ListView share_app_lv;
    private ShareAdapter share_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thought_list_activity);
        chck_i_n = (TextView) findViewById(R.id.check_i_n);
        chck_i_n.setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        // Both extras must be present: getExtras() and AuthorImg.trim() are used with no null
        // check.
        AuthorName = intent.getExtras().getString("author_name");
        AuthorImg = intent.getExtras().getString("author_img");
        authorImg = (ImageView) findViewById(R.id.authorImg);
        volleySinglton = VolleySinglton.getInstance();
        imageLoader = volleySinglton.getImageLoader();
        Log.e("authorimg","http://quotes.example/android_app/authorimages/" + AuthorImg.trim() + ".png");
        // The picture address is the trimmed image name plus .png. Volley may call onResponse once
        // with no bitmap while loading and again with it; a failed load shows the default avatar
        // instead.
        imageLoader.get("http://quotes.example/android_app/authorimages/" + AuthorImg.trim() + ".png", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                authorImg.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                authorImg.setImageResource(R.drawable.default_user);
            }
        });
        detector = new ConnectionDetector(ThoughtListActivity.this);
        top_line = (TextView) findViewById(R.id.top_line);
        top_line.setVisibility(View.GONE);
        // Underscores become spaces only in the title; requests and extras still carry the raw
        // name.
        setTitle(AuthorName.replace("_", " "));
        thought_lv = (ListView) findViewById(R.id.thought_lv);
        mFirstProgressBarLoadMore = (ProgressBar) findViewById(R.id.first_load_more_progressBar);
        mFirstProgressBarLoadMore.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder( ThoughtListActivity.this).build());
        mFirstProgressBarLoadMore.setVisibility(View.GONE);
        first_retry_btn = (Button) findViewById(R.id.first_retry_footer_btn);
        first_retry_btn.setVisibility(View.GONE);
        first_retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the whole first load; FirstLoadDataTask.onPreExecute hides this button
                // and shows the big spinner.
                new FirstLoadDataTask().execute();
            }
        });
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        check_connection_text = (TextView) mFooterView.findViewById(R.id.chekc_connection_text);
        re_try_btn = (Button) mFooterView.findViewById(R.id.retry_footer_btn);
        re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once, so a quick second tap can't load the same page again.
                re_try_btn.setVisibility(View.GONE);
                new LoadDataTask().execute();
            }
        });
        load_more_btn = (Button) mFooterView.findViewById(R.id.footer_btn);
        load_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once, so a quick second tap can't load the same page again.
                load_more_btn.setVisibility(View.GONE);
                new LoadDataTask().execute();
            }
        });
        mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.load_more_progressBar);
        mProgressBarLoadMore.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder( ThoughtListActivity.this).build());
        // The footer is added before any adapter is set. On older platform versions, adding a
        // footer after setAdapter is not allowed. It is not selectable, so a tap on it beside its
        // buttons is no item click.
        thought_lv.addFooterView(mFooterView, null, false);
        // Fetchers for the first and later pages; both tasks call them from their background
        // threads.
        get_first_thought_list = new GetQuotes();
        get_next_thought_list = new GetNextQuotes();
        // With no connection at start no task runs; only the top line, the message and the first
        // retry button show, and the user retries by hand.
        if (detector.isConnectingToInternet()) {
            new FirstLoadDataTask().execute();
        } else {
            check_connection_text.setTextColor(Color.WHITE);
            check_connection_text.setVisibility(View.GONE);
            re_try_btn.setVisibility(View.GONE);
            top_line.setVisibility(View.VISIBLE);
            first_retry_btn.setVisibility(View.VISIBLE);
            chck_i_n.setVisibility(View.VISIBLE);
        }
        thought_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once the list holds more items than previousTotal, the awaited page has arrived,
                // so the count is recorded and offering the button is allowed again.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Fires when the last visible row is within visibleThreshold of the end. Example:
                // 21 items, 10 visible, first visible 6 gives 21 - 10 = 11 <= 6 + 5 = 11, so the
                // button shows. Setting loading keeps it from firing again until the count grows.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    check_connection_text.setVisibility(View.GONE);
                    re_try_btn.setVisibility(View.GONE);
                    load_more_btn.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                    loading = true;
                }
            }
        });
        thought_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("1", "1");
                Intent i = new Intent(ThoughtListActivity.this, SingleThought.class);
                i.putExtra("author", AuthorName);
                i.putExtra("authorImg_text", AuthorImg.trim());
                // The position maps straight to the adapter because the list has no header and the
                // footer is not selectable. Rows exist only after the first page set adapter.
                i.putExtra("thought", adapter.getItem(position).getthought());
                startActivity(i);

            }
        });
        // A long press starts a contextual action mode that allows many rows to be checked; the
        // toolbar is hidden for its duration.
        thought_lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        thought_lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Number of checked rows, used only for the action bar title; it goes back to zero
            // whenever selection ends.
            private int nr = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.cabselection_menu, menu);
                toolbar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False means the menu built in onCreateActionMode needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                // Selected thoughts are joined with three line breaks and the end is trimmed.
                // Example: "A" and "B" become "A\n\n\nB".
                StringBuilder sb = new StringBuilder();
                switch (item.getItemId()) {
                    case R.id.forward:
                        if (adapter.getSelectedList() != null){
                            ArrayList<String> forward_list = adapter.getSelectedList();
                            for (int i = 0; i < adapter.getSelectedList().size(); i++) {
                                sb.append(forward_list.get(i) + "\n\n\n");
                            }
                            shareThought(sb.toString().trim(), "Send Thought");
                        }
                        nr = 0;
                        adapter.clearSelection();
                        // finish() also runs onDestroyActionMode, which clears the selection again
                        // and restores the toolbar.
                        mode.finish();
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                nr = 0;
                adapter.clearSelection();
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // The adapter keeps its own selection in step with the list, and forwarding reads
                // from it.
                if (checked) {
                    nr++;
                    adapter.setNewSelection(position, checked);
                } else {
                    nr--;
                    adapter.removeSelection(position);
                }
                mode.setTitle(nr + " selected");
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the first page. On success it installs a new ThoughtAdapter; on a null result it shows
     * the first retry button. Its timer can also raise the error dialog on its own.
     */
    private class FirstLoadDataTask extends AsyncTask<Void, Void, ArrayList<Thought>> {
        private Timer time;
        private TimerTask task;
        private int check_time;

        /**
         * Stays null when the fetch throws, which onPostExecute treats as failure.
         */
        ArrayList<Thought> first_thought_list = null;

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    check_connection_text.setVisibility(View.GONE);
                    re_try_btn.setVisibility(View.GONE);
                    load_more_btn.setVisibility(View.GONE);
                    mProgressBarLoadMore.setVisibility(View.GONE);
                    mFirstProgressBarLoadMore.setVisibility(View.VISIBLE);
                    first_retry_btn.setVisibility(View.GONE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Thought> doInBackground(Void... voids) {
            // Count down once per second and report a failure after 20 seconds
            time = new Timer();
            // With delay 0 and a one-second period, the ticks at 0 s to 19 s take check_time from
            // 20 to 0, and the tick at 20 s calls onCancelled. The ticks run on the UI thread, so
            // only that thread touches check_time.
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
                                check_time--;
                            } else {
                                // onCancelled is called directly here, not through cancel(). The
                                // fetch keeps running, and onPostExecute may still follow the
                                // dialog.
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            time.scheduleAtFixedRate(task, 0, 1000);
            // A task cancelled through cancel() before this point skips the request.
            if (isCancelled()) {
                return null;
            }

            try {
                // IOException and JSONException are only logged, so either one leaves null and
                // leads to the retry views.
                first_thought_list = get_first_thought_list.getJson(ThoughtListActivity.this, AuthorName);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return first_thought_list;
        }

        @Override
        protected void onPostExecute(final ArrayList<Thought> result) {
            super.onPostExecute(result);
            // Stopping the timer first keeps a later tick from showing the error dialog after the
            // result has arrived.
            time.cancel();
            if (result != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check_connection_text.setVisibility(View.GONE);
                        re_try_btn.setVisibility(View.GONE);
                        load_more_btn.setVisibility(View.GONE);
                        mProgressBarLoadMore.setVisibility(View.GONE);
                        mFirstProgressBarLoadMore.setVisibility(View.GONE);
                        first_retry_btn.setVisibility(View.GONE);
                        top_line.setVisibility(View.GONE);
                        chck_i_n.setVisibility(View.GONE);
                    }
                });
                // A fresh adapter replaces any earlier one, so the list is rebuilt from this page
                // alone.
                adapter = new ThoughtAdapter(ThoughtListActivity.this, result);
                thought_lv.setAdapter(adapter);

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check_connection_text.setVisibility(View.GONE);
                        re_try_btn.setVisibility(View.GONE);
                        load_more_btn.setVisibility(View.GONE);
                        mProgressBarLoadMore.setVisibility(View.GONE);
                        mFirstProgressBarLoadMore.setVisibility(View.GONE);
                        first_retry_btn.setVisibility(View.VISIBLE);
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
                    check_connection_text.setVisibility(View.GONE);
                    re_try_btn.setVisibility(View.GONE);
                    load_more_btn.setVisibility(View.GONE);
                    mProgressBarLoadMore.setVisibility(View.GONE);
                    mFirstProgressBarLoadMore.setVisibility(View.GONE);
                    first_retry_btn.setVisibility(View.VISIBLE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.VISIBLE);
                }
            });
            // The dialog has no title, is centred and has a transparent background. It closes on
            // OK, back, or a touch outside it.
            final Dialog dialog = new Dialog(ThoughtListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(WMLP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_error);
            dialog.setCancelable(true);
            Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Lists every activity that accepts plain-text ACTION_SEND in a dialog, some messaging apps
     * first, and sends the thought to the one tapped. The Title goes in the dialog heading.
     */
    private void shareThought(final String thought, String Title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);
        // Move well-known messaging apps to fixed positions at the top of the list
        for (int i = 0; i < activities.size(); i++) {
            String p_name = activities.get(i).activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase();
            // WhatsApp needs no size guard, because index 0 exists whenever the loop runs.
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
            } else if (p_name.equals("viber") && activities.size() > 2) {
                ResolveInfo ex = activities.get(2);
                activities.set(2, activities.get(i));
                activities.set(i, ex);
            } else if (p_name.equals("hangouts") && activities.size() > 4) {
                ResolveInfo ex = activities.get(4);
                activities.set(4, activities.get(i));
                activities.set(i, ex);
            } else if (p_name.equals("messaging") && activities.size() > 6) {
                ResolveInfo ex = activities.get(6);
                activities.set(6, activities.get(i));
                activities.set(i, ex);
            } else if (p_name.equals("messenger") && activities.size() > 5) {
                ResolveInfo ex = activities.get(5);
                activities.set(5, activities.get(i));
                activities.set(i, ex);
            } else if (p_name.equals("clip manager") && activities.size() > 7) {
                ResolveInfo ex = activities.get(7);
                activities.set(7, activities.get(i));
                activities.set(i, ex);
            }

        }

        final Dialog dialog = new Dialog(ThoughtListActivity.this);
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
        // The adapter gets the reordered ResolveInfo objects as an Object array, in the order the
        // dialog shows them.
        share_adapter = new ShareAdapter(ThoughtListActivity.this, activities.toArray());
        share_app_lv.setAdapter(share_adapter);

        share_app_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The send intent names the chosen activity's package and class, so no system
                // chooser appears.
                ResolveInfo info = (ResolveInfo) share_adapter.getItem(position);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                share.setType("text/plain");
                // Turns four HTML numeric entities back into characters: &#39; to an apostrophe,
                // &#038; and &#38; to an ampersand, &#34; to a double quote. Other entities are
                // sent as they are.
                share.putExtra(Intent.EXTRA_TEXT, thought.replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
                startActivity(share);
            }
        });
        dialog.show();


    }

    /**
     * Holds a share row's two views so a recycled row skips findViewById.
     */
    static class ViewHolderShare {
        TextView name;
        ImageView logo;
    }

    /**
     * Backs the share dialog list. Each item is a ResolveInfo, and the item id is just its
     * position.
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
            // New rows are inflated and tagged with a holder; recycled rows reuse the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.share_app_list_row, null);

                holder = new ViewHolderShare();
                holder.name = (TextView) convertView.findViewById(R.id.share_app_name);

                holder.logo = (ImageView) convertView.findViewById(R.id.share_app_logo);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolderShare) convertView.getTag();
            }
            // Label and icon are loaded from the package manager on every bind rather than cached.
            holder.name.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            holder.logo.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

            return convertView;
        }
    }

    @Override
    public void Search(String search) {
        super.Search(search);
        if (adapter != null) {
            adapter.getFilter().filter(search);
        }
    }

    /**
     * Fetches the next page for the footer button or its retry button. On success it appends to
     * the existing adapter; on a null result it shows the retry button. It uses the same 20-second
     * timer as FirstLoadDataTask.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Thought>> {
        private Timer time;
        private TimerTask task;
        private int check_time;

        ArrayList<Thought> next_thought_list = null;

        @Override
        protected ArrayList<Thought> doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            // Count down once per second and report a failure after 20 seconds
            time = new Timer();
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
                                check_time--;
                            } else {
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            time.scheduleAtFixedRate(task, 0, 1000);

            // Footer buttons give way to the small spinner. The change is posted because
            // doInBackground runs off the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    check_connection_text.setVisibility(View.GONE);
                    re_try_btn.setVisibility(View.GONE);
                    load_more_btn.setVisibility(View.GONE);
                    mProgressBarLoadMore.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                }
            });

            try {
                // The adapter's current item count is passed with the author name. Example: with
                // 20 thoughts listed, 20 is sent. The adapter must exist, and the load button
                // appears only after the list has grown past previousTotal.
                next_thought_list = get_next_thought_list.getJson(ThoughtListActivity.this, AuthorName, adapter.getCount());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return next_thought_list;
        }

        @Override
        protected void onPostExecute(final ArrayList<Thought> result) {
            // Stops the countdown so no error dialog follows a result that has already arrived.
            time.cancel();
            if (result != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBarLoadMore.setVisibility(View.GONE);
                        // The button comes back at once. onScroll still holds loading true until
                        // the appended rows raise the item count.
                        load_more_btn.setVisibility(View.VISIBLE);

                    }
                });

                // Appending grows totalItemCount, which lets onScroll record the new total and
                // clear loading.
                adapter.addThought(result);
            } else {
                // Shows the white connection message and the footer retry button, which runs this
                // task again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check_connection_text.setTextColor(Color.WHITE);
                        check_connection_text.setVisibility(View.VISIBLE);
                        re_try_btn.setVisibility(View.VISIBLE);
                        load_more_btn.setVisibility(View.GONE);
                        mProgressBarLoadMore.setVisibility(View.GONE);
                    }
                });
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    check_connection_text.setTextColor(Color.WHITE);
                    check_connection_text.setVisibility(View.VISIBLE);
                    re_try_btn.setVisibility(View.VISIBLE);
                    load_more_btn.setVisibility(View.GONE);
                    mProgressBarLoadMore.setVisibility(View.GONE);
                }
            });
            final Dialog dialog = new Dialog(ThoughtListActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(WMLP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_error);
            dialog.setCancelable(true);
            Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
