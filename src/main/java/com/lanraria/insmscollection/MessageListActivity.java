/*
 * Shows a paged list of messages of one type fetched from a server, and lets the user add a new
 * message or forward several selected ones through an app picked from a custom share dialog.
 * onCreate wires the views and starts FirstLoadDataTask, which builds the MessageAdapter. After
 * that, the scroll listener reveals a load-more button in the list footer, and its LoadDataTask
 * fetches the next page and appends it. Both load tasks drive the same footer views, and each runs
 * its own 20-second countdown whose expiry calls the task's onCancelled to show the retry state
 * and an error dialog. The starting intent must carry "type" and "title" extras.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.lanraria.insmscollection.adapter.MessageAdapter;
import com.lanraria.insmscollection.base.MasterActivity;
import com.lanraria.insmscollection.bean.SMSDetail;
import com.lanraria.insmscollection.dbhelper.DataHandler;
import com.lanraria.insmscollection.getjson.AddSms;
import com.lanraria.insmscollection.getjson.GetFirstMessageContent;
import com.lanraria.insmscollection.getjson.GetNextMessageContent;
import com.lanraria.insmscollection.network.ConnectionDetector;
import com.lanraria.insmscollection.progressbar.FoldingCirclesDrawable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Must be started with an intent that has extras: getExtras() returns null otherwise, and onCreate
 * then throws.
 */
