/*
 * Feeds a list view with SMSDetail rows, tracks which rows the user has selected, and narrows the
 * shown rows by a text search. Two list references drive it: messageList is what getCount, getItem
 * and getView read, while originalData keeps every loaded item. Both start as the constructor's
 * list and part only when a filter result replaces messageList. setNewSelection, removeSelection
 * and clearSelection keep mSelection (positions) and selected_list (decoded texts) in step, and
 * each calls notifyDataSetChanged so getView recolors the rows.
 */
package com.lanraria.insmscollection.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanraria.insmscollection.R;
import com.lanraria.insmscollection.bean.SMSDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends ArrayAdapter<SMSDetail> implements Filterable {

    private Activity activity;
    private ArrayList<SMSDetail> messageList;
    /**
     * Holds the current row's raw text, overwritten on each getView call.
     */
    private String sms;
    private String[] data;
    /**
     * Decoded texts of the selected rows, in the order they were chosen, handed out by
     * getSelectedList.
     */
    private ArrayList<String> selected_list=new ArrayList<String>();

    /**
     * Keyed by position in messageList, not by item, so after a filter or addSMSDetail a stored
     * position names whatever row now sits at that index.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        // Each call appends, so selecting the same position twice stores its text twice. The
        // replacements turn &#39;, &#038;, &#38; and &#34; into ', &, & and ", so "It&#39;s" is
        // stored as "It's"; unlike getView, a literal backslash-n is kept as is.
        selected_list.add(getItem(position).getSMS().replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));

        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedList() {
        return selected_list;
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }

    public Set<Integer> getCurrentCheckedPosition() {
        // Returns the map's live key view; clearSelection swaps in a new map, so a set obtained
        // earlier still holds the old positions.
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        // Only the first equal text leaves selected_list below, so a row selected twice keeps one
        // copy.
        mSelection.remove(position);
        // remove the text that setNewSelection stored for this row
        selected_list.remove(getItem(position).getSMS().replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        selected_list.clear();
        notifyDataSetChanged();
    }

    public MessageAdapter(Activity activity, ArrayList<SMSDetail> messageDetail) {
        // The superclass gets the same list object, so before any filter it, messageList and
        // originalData are one list.
        super(activity, R.layout.message_list_row, messageDetail);

        this.activity = activity;
        this.messageList = messageDetail;

        // The field initializer that sets originalData to null runs before this constructor body,
        // so this assignment is the one that holds.
        this.originalData = messageDetail;
    }

    @Override
    public SMSDetail getItem(int position) {
        // Reads messageList, the list getView shows, so after filtering a position names the row
        // on screen.
        return messageList.get(position);
    }

    public void addSMSDetail(ArrayList<SMSDetail> mList){
        // Before any filter this also grows originalData. After one, the new items go into both
        // lists, so the next filter or clearing it keeps them.
        messageList.addAll(mList);
        if (messageList != originalData) {
            originalData.addAll(mList);
        }
        notifyDataSetChanged();
    }

    public int getLastId(){
        // Parses the id of the last shown item, which after a filter is the last match rather than
        // the last loaded item. An empty list throws IndexOutOfBoundsException, and a non-numeric
        // id throws NumberFormatException.
        return Integer.parseInt(messageList.get(messageList.size()-1).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // This fresh holder is replaced by the tagged one when a recycled row comes in, so the
        // findViewById lookups run only for newly inflated rows.
        ViewHolder holder = new ViewHolder();
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.message_list_row, null);
            holder.message_text = (TextView) rowView.findViewById(R.id.message_text);
            holder.author=(TextView)rowView.findViewById(R.id.author);
            holder.like=(TextView)rowView.findViewById(R.id.likes);
            holder.unlike=(TextView)rowView.findViewById(R.id.unlikes);
            holder.rate=(TextView)rowView.findViewById(R.id.rate);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Selected rows get one text color and all others white. Both branches must set it because
        // a recycled row keeps the color of the row it last showed.
        if (isPositionChecked(position))
            holder.message_text.setTextColor(Color.parseColor("#456789"));
        else {
            holder.message_text.setTextColor(Color.parseColor("#ffffff"));
        }

        sms = messageList.get(position).getSMS();

        // Literal backslash-n pairs in the stored text become the platform line separator before
        // the same entity decoding that setNewSelection applies, so "a\nb" shows on two lines.
        holder.message_text.setText(sms.replace("\\n", System.getProperty("line.separator")).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));
        holder.author.setText("Author: "+messageList.get(position).getAuthor());
        holder.like.setText(messageList.get(position).getLike());
        holder.unlike.setText(messageList.get(position).getUnlike());
        holder.rate.setText(messageList.get(position).getRate());
        // Storing the holder here is what lets the else branch above read it back when this row is
        // recycled.
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public int getCount() {
        // Overridden so the count follows the filtered list rather than the list the superclass
        // holds.
        return messageList.size();
    }

    static class ViewHolder {
        TextView message_text, author, like, unlike, rate;
    }

    /**
     * A single filter instance, so every getFilter call returns the same object.
     */
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Every item ever loaded. Filters always search this, never messageList, so widening a search
     * brings back rows that a narrower one hid.
     */
    private List<SMSDetail> originalData = null;

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-casing both sides makes the match case-insensitive. An empty constraint
            // matches every item because every string contains "", and a null constraint throws
            // here.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<SMSDetail> list = originalData;

            int count = list.size();
            // Sized to the full count, the largest number of matches possible.
            final ArrayList<SMSDetail> nlist = new ArrayList<SMSDetail>(count);

            String filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getSMS();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only messageList is replaced; originalData and the selections are untouched, so
            // stored selected positions now point into the filtered list.
            messageList = (ArrayList<SMSDetail>) results.values;
            notifyDataSetChanged();
        }

    }
}
