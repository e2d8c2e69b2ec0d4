/*
 * Displays place categories as cards, each with a name and an SVG icon fetched from the server. In
 * home-page mode every card gets the active icon and one of four colours, chosen by position.
 * Otherwise only the card at row_index gets the active icon and a purple background, and every
 * other card gets the plain icon on grey. A click moves row_index to the tapped card, redraws all
 * cards so the highlight follows, and then passes the category and its position to the listener.
 */
package com.quabefen.wetravel.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.retrofitClass.ClientAPI;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.MyViewHolder> {
    Context context;
    List<PlaceCategory> placeCategories;
    LayoutInflater layoutInflater;
    CategoryClickListner categoryClickListner;
    /**
     * The highlighted position outside home-page mode. It starts as the categoryId given to the
     * constructor, which is then compared against row positions.
     */
    int row_index=0;
    boolean fromHomePage =false;
    Activity activity;
    /**
     * Holds the colours cat1 to cat4, resolved once in the constructor.
     */
    int[] catColor;
    int colorindex =0;
    public interface  CategoryClickListner{
        void onCategoryClick(PlaceCategory placeCategory, int pos);
    }

    public CategoryListAdapter(Activity activity,Context context, List<PlaceCategory> placeCategories, int categoryId, CategoryClickListner categoryClickListner, boolean fromHomePage) {
        this.context = context;
        this.placeCategories = placeCategories;
        layoutInflater = LayoutInflater.from(context);
        this.categoryClickListner=categoryClickListner;
        this.row_index=categoryId;
        this.activity=activity;
        this.fromHomePage=fromHomePage;

        catColor =new int[]{
                context.getResources().getColor(R.color.cat1)
                ,context.getResources().getColor(R.color.cat2)
                ,context.getResources().getColor(R.color.cat3)
                ,context.getResources().getColor(R.color.cat4)
        };

        colorindex=0;


    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.category_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_cat_name.setText(placeCategories.get(position).getCatName());

        holder.layout_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // row_index is updated before the redraw, so the rebind highlights the tapped
                // card. The position is the one captured at bind time.
                row_index=position;
                notifyDataSetChanged();
                categoryClickListner.onCategoryClick(placeCategories.get(position),position);

            }
        });

        if(fromHomePage) {
            // The active icon's address replaces everything from the last dot with -active.svg.
            // For example, a catImage of beach.svg gives IMAGEURL followed by beach-active.svg.
            String imgstr = ClientAPI.IMAGEURL + placeCategories.get(position).getCatImage();
            String url_without_extn = imgstr.substring(0, imgstr.lastIndexOf("."));
            GlideToVectorYou
                    .justLoadImage(activity,
                            Uri.parse( url_without_extn+"-active.svg"), holder.img_category);
            // Wraps after the fourth colour: cat1, cat2, cat3, cat4, cat1. The index follows the
            // position, so a row keeps its colour as rows scroll and rebind.
            colorindex=position % catColor.length;
            if(colorindex==catColor.length) {
                colorindex=0;
            }
            if(colorindex<catColor.length){
                holder.layout_card.setBackgroundColor(catColor[colorindex]);
            }

            colorindex++;
        } else {
            // Every branch sets both the icon and the background, so a recycled card never keeps a
            // highlight from another row.
            if (row_index == position) {
                String imgstr = ClientAPI.IMAGEURL + placeCategories.get(position).getCatImage();
                String url_without_extn = imgstr.substring(0, imgstr.lastIndexOf("."));
                GlideToVectorYou
                        .justLoadImage(activity,
                                Uri.parse(url_without_extn + "-active.svg"), holder.img_category);
                holder.layout_card.setBackgroundColor(context.getResources().getColor(R.color.lightPurpal));

            } else {
                // Non-selected cards load the catImage path unchanged, which gives the plain icon.
                GlideToVectorYou
                        .justLoadImage(activity,
                                Uri.parse(ClientAPI.IMAGEURL + placeCategories.get(position).getCatImage()), holder.img_category);
                holder.layout_card.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return placeCategories != null ?placeCategories.size():0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_card;
        ImageView img_category;
        TextView tv_cat_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout_card = itemView.findViewById(R.id.layout_card);
            img_category = itemView.findViewById(R.id.img_category);
            tv_cat_name = itemView.findViewById(R.id.tv_cat_name);
        }
    }
}
