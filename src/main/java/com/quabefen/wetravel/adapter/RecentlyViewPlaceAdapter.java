/*
 * Shows recently viewed places as rows with an image and a title. A place with no name is treated
 * as known only by its ID: its row is cleared and the full place is fetched from the server by
 * post ID. The fetched fields are copied into the same Place object, and the row is redrawn only
 * if its title view's tag still points to that place. A tap on a row passes its place and image
 * view to the listener.
 */
package com.quabefen.wetravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RecentlyViewPlaceAdapter extends RecyclerView.Adapter<RecentlyViewPlaceAdapter.REcentPlaceViewholder> {

    Context context;
    List<Place> places;
    OnRecentPlaceClickListner onRecentPlaceClickListner;
    ServerCallInterface serverCallInterface;



    /**
     * Creates the server interface used by fetchFromServer from the shared Retrofit instance.
     */
    public RecentlyViewPlaceAdapter(Context context, List<Place> places, OnRecentPlaceClickListner onRecentPlaceClickListner) {
        this.context = context;
        this.places = places;
        this.onRecentPlaceClickListner = onRecentPlaceClickListner;

        Retrofit retrofit=ClientAPI.getRetrofit();
        serverCallInterface =retrofit.create(ServerCallInterface.class);

    }

    @NonNull
    @Override
    public REcentPlaceViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.your_places_item_layout, parent, false);
        return new REcentPlaceViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull REcentPlaceViewholder holder, final int position) {
        // The row's title view remembers the place it shows, for a fetch that answers later.
        holder.tvPlaceTitleHome.setTag(places.get(position));
        // A place that has a name draws directly, with ", city" appended only when the city is
        // present.
        if (places.get(position).getPlaceName()!=null){
            if (places.get(position).getPlaceCity()!=null){
                holder.tvPlaceTitleHome.setText(WeTravelConfig.capitalize(places.get(position).getPlaceName()+", "+
                        places.get(position).getPlaceCity()));
            }else
                holder.tvPlaceTitleHome.setText(places.get(position).getPlaceName());
            // A null image path shows the placeholder, and any pending load for the recycled view
            // is cancelled so it cannot overwrite it.
            if (places.get(position).getPlaceImage()!=null){
                Picasso.get().load(ClientAPI.BASEURL+places.get(position).getPlaceImage()).placeholder(R.drawable.ic_place).into(holder.imgPlaceHome);

            }else {
                Picasso.get().cancelRequest(holder.imgPlaceHome);
                holder.imgPlaceHome.setImageResource(R.drawable.ic_place);
            }
        }else {
            // only the id is known locally: the row is cleared while the rest of the place loads
            holder.tvPlaceTitleHome.setText("");
            Picasso.get().cancelRequest(holder.imgPlaceHome);
            holder.imgPlaceHome.setImageResource(R.drawable.ic_place);
            fetchFromServer(places.get(position),holder.imgPlaceHome,holder.tvPlaceTitleHome);
        }


    }

    /**
     * Asks the server for the place by post ID and uses only the first result, and only when its
     * ID matches. The fields are copied onto the same object held in the list, so later binds of
     * this row see a name and draw it directly instead of fetching again.
     */
    private void fetchFromServer(final Place place, final ImageView imgPlaceHome, final TextView tvPlaceTitleHome) {

        Call<List<Place>> call=serverCallInterface.getPlacesByPlaceID(place.getPostID());
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                List<Place> places=response.body();
                if (places!=null && places.size()>0){
                    if (place.getPostID().equals(places.get(0).getPostID())){

                        place.setPlaceName(places.get(0).getPlaceName());
                        place.setPlaceArea(places.get(0).getPlaceArea());
                        place.setPlaceCity(places.get(0).getPlaceCity());
                        place.setPlaceCountry(places.get(0).getPlaceCountry());
                        place.setLatitude(places.get(0).getLatitude());
                        place.setLongitude(places.get(0).getLongitude());
                        place.setCategory(places.get(0).getCategory());
                        place.setBestTime(places.get(0).getBestTime());
                        place.setEntryFees(places.get(0).getEntryFees());
                        place.setDetail(places.get(0).getDetail());
                        place.setEmail(places.get(0).getEmail());
                        place.setPlaceImage(places.get(0).getPlaceImage());
                        place.setPlaceAuthor(places.get(0).getPlaceAuthor());
                        place.setLike(places.get(0).getLike());
                        place.setAverageReview(places.get(0).getAverageReview());
                        place.setReviews(places.get(0).getReviews());
                        place.setUsersID(places.get(0).getUsersID());
                        place.setUserpic(places.get(0).getUserpic());
                        place.setFollowing(places.get(0).getFollowing());
                        place.setFollowers(places.get(0).getFollowers());

                        // A row rebound to another place meanwhile is left to that place.
                        if (tvPlaceTitleHome.getTag() != place) return;
                        // This load sets no placeholder; the view already shows ic_place from the
                        // bind that started the fetch.
                        Picasso.get().load(ClientAPI.BASEURL+ place.getPlaceImage()).into(imgPlaceHome);
                        tvPlaceTitleHome.setText(place.getPlaceCity() != null ? WeTravelConfig.capitalize(place.getPlaceName() + ", " + place.getPlaceCity()) : place.getPlaceName());
                    }
                }
            }
            // On failure the row stays cleared. The place still has no name, so the next bind of
            // that row fetches again.
            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (places!=null)
            return places.size();
        else
            return 0;
    }

    public class REcentPlaceViewholder extends RecyclerView.ViewHolder {

        CardView cardPlaceOuter;
        ImageView imgPlaceHome;
        TextView tvPlaceTitleHome;

        public REcentPlaceViewholder(View itemView) {
            super(itemView);

            imgPlaceHome=itemView.findViewById(R.id.imgPlaceHome);
            tvPlaceTitleHome=itemView.findViewById(R.id.tvPlaceTitleHome);
            cardPlaceOuter=itemView.findViewById(R.id.cardPlaceOuter);

            cardPlaceOuter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps when the row is no longer bound to an adapter position, which
                    // would otherwise make places.get fail with an index of -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onRecentPlaceClickListner.OnRecentPlaceClick(places.get(getAdapterPosition()),imgPlaceHome);
                }
            });

        }
    }

    /**
     * Receives the tapped place together with the row's image view.
     */
    public interface OnRecentPlaceClickListner{
        void OnRecentPlaceClick(Place place, ImageView imgView);
    }
}
