/*
 * Backs a list view of Thought items with row selection and a case-insensitive text search.
 * thought_list is what getCount, getItem and getView read, and originalData holds every loaded
 * item. The two start as the same list until a filter result replaces thought_list. Selection
 * state lives in two parallel stores, positions in mSelection and texts in selected_list, and each
 * change calls notifyDataSetChanged so getView recolors the rows.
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
import com.lanraria.insmscollection.bean.Thought;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ThoughtAdapter extends ArrayAdapter<Thought> implements Filterable {

    private Activity activity;
    private ArrayList<Thought> thought_list;
    /**
     * Holds the current row's text during getView only.
     */
    private String thought;
    private ArrayList<String> selected_list=new ArrayList<String>();

    /**
     * Keyed by position in thought_list, so after filtering or adding items a stored position
     * names whatever row now sits there.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        // Stores the raw text without the entity decoding the displayed row gets. Each call
        // appends, so a position selected twice is stored twice.
        selected_list.add(getItem(position).getthought());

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
        // Returns the live key view; clearSelection replaces the map, so an earlier set keeps the
        // old positions.
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        // Only the first equal text is removed from selected_list below.
        mSelection.remove(position);
        // remove the text that setNewSelection stored for this row
        selected_list.remove(getItem(position).getthought());
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        selected_list.clear();
        notifyDataSetChanged();
    }

    public ThoughtAdapter(Activity activity, ArrayList<Thought> thought_list) {
        super(activity, R.layout.thought_list_row, thought_list);

        this.activity = activity;
        this.thought_list = thought_list;

        // The field initializer setting originalData to null runs before this, so this list is
        // what filters search.
        this.originalData = thought_list;
    }

    @Override
    public Thought getItem(int position) {
        // Reads thought_list, so after filtering its positions match getView's.
        return thought_list.get(position);
    }

    public void addThought(ArrayList<Thought> mList){
        // Grows originalData too once a filter result has replaced thought_list.
        thought_list.addAll(mList);
        if (thought_list != originalData) {
            originalData.addAll(mList);
        }
        notifyDataSetChanged();
    }

    public int getLastId(){
        // Reads the last shown thought, which is the last match after a filter. It throws on an
        // empty list or on a non-numeric id.
        return Integer.parseInt(thought_list.get(thought_list.size()-1).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Replaced by the tagged holder for recycled rows, so findViewById runs only on fresh
        // inflations.
        ViewHolder holder = new ViewHolder();
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.thought_list_row, null);
            holder.thought_text = (TextView) rowView.findViewById(R.id.thought_text);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Both branches set a color because a recycled row keeps the color from its previous use.
        if (isPositionChecked(position))
            holder.thought_text.setTextColor(Color.parseColor("#456789"));
        else {
            holder.thought_text.setTextColor(Color.parseColor("#ffffff"));
        }

        thought = thought_list.get(position).getthought();
        // Decodes backslash-n and the same four entities as MessageAdapter, then wraps the text in
        // double quotes, so It&#39;s shows as "It's".
        holder.thought_text.setText("\""+thought.replace("\\n", System.getProperty("line.separator")).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\"")+"\"");
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public int getCount() {
        return thought_list.size();
    }

    static class ViewHolder {
        TextView thought_text;
    }

    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Every loaded thought. Each filter searches this, so a wider query restores rows that a
     * narrower one hid.
     */
    private List<Thought> originalData = null;

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The match is case-insensitive. An empty constraint keeps every thought, and a null
            // one throws.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Thought> list = originalData;

            int count = list.size();
            final ArrayList<Thought> nlist = new ArrayList<Thought>(count);

            String filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getthought();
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
            // Replaces only thought_list; originalData and the position-based selections stay as
            // they were.
            thought_list = (ArrayList<Thought>) results.values;
            notifyDataSetChanged();
        }

    }
}
