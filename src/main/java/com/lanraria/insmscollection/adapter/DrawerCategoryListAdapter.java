/*
 * Binds a list of CategoryListRow items to navigation-drawer rows in a RecyclerView. Each row view
 * is inflated from drawer_list_row, and its holder keeps the icon and text views. Binding sets the
 * category name and a drawable resource id from the row at that position. getItem returns only the
 * category name at a position.
 */
package com.lanraria.insmscollection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanraria.insmscollection.R;
import com.lanraria.insmscollection.bean.CategoryListRow;
import com.lanraria.insmscollection.network.VolleySinglton;

import java.util.Collections;
import java.util.List;

public class DrawerCategoryListAdapter extends RecyclerView.Adapter<DrawerCategoryListAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private VolleySinglton volleySinglton;
    private ImageLoader imageLoader;
    /**
     * Starts as the shared immutable empty list; the constructor replaces it with the caller's
     * list.
     */
    List<CategoryListRow> data = Collections.emptyList();

    public DrawerCategoryListAdapter(Context context, List<CategoryListRow> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        volleySinglton = VolleySinglton.getInstance();
        imageLoader = volleySinglton.getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false lets the layout use the parent's layout params without attaching the view;
        // RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.drawer_list_row,viewGroup,false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        CategoryListRow row = data.get(i);
        viewHolder.categoryName.setText(row.getCategoryName());
        // getIconId is used as a drawable resource id, so it must name an existing resource.
        viewHolder.categoryIcon.setImageResource(data.get(i).getIconId());
    }

    /**
     * Returns the name string rather than the row, and throws for a position outside 0..size-1.
     */
    public String getItem(int position){
        return data.get(position).getCategoryName();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryIcon;
        TextView categoryName;
        public MyViewHolder(View itemView) {
            super(itemView);
            categoryIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            categoryName = (TextView) itemView.findViewById(R.id.categoryText);
        }
    }
}
