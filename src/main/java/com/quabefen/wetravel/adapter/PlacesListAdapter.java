/*
 * Shows a list of places in a RecyclerView, with native ad slots placed at list positions 2 and 5.
 * getItemCount adds those slots according to the list size, getItemViewType picks the slot type,
 * and onBindViewHolder maps each place position back to a place index. In editable mode each row
 * also shows edit and delete controls. Edit opens PlaceEditingActivity with the place. Delete asks
 * for confirmation in a dialog, calls the server, and on success removes the place from the shared
 * list, refreshes the view, and stores the new post count in preferences and on the profile label.
 */
package com.quabefen.wetravel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.editPlace.PlaceEditingActivity;
import com.quabefen.wetravel.fragment.ProfileFragment;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlacesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a place row; getItemViewType returns it for every position except 2 and 5.
     */
    static final int PLACE_VIEW = 0;
    /**
     * View type for an ad slot, used only at positions 2 and 5.
     */
    static final int NATIVEAD_VIEW = 1;

    Context context;
    /**
     * Holds the caller's list by reference, so a successful delete removes the place from the
     * caller's list too.
     */
    List<Place> places;
    PlacesClickListner placesClickListner;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;

    /**
     * When true, every place row shows the edit and delete controls and wires their clicks;
     * otherwise that section is hidden.
     */
    boolean isEditable = false;


    /**
     * Builds the server interface from the Retrofit instance returned by ClientAPI.getRetrofit(),
     * and gets the preference manager used to record the post count after a delete.
     */
    public PlacesListAdapter(Context context, List<Place> places, PlacesClickListner placesClickListner, boolean isEditable) {
        this.context = context;
        this.places = places;
        this.placesClickListner = placesClickListner;
        this.isEditable = isEditable;

        Retrofit retrofit=ClientAPI.getRetrofit();
        serverCallInterface =retrofit.create(ServerCallInterface.class);
        storedPreferenceManager =StoredPreferenceManager.getInstance(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than PLACE_VIEW gets the ad frame layout.
        if (viewType==PLACE_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placenewaby_item_layout, parent, false);
            return new NearByResultsVewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_fram_in_list, parent, false);
            return new NativeadsViewHoldes(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if(holder.getItemViewType()==PLACE_VIEW){

            // list positions 2 and 5 hold ads, so shift back to the place index
            final int index;
            // Worked mapping: positions 0 and 1 map to indexes 0 and 1; position 3 maps to 2 and
            // position 4 to 3; position 6 maps to 4 and so on.
            if (position<=1){
                index=position;
            }else if(position<=4){
                index=position-1;
            }else
                index=position-2;

            NearByResultsVewHolder nearByResultsVewHolder=(NearByResultsVewHolder)holder;
            nearByResultsVewHolder.tvNEarbyresultCategory.setText(places.get(index).getCategory());
            nearByResultsVewHolder.tvnearbyResultarea.setText(WeTravelConfig.capitalize(places.get(index).getPlaceName()));
            nearByResultsVewHolder.tvnearbyResultCity.setText(WeTravelConfig.capitalize(places.get(index).getPlaceCity() + ", " + places.get(index).getPlaceCountry()));

            // Converts metres to kilometres and shows two decimals, for example 1534 m gives
            // 1.534, shown as "1.53 km from you"; Locale.US keeps a dot as the decimal separator.
            final double distanceInKM = places.get(index).getDistanceInMetter()/1000.0;
            nearByResultsVewHolder.tvNEarByresultDistance.setText(String.format(Locale.US,"%.2f", distanceInKM)+" km from you");

            // Null or empty image paths skip the load and show the placeholder, so a recycled row
            // drops the photo of the place it showed before.
            if (places.get(index).getPlaceImage()!=null && !places.get(index).getPlaceImage().equals("")) {
                Picasso.get()
                        .load(ClientAPI.BASEURL + places.get(index).getPlaceImage())
                        .placeholder(R.drawable.ic_place).into(nearByResultsVewHolder.imgnearByResult);
            } else {
                // Cancelling stops a load started for this view's previous place from finishing
                // later and replacing the placeholder.
                Picasso.get().cancelRequest(nearByResultsVewHolder.imgnearByResult);
                nearByResultsVewHolder.imgnearByResult.setImageResource(R.drawable.ic_place);
            }

            // A missing author shows "--" instead of leaving the text from a previous bind in the
            // recycled row.
            if (places.get(index).getPlaceAuthor()!=null) {
                nearByResultsVewHolder.tvAutherOfPlace.setText(WeTravelConfig.capitalize(places.get(index).getPlaceAuthor()));
            }else
                nearByResultsVewHolder.tvAutherOfPlace.setText("--");

            // The average review arrives as text and is parsed to a float for the stars; a missing
            // value resets the bar to zero.
            if (places.get(index).getAverageReview()!=null) {
                float rating=Float.parseFloat(places.get(index).getAverageReview());
                nearByResultsVewHolder.ratingPlaceNEarBYResult.setRating(rating);
            }else
                nearByResultsVewHolder.ratingPlaceNEarBYResult.setRating(0);
            if (places.get(index).getReviews()!=null) {
                // The review count also arrives as text; it is parsed to an int before " Reviews"
                // is appended, and a missing count clears the label.
                int reviewInt=Integer.parseInt(places.get(index).getReviews());
                nearByResultsVewHolder.tvRatingNEarByResult.setText(reviewInt + " Reviews");
            }else
                nearByResultsVewHolder.tvRatingNEarByResult.setText("");
            if (isEditable){
                nearByResultsVewHolder.layoutEditable.setVisibility(View.VISIBLE);

                // The listeners capture this bind's index, so they act on the place that was shown
                // when the row was bound.
                nearByResultsVewHolder.imgDeletePlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogToDeletePlace(places.get(index));
                    }
                });

                nearByResultsVewHolder.imgEditPlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editPlace(places.get(index));
                    }
                });

            }else {
                nearByResultsVewHolder.layoutEditable.setVisibility(View.GONE);
            }
            // The row click repeats the position-to-index mapping used above and hands the chosen
            // place to the click listener.
            nearByResultsVewHolder.cardNearbyPlaceputer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index;
                    if (position<=1){
                        index=position;
                    }else if(position<=4){
                        index=position-1;
                    }else
                        index=position-2;
                    placesClickListner.onPlaceClick(places.get(index));
                }
            });


        }else if(holder.getItemViewType()==NATIVEAD_VIEW){

            // Ads are requested only when the config flag is on; otherwise the slot keeps the
            // empty frame it was inflated with.
            if (WeTravelConfig.HASTO_DISPLAY_ADDS) {

                final NativeadsViewHoldes nativeadsViewHoldes = (NativeadsViewHoldes) holder;

                // Each bind of an ad slot starts a new ad request, using the ad unit ID from the
                // string resources.
                AdLoader adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.nativeAdId))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // The ad view is inflated without a parent because it is then
                                // added into the slot's frame.
                                NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                                        .inflate(R.layout.native_ad_in_list_layout, null);
                                populateNativeAdView(nativeAd, adView);

                                // Clearing the frame first means a slot that is rebound shows only
                                // the newest ad.
                                nativeadsViewHoldes.framNativeads.removeAllViews();
                                nativeadsViewHoldes.framNativeads.addView(adView);

                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder()
                        .build());
            }
        }
    }

    /**
     * Starts the editing screen with the place under the "place" extra, so Place must be
     * Parcelable or Serializable for this putExtra overload.
     */
    private void editPlace(Place place) {

        Intent intent=new Intent(context, PlaceEditingActivity.class);
        intent.putExtra("place",place);
        context.startActivity(intent);

    }


    /**
     * Builds the confirm dialog. The window background is made transparent so the layout's own
     * shape shows. The dialog cannot be cancelled, so only its two buttons close it, and the
     * loader stays hidden until OK is pressed.
     */
    private void showDialogToDeletePlace(final Place place) {

        Dialog deleteDialog = new Dialog(context);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.setContentView(R.layout.delete_place_dialog);

        TextView tvDescDelete = deleteDialog.findViewById(R.id.tvdeletePlaceDesc);
        Button tvCancleDeleteId = deleteDialog.findViewById(R.id.tvCancleDelete);
        Button tvCancleOKId = deleteDialog.findViewById(R.id.tvCancleOK);
        final MKLoader mkLoaderLikeDelete = deleteDialog.findViewById(R.id.mkLoaderLikeDelete);
        mkLoaderLikeDelete.setVisibility(View.INVISIBLE);
        deleteDialog.setCancelable(false);

        final Dialog finalDeleteDialog = deleteDialog;

        tvDescDelete.setText("Do you want to delete " + place.getPlaceName() + "?");

        tvCancleDeleteId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalDeleteDialog != null) {
                    if (finalDeleteDialog.isShowing()) {
                        finalDeleteDialog.dismiss();
                    }
                }
            }
        });

        // OK leaves the dialog open; callAPIToDelete shows the loader and dismisses the dialog
        // once the server answers.
        tvCancleOKId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAPIToDelete(place, finalDeleteDialog, mkLoaderLikeDelete);
            }
        });

        deleteDialog.show();
    }

    /**
     * Sends the delete request. The dialog and loader are cleared on every outcome, but the list
     * changes only on a confirmed success; any other outcome shows a toast.
     */
    private void callAPIToDelete(final Place place, final Dialog deleteDialog, final MKLoader mkLoaderLikeDelete) {

        if (mkLoaderLikeDelete != null)
            mkLoaderLikeDelete.setVisibility(View.VISIBLE);
        // The request is enqueued, so the result arrives later in the callback rather than
        // blocking the tap.
        serverCallInterface.deletePlaceFromServer(place.getPostID()).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {

                if (mkLoaderLikeDelete != null)
                    mkLoaderLikeDelete.setVisibility(View.GONE);
                if (deleteDialog != null)
                    if (deleteDialog.isShowing())
                        deleteDialog.dismiss();

                if (response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();
                    if (messageResponse != null) {
                        if (messageResponse.isMessageSuccess()) {

                            // Removes the first place whose post ID matches. The break right after
                            // the removal is required: continuing the for-each loop after remove
                            // would make the iterator throw ConcurrentModificationException.
                            for (Place pl: places){
                                if(pl.getPostID().equals(place.getPostID())){
                                    places.remove(pl);
                                    break;
                                }
                            }
                            //delete succesdull from server
                            notifyDataSetChanged();

                            // The remaining list size becomes the stored post count; for example,
                            // deleting one of 5 places stores 4.
                            int totalPost = 0;
                            if (places != null) {
                                totalPost = places.size();
                                storedPreferenceManager.setMYTOTALPOST(totalPost);
                            }else {
                                storedPreferenceManager.setMYTOTALPOST(0);
                            }
                            // Updates the label held in ProfileFragment's static field, using the
                            // count just read back from preferences.
                            ProfileFragment.tvSelfPost.setText("Your Post\n" + storedPreferenceManager.getMYTOTALPOST());
                            return;
                        }
                    }
                }
                // Any other answer leaves the place where it is, and says so.
                Toast.makeText(context, "response failed", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (mkLoaderLikeDelete != null)
                    mkLoaderLikeDelete.setVisibility(View.GONE);
                if (deleteDialog != null)
                    if (deleteDialog.isShowing())
                        deleteDialog.dismiss();
                // The concatenation with "" turns a null message into the text "null", so the
                // toast always has text to show.
                Toast.makeText(context, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Registers each asset view with the NativeAdView and fills it from the ad. Null advertiser,
     * store, body and price views are hidden. A null icon, headline or rating leaves that view as
     * inflated. setNativeAd comes last, after every asset view has been registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setIconView(adView.findViewById(R.id.imgnativead));
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setHeadlineView(adView.findViewById(R.id.tvnativeHeadline));
        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // The whole card is registered as the call-to-action view, so tapping anywhere on it
        // counts as the ad click.
        adView.setCallToActionView(adView.findViewById(R.id.cardnativeads));

        adView.setAdvertiserView(adView.findViewById(R.id.tvNativeAdviser));
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        adView.setStoreView(adView.findViewById(R.id.tvNativeAdStore));
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        adView.setBodyView(adView.findViewById(R.id.tvNativeAdBody));
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        adView.setPriceView(adView.findViewById(R.id.tvnativePrice));
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        adView.setStarRatingView(adView.findViewById(R.id.ratingnativead));
        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
        }

        adView.setNativeAd(nativeAd);

    }


    @Override
    public int getItemCount() {
        // Adds one ad slot from 2 places and two from 4 places. For example, 1 place gives 1 item,
        // 3 places give 4 items (ad at position 2), and 5 places give 7 items (ads at positions 2
        // and 5).
        if (places!=null){
            if (places.size()<=1)
                return places.size();
            else if (places.size()<=3)
                return places.size()+1;
            else
                return places.size()+2;
        }else
            return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // The ad positions are fixed; with few places, getItemCount ends the list before reaching
        // them.
        if (position==2 || position==5){
            return NATIVEAD_VIEW;
        }else
            return PLACE_VIEW;
    }

    /**
     * Holds the frame that receives the loaded ad view.
     */
    private class NativeadsViewHoldes extends RecyclerView.ViewHolder {

        FrameLayout framNativeads;


        public NativeadsViewHoldes(View itemView) {
            super(itemView);
            framNativeads = itemView.findViewById(R.id.framNativeads);
        }
    }

    public class NearByResultsVewHolder extends RecyclerView.ViewHolder{

        CardView cardNearbyPlaceputer;
        TextView tvNEarbyresultCategory;
        TextView tvnearbyResultarea;
        TextView tvnearbyResultCity;
        TextView tvNEarByresultDistance;
        ImageView imgnearByResult;

        TextView tvAutherOfPlace;
        TextView tvRatingNEarByResult;
        RatingBar ratingPlaceNEarBYResult;

        ImageView imgDeletePlace;
        ImageView imgEditPlace;
        RelativeLayout layoutEditable;


        public NearByResultsVewHolder(View itemView) {
            super(itemView);

            cardNearbyPlaceputer=itemView.findViewById(R.id.cardNearbyPlaceputer);
            tvNEarbyresultCategory=itemView.findViewById(R.id.tvNEarbyresultCategory);
            tvnearbyResultarea=itemView.findViewById(R.id.tvnearbyResultarea);
            tvnearbyResultCity=itemView.findViewById(R.id.tvnearbyResultCity);
            tvRatingNEarByResult=itemView.findViewById(R.id.tvRatingNEarByResult);
            tvNEarByresultDistance=itemView.findViewById(R.id.tvNEarByresultDistance);
            imgnearByResult=itemView.findViewById(R.id.imgnearByResult);
            tvAutherOfPlace=itemView.findViewById(R.id.tvAutherOfPlace);
            ratingPlaceNEarBYResult=itemView.findViewById(R.id.ratingPlaceNEarBYResult);

            imgDeletePlace = itemView.findViewById(R.id.imgDeletePlace);
            imgEditPlace = itemView.findViewById(R.id.imgEditPlace);
            layoutEditable = itemView.findViewById(R.id.layoutEditable);
            // The edit controls start hidden; onBindViewHolder shows them only in editable mode.
            layoutEditable.setVisibility(View.GONE);

        }



    }

    /**
     * Receives the place behind a tapped row.
     */
    public interface PlacesClickListner{
        void onPlaceClick(Place place);
    }
}
