package com.lanraria.insmscollection.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraria.insmscollection.R;
import com.lanraria.insmscollection.dbhelper.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Shows saved favorite messages, with share and delete buttons on each row. Supports multi-select
 * by position and case-insensitive substring filtering.
 */
public class FavoriteMessageAdapter extends ArrayAdapter<String> implements Filterable {

    private Activity activity;
    private ArrayList<String> messageList,selected_list = new ArrayList<>();
    private DataHandler data_handler;
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
    private TextView share_dialog_title;
    private ListView share_app_lv;
    private ArrayList<String> originalData = null;
    private ItemFilter mFilter = new ItemFilter();

    public FavoriteMessageAdapter(Activity activity, ArrayList<String> messageList) {
        super(activity, R.layout.favorite_list_row, messageList);
        this.activity = activity;
        this.messageList = messageList;
        // messageList and originalData start as the same list object. Filtering later points
        // messageList at a new list while originalData keeps the first one, so every filter
        // searches that first list.
        this.originalData = messageList;
    }

    /**
     * Selection is kept twice: by position in mSelection, and as decoded text in selected_list.
     * The text is decoded the same way as the row display, so selected_list holds what the user
     * saw.
     */
    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        selected_list.add(getItem(position).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedList() {
        return selected_list;
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }

    /**
     * Returns the live key set of the current map. It follows later setNewSelection and
     * removeSelection calls, but not clearSelection, which swaps in a new map.
     */
    public Set<Integer> getCurrentCheckedPosition() {
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        // ArrayList.remove(Object) drops only the first equal string, so with duplicate messages
        // one copy stays in selected_list.
        selected_list.remove(getItem(position).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        selected_list.clear();
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Reads messageList, the list shown, which publishResults swaps for the filtered one.
        return messageList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        // This holder is replaced by the tagged one when a row is recycled; new rows get their tag
        // at the end of this method.
        ViewHolder holder = new ViewHolder();
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.favorite_list_row, null);
            holder.my_message_text = (TextView) rowView.findViewById(R.id.my_message_text);
            holder.share_btn = (ImageView) rowView.findViewById(R.id.my_share_button);
            holder.delete_btn = (ImageView) rowView.findViewById(R.id.delete_button);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (isPositionChecked(position)) {
            // Checked rows use a distinct text colour and unchecked rows white, so recycled rows
            // must always be reset here.
            holder.my_message_text.setTextColor(Color.parseColor("#456789"));
        } else {
            holder.my_message_text.setTextColor(Color.parseColor("#ffffff"));
        }

        // Four HTML entities are decoded for display: &#39; to an apostrophe, &#038; and &#38; to
        // &, and &#34; to a double quote. For example, "It&#39;s" shows as "It's".
        holder.my_message_text.setText(messageList.get(position).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));

        holder.share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed on; shareMessage decodes it when it builds the outgoing
                // intent.
                String message = messageList.get(position);
                shareMessage(message,"Send Message");
            }
        });

        data_handler = new DataHandler(activity);
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The database row is deleted by its raw stored text, then the entry at this
                // position is removed from the list currently shown and from the full list.
                String ss = messageList.get(position);
                DataHandler d = new DataHandler(activity);
                d.delete(ss);
                messageList.remove(position);
                if (messageList != originalData) {
                    originalData.remove(ss);
                }
                Toast.makeText(activity, "Message is Deleted", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        });

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    public void shareMessage(final String message, String Title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Apps are matched by their lowercase label, exactly. Matches are swapped into fixed slots
        // so they lead the list: whatsapp 0, facebook 1, viber 2, skype 3, hangouts 4, messenger
        // 5, messaging 6, clip manager 7. An app whose slot is past the end of the list stays put.
        final List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(sendIntent, 0);

        for (int i = 0; i < activities.size(); i++) {
            String p_name = activities.get(i).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString().toLowerCase();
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

        final Dialog dialog = new Dialog(activity);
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
        final ShareAdapter adapter = new ShareAdapter(activity, activities.toArray());
        share_app_lv.setAdapter(adapter);
        share_app_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(position);
                // The intent targets the exact activity that was picked, so no system chooser
                // appears.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                // Only the decoded message is sent as EXTRA_TEXT.
                intent.putExtra(Intent.EXTRA_TEXT, message.replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\"") );
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    static class ViewHolder {
        ImageView share_btn, delete_btn;
        TextView my_message_text;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // An empty constraint matches every message, because every string contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final ArrayList<String> list = originalData;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);


            Log.e(nlist.size()+"s"+count,constraint.toString());
            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            Log.e(nlist.size()+"s"+count,constraint.toString());
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rows now come from the filtered list; only results.values is used, not
            // results.count.
            messageList = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Lists the resolved share targets, showing each app's label and icon.
     */
    public class ShareAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Object[] items;
        Activity context;

        public ShareAdapter(Activity context, Object[] items) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }

        /**
         * The number of items in the list is determined by the number of share
         * targets in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return items.length;
        }

        /**
         * Returns the share target at the given position.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return items[position];
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolderShare holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.share_app_list_row, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolderShare();
                holder.name = (TextView) convertView.findViewById(R.id.share_app_name);
                holder.logo = (ImageView) convertView.findViewById(R.id.share_app_logo);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolderShare) convertView.getTag();
            }
            // Bind the data efficiently with the holder.

            holder.name.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            holder.logo.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
            return convertView;
        }
    }

    static class ViewHolderShare {
        ImageView logo;
        TextView name;
    }

}
