/*
 * Keeps two references: originalData, the full author list given at construction, and authorList,
 * the rows now shown. getCount, getItem and getView all read authorList. ItemFilter replaces
 * authorList with a list built from originalData, so each search starts from all the authors
 * rather than narrowing the last result.
 */
package com.lanraria.insmscollection.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lanraria.insmscollection.R;
import com.lanraria.insmscollection.bean.Author;

import java.util.ArrayList;

/**
 * Shows one row per author with the author's name. The filter keeps the authors whose name
 * contains the search text, ignoring case, and getItem follows the rows shown.
 */
public class ThoughtCategoryAdapter extends ArrayAdapter<Author> {

    private Activity activity;
    private ArrayList<Author> authorList;
    /**
     * Never reassigned; every filter pass reads from it.
     */
    private ArrayList<Author> originalData;
    private ItemFilter mFilter = new ItemFilter();

    public ThoughtCategoryAdapter(Activity activity, ArrayList<Author> authorList) {
        super(activity, R.layout.thought_category_row, authorList);
        this.activity = activity;
        this.authorList = authorList;
        this.originalData = authorList;
    }

    @Override
    public Author getItem(int position) {
        return authorList.get(position);
    }

    @Override
    public int getCount() {
        return authorList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced.
        View rowView = convertView;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(R.layout.thought_category_row, null);
        }
        ((TextView) rowView.findViewById(R.id.thought_category_tv)).setText(authorList.get(position).getAuthorName());
        return rowView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // "Ali" becomes "ali" and matches "Muhammad Ali". An empty search matches every author
            // and brings back the full list.
            String filterString = constraint.toString().toLowerCase();
            ArrayList<Author> nlist = new ArrayList<Author>();
            // Filter runs this on a worker thread and only reads originalData here; authorList
            // changes later, in publishResults.
            for (Author author : originalData) {
                if (author.getAuthorName().toLowerCase().contains(filterString)) {
                    nlist.add(author);
                }
            }
            FilterResults results = new FilterResults();
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the list is swapped there before the
            // ListView is told to redraw.
            authorList = (ArrayList<Author>) results.values;
            notifyDataSetChanged();
        }
    }
}
