/*
 * Shows place reviews, each with the reviewer's name, comment, star rating and profile picture.
 * Every bind reads one PlaceReview: the rating text is parsed into stars, and Picasso loads the
 * picture from BASEURL joined to the stored picture path.
 */
package com.quabefen.wetravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.PlaceReview;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PlaceReviewAdapter extends RecyclerView.Adapter<PlaceReviewAdapter.ReviewViewHolder>{
    Context context;
    List<PlaceReview> placeReviews;

    public PlaceReviewAdapter(Context context, List<PlaceReview> placeReviews) {
        this.context = context;
        this.placeReviews = placeReviews;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_item_layout, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        // Name and comment are set before the rating, so a rating that fails to parse still leaves
        // them shown.
        holder.tvReviewUserName.setText(placeReviews.get(position).getName());
        holder.tvReviewtext.setText(placeReviews.get(position).getComments());

        // The rating arrives as text: "4.5" shows 4.5 stars. A null or non-numeric value shows no
        // stars; the rest of the row still binds.
        try {
            holder.ratingReviewUser.setRating(Float.parseFloat(placeReviews.get(position).getRating()));
        } catch (NullPointerException | NumberFormatException e) {
            holder.ratingReviewUser.setRating(0);
        }

        // The stored path is appended straight to BASEURL. For example, uploads/a.jpg is loaded
        // from BASEURL followed by uploads/a.jpg.
        Picasso.get().load(ClientAPI.BASEURL+
                placeReviews.get(position).getUserpic()).into(holder.cimgReviewUser);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return placeReviews!=null? placeReviews.size() : 0;

    }

    /**
     * Holds the four views found once when the row is created, so each bind only sets their
     * contents.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView tvReviewUserName,tvReviewtext;
        RatingBar ratingReviewUser;
        CircleImageView cimgReviewUser;
        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
                tvReviewtext=itemView.findViewById(R.id.tvReviewtext);
                ratingReviewUser=itemView.findViewById(R.id.ratingReviewUser);
                tvReviewUserName=itemView.findViewById(R.id.tvReviewUserName);
                cimgReviewUser=itemView.findViewById(R.id.cimgReviewUser);
        }
    }
}
