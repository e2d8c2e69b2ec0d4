package com.quabefen.wetravel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.PlaceCategory;

import java.util.List;

/**
 * One row per category name; row n is categories.get(n), with no hint row. This is the convention
 * of the wizard's category steps (PlaceCategoryFragment, EditPlaceCategory). A null list gives no
 * rows. The list is kept by reference, so rows appended to it by a caller show up too.
 */
public class CategoriesSpinnerAdapter extends BaseAdapter {
    Activity activity;
    Context context;
    List<PlaceCategory> categories;
    LayoutInflater layoutInflater;

    public CategoriesSpinnerAdapter(Activity activity, Context context, List<PlaceCategory> categories) {
        this.activity = activity;
        this.context = context;
        this.categories = categories;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.category_spinner_row, parent, false);
        }
        TextView tvCategorySpinnerName = view.findViewById(R.id.tvCategorySpinnerName);
        tvCategorySpinnerName.setText(categories.get(position).getCatName());
        return view;
    }
}