public class MessageListActivity extends MasterActivity {
    private ListView message_lv;
    private Button load_more_btn, re_try_btn, first_re_try_btn, add_sms_btn, cancel_sms_btn;
    /**
     * Formatted once in onCreate and sent with every message added from this screen, so it keeps
     * the day the screen was created.
     */
    private String date;
    private FloatingActionButton fab;
    private MessageAdapter adapter;
    private ConnectionDetector detector;
    private EditText add_sms_et;
    /**
     * Client that AddingSms calls on its background thread to post a new message.
     */
    private AddSms add_sms;
    /**
     * Local store that supplies the profile email and name, and the flag for whether the list
     * instruction dialog is still to be shown.
     */
    private DataHandler handler;
    private TextView check_connection_text, chck_i_n, type_label, share_dialog_title, top_line;
    private ProgressBar mProgressBarLoadMore, mFirstProgressBarLoadMore;
    private LayoutInflater mInflater;
    private View mFooterView;
    private GetFirstMessageContent get_first_data;
    private GetNextMessageContent get_next_data;
    private static final String TAG = "LoadMore";
    /**
     * How many rows before the end the load-more button appears. With 21 rows and 10 visible, 21 -
     * 10 = 11 <= first + 5 holds once the first visible row reaches 6.
     */
    private int visibleThreshold = 5;
    /**
     * Row count, footer included, at the end of the last load; a count above it marks that load as
     * finished.
     */
    private int previousTotal = 0;
    /**
     * True while waiting for the row count to grow. It starts true so that the rows from the first
     * load count as a finished load.
     */
    private boolean loading = true;
    /**
     * Taken from the "type" extra; sent with every fetch and every added message, and passed on to
     * SingleMessage.
     */
    private String messagetype;
    private String title;
    private ListView share_app_lv;
    /**
     * Created anew each time the share dialog opens.
     */
    private ShareAdapter share_adapter;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_activity);

        chck_i_n = (TextView) findViewById(R.id.check_i_n);
        chck_i_n.setVisibility(View.GONE);
        // Default locale, so month names follow the device language.
        date = new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(new Date());
        add_sms = new AddSms();
        handler = new DataHandler(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        messagetype = intent.getExtras().getString("type");
        title = intent.getExtras().getString("title");
        setTitle(title);
        detector = new ConnectionDetector(MessageListActivity.this);
        top_line = (TextView) findViewById(R.id.top_line);
        top_line.setVisibility(View.GONE);
        get_first_data = new GetFirstMessageContent();
        get_next_data = new GetNextMessageContent();
        message_lv = (ListView) findViewById(R.id.message_list_lv);

        first_re_try_btn = (Button) findViewById(R.id.first_retry_footer_btn);
        first_re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the whole first load again after a failure or an offline start.
                new FirstLoadDataTask().execute();
            }
        });

        mFirstProgressBarLoadMore = (ProgressBar) findViewById(R.id.first_load_more_progressBar);
        mFirstProgressBarLoadMore.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());

        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It holds the connection text, the retry and load-more buttons
        // and the small progress bar, all of which the load tasks toggle.
        mFooterView = this.getLayoutInflater().inflate(R.layout.load_more_footer, null);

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
        mProgressBarLoadMore.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this).build());
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button follows the list's scrolling. It stays hidden until the first page arrives.
        fab.attachToListView(message_lv);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty profile email means no login. Both a login and a connection are needed
                // before the add dialog opens.
                if (!handler.getProfileEmailId().equals("")) {
                    if (detector.isConnectingToInternet()) {
                        add_sms();
                    } else {
                        Toast.makeText(MessageListActivity.this, "Check your internet connection...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MessageListActivity.this, "Please go to your profile and login...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The footer is added before any adapter is set. On older platform versions, calling
        // addFooterView after setAdapter throws. It is not selectable, so a tap on it beside its
        // buttons is no item click.
        message_lv.addFooterView(mFooterView, null, false);
        // The list has no header views, so the list position equals the adapter position. The
        // footer is not selectable, so it never reaches this listener.
        message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, SingleMessage.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("message", adapter.getItem(position).getSMS());
                intent.putExtra("type", messagetype);
                intent.putExtra("userImg", adapter.getItem(position).getGmail_id());
                startActivity(intent);
            }
        });

        // Offline at start: only the first retry button and the notice show, and the footer
        // controls stay hidden.
        if (detector.isConnectingToInternet()) {
            new FirstLoadDataTask().execute();
        } else {
            check_connection_text.setTextColor(Color.WHITE);
            check_connection_text.setVisibility(View.GONE);
            re_try_btn.setVisibility(View.GONE);
            first_re_try_btn.setVisibility(View.VISIBLE);
            top_line.setVisibility(View.VISIBLE);
            chck_i_n.setVisibility(View.VISIBLE);
        }

        message_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                fab.show();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button hides on every scroll callback and shows again when the scroll state
                // changes or when new rows have just arrived.
                fab.hide();
                if (loading) {
                    // Rows grew past the last total, so the pending load is over. For example, a
                    // first page of 20 plus the footer gives 21 > 0, and previousTotal becomes 21.
                    if (totalItemCount > previousTotal) {
                        fab.show();
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Near the end and not already waiting, the load-more button is offered. Setting
                // loading keeps this block from running again until the row count grows, so a
                // failed load does not bring it back.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    check_connection_text.setVisibility(View.GONE);
                    re_try_btn.setVisibility(View.GONE);
                    load_more_btn.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                    loading = true;
                }
            }
        });
        // A long press starts an action mode in which several rows can be checked.
        message_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        message_lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Number of checked rows, shown in the action mode title.
            private int nr = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.cabselection_menu, menu);
                // The toolbar is hidden while the selection bar is up; onDestroyActionMode shows
                // it again.
                toolbar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            	StringBuilder sb = new StringBuilder();

                switch (item.getItemId()) {
                    case R.id.forward:

                        // Joins the selected texts with three line breaks each and trims the end.
                        // For example, "a" and "b" become "a\n\n\nb".
                        if (adapter.getSelectedList() != null) {
                            ArrayList<String> forward_list = adapter.getSelectedList();
                            for (int i = 0; i < adapter.getSelectedList().size(); i++) {
                                sb.append(forward_list.get(i) + "\n\n\n");
                            }
                            shareMessage(sb.toString().trim(), "Send Message");
                        }
                        // Finishing the mode also calls onDestroyActionMode, which clears the
                        // selection and restores the toolbar.
                        nr = 0;
                        adapter.clearSelection();
                        mode.finish();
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
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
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


    /**
     * Marks the instruction as shown in the store before showing it. The first load calls this
     * only while getListInstruction returns "no".
     */
    public void InstructionDialog() {
        handler.updateListInstruction();
        final Dialog dialog = new Dialog(MessageListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);
        // A transparent window background lets the layout's own shape show. A tap outside the
        // dialog or the back key closes it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.instuction_message_list);
        dialog.setCancelable(true);
        Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //-------------------------------- Add sms function dailog-------------------------------------------------------------//
    public void add_sms() {
        // Dialog with a text box. Add sends the trimmed text with the profile email, message type,
        // profile name and date through AddingSms, then closes the dialog. Cancel only closes it.
        final Dialog dialog = new Dialog(MessageListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_add_sms);
        dialog.setCancelable(true);
        add_sms_et = (EditText) dialog.findViewById(R.id.add_sms_et);
        add_sms_btn = (Button) dialog.findViewById(R.id.add_sms_btn);
        cancel_sms_btn = (Button) dialog.findViewById(R.id.cancel_sms_btn);
        add_sms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getsms = add_sms_et.getText().toString().trim();
                // Text that is empty after trimming is ignored, and the dialog stays open.
                if (!getsms.equals("") && getsms != null) {
                    Log.e("sms", getsms);
                    new AddingSms(getsms, handler.getProfileEmailId(), messagetype, handler.getProfileName(), date).execute();
                    dialog.dismiss();
                }
            }
        });
        cancel_sms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //-------------------------------------- Dialog for share---------------------------------------------------------//
    private void shareMessage(final String message, String Title) {
        // Collects every activity that accepts a plain-text ACTION_SEND, reorders them, and lists
        // them in a custom dialog. Picking a row sends the text to that exact component.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);
        // move well-known messaging apps to the top of the list
        for (int i = 0; i < activities.size(); i++) {
            String p_name = activities.get(i).activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase();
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
        final Dialog dialog = new Dialog(MessageListActivity.this);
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
        // The adapter gets an array snapshot of the list as reordered above.
        share_adapter = new ShareAdapter(MessageListActivity.this, activities.toArray());
        share_app_lv.setAdapter(share_adapter);
        share_app_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = (ResolveInfo) share_adapter.getItem(position);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                // Literal backslash-n pairs become the system line separator, and a few numeric
                // HTML entities become characters. For example, "it&#39;s" becomes "it's".
                intent.putExtra(Intent.EXTRA_TEXT, message.replace("\\n", System.getProperty("line.separator")).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Forwards the search text to the adapter's filter. Before the first page has loaded there is
     * no adapter, and nothing is filtered.
     */
    @Override
    public void Search(String search) {
        super.Search(search);
        if (adapter != null) {
            adapter.getFilter().filter(search);
        }
    }

    /**
     * Holds a share row's views so that recycled rows skip findViewById.
     */
    static class ViewHolderShare {
        ImageView logo;
        TextView name;
    }

    /**
     * Lists ResolveInfo entries; each row's label and icon are loaded from the package manager
     * every time it is drawn.
     */
    public class ShareAdapter extends BaseAdapter {
        Object[] items;
        Context context;
        private LayoutInflater mInflater;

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
            // The position doubles as the id, because the array has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderShare holder;
            // New rows are inflated and tagged with their holder; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.share_app_list_row, null);
                holder = new ViewHolderShare();
                holder.name = (TextView) convertView.findViewById(R.id.share_app_name);
                holder.logo = (ImageView) convertView.findViewById(R.id.share_app_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderShare) convertView.getTag();
            }
            holder.name.setText((((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString()));
            holder.logo.setImageDrawable((((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager())));
            return convertView;
        }
    }

    //-------------------------------------------------------Adding message-----------------------------//
    private class AddingSms extends AsyncTask<Void, Void, String> {
        /**
         * Values captured when Add was pressed, so later changes to the profile do not affect this
         * request.
         */
        private String sms, type, gmail_id, author, date;
        String status = null;

        AddingSms(String sms, String gmail_id, String type, String author, String date) {
            this.sms = sms;
            this.type = type;
            this.gmail_id = gmail_id;
            this.date = date;
            this.author = author;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                status = add_sms.addSms(MessageListActivity.this, sms, gmail_id, type, author, date);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null status, from an IO or JSON error, is reported. Otherwise the returned text is
            // put in front of the thanks message.
            if (result != null) {

                Toast.makeText(MessageListActivity.this, result + "Thank You for Adding Message", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MessageListActivity.this, "Message is not Added", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    //---------------------------------------first load data-----------------------------------------------------------//
    private class FirstLoadDataTask extends AsyncTask<Void, Void, ArrayList<SMSDetail>> {
        /**
         * Seconds left before the countdown declares a timeout.
         */
        private int check_time;
        private TimerTask task;
        private Timer time;
        ArrayList<SMSDetail> first_message_list = null;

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
                    first_re_try_btn.setVisibility(View.GONE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.GONE);
                    fab.hide();
                }
            });
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SMSDetail> doInBackground(Void... params) {
            // counts down once a second and reports an error after about 20 seconds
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
                                // onCancelled is called directly, not through cancel(), so the
                                // fetch keeps running. If it later returns a list, onPostExecute
                                // still shows it.
                                onCancelled();
                                time.cancel();
                            }
                        }
                    });
                }
            };
            // The first tick fires at once and then one each second. Ticks at 0 to 19 s count 20
            // down to 0, and the tick at 20 s calls onCancelled.
            time.scheduleAtFixedRate(task, 0, 1000);
            try {
                first_message_list = get_first_data.getJson(MessageListActivity.this,messagetype);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isCancelled is true only if cancel() was called on this task.
            return isCancelled() ? null : first_message_list;
        }

        @Override
        protected void onPostExecute(ArrayList<SMSDetail> result) {
            super.onPostExecute(result);
            // Stops the countdown, so no timeout dialog follows a result.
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
                        first_re_try_btn.setVisibility(View.GONE);
                        top_line.setVisibility(View.GONE);
                        chck_i_n.setVisibility(View.GONE);
                        fab.show();
                    }
                });
                // The adapter is created only here. Search, item clicks and LoadDataTask all
                // depend on it.
                adapter = new MessageAdapter(MessageListActivity.this, result);
                message_lv.setAdapter(adapter);
                if(handler.getListInstruction().equals("no")){
                    InstructionDialog();
                }

            } else {
                // A null result from an IO or JSON error brings back the first retry button and
                // the notice.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check_connection_text.setVisibility(View.GONE);
                        re_try_btn.setVisibility(View.GONE);
                        load_more_btn.setVisibility(View.GONE);
                        mProgressBarLoadMore.setVisibility(View.GONE);
                        mFirstProgressBarLoadMore.setVisibility(View.GONE);
                        first_re_try_btn.setVisibility(View.VISIBLE);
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
                    first_re_try_btn.setVisibility(View.VISIBLE);
                    top_line.setVisibility(View.VISIBLE);
                    chck_i_n.setVisibility(View.VISIBLE);
                }
            });
            final Dialog dialog = new Dialog(MessageListActivity.this);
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //-------------------------------------- running process for Get next information---------------------------------------------//
    private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<SMSDetail>> {
        /**
         * Fetches the next page behind the footer button and appends it. It uses its own 20-second
         * countdown, with the same ticks as the first load.
         */
        private int check_time;
        private TimerTask task;
        private Timer time;
        ArrayList<SMSDetail> next_message_list = null;

        @Override
        protected ArrayList<SMSDetail> doInBackground(Void... params) {
            // This runs on a worker thread, so the view changes are posted to the UI thread. They
            // show only the small footer spinner.
            if (isCancelled()) {
                return null;
            } else {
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
                // counts down once a second and reports an error after about 20 seconds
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
                Log.e(adapter.getCount() + " ", " " + adapter.getLastId());
                try {
                    // The adapter's row count is sent as the offset. After 20 rows, the next
                    // request starts from 20.
                    next_message_list = get_next_data.getJson(MessageListActivity.this, adapter.getCount(),messagetype);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            return next_message_list;
        }

        @Override
        protected void onPostExecute(ArrayList<SMSDetail> result) {
            // Stops the countdown before handling the result.
            time.cancel();
            if (result != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBarLoadMore.setVisibility(View.GONE);
                        load_more_btn.setVisibility(View.VISIBLE);
                    }
                });
                // Appending grows the list's row count, which ends the scroll listener's loading
                // state. The load-more button shows again at once.
                adapter.addSMSDetail(result);
            } else {
                // On failure, the footer shows the connection text and the retry button, which
                // runs this task again.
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
            final Dialog dialog = new Dialog(MessageListActivity.this);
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
