/*
 * Shows a scrolling list of place posts and lets the user follow a post's author and like or
 * unlike the post from its row. Each row is filled from a Place in the given list; whether it
 * shows "Following" or a filled heart depends on MainActivity's static collections
 * emailoffollowing and likeofpalcepostid. Taps send Retrofit requests through one shared service.
 * Only after the server reports success do they update those collections, FOLLOWING_USERS,
 * LIKESPLACES and the following count kept by StoredPreferenceManager. Tapping the read-more text
 * hands the row's Place to the listener given at construction.
 */
package com.quabefen.wetravel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceLike;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no follow or like state of its own, since rows read it from MainActivity's static
 * collections at bind time. If those collections are empty when rows bind, every row shows
 * "Follow" and an outlined heart.
 */
public class newhomeadapter extends RecyclerView.Adapter<newhomeadapter.Holder> {

    /**
     * Rows come from this list in order. The adapter reads it but never adds or removes entries,
     * and a null list gives zero rows.
     */
    private List<Place>places;
    /**
     * Built once per adapter from ClientAPI's Retrofit instance. Every row's follow, unfollow,
     * like, dislike and count requests go through it.
     */
    ServerCallInterface serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
    /**
     * Receives the row's Place when its read-more text is tapped. It is called without a null
     * check, so one must be supplied.
     */
    PlacesClickListner placesClickListner;
    /**
     * Stores the caller's list reference itself, so later changes to that list appear after a
     * notify call on this adapter.
     */
    public newhomeadapter(List<Place> places,PlacesClickListner placesClickListner) {
        this.places = places;
        this.placesClickListner=placesClickListner;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The third argument is false because the RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.homercitem,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The picture path from the Place is appended to ClientAPI.BASEURL, and the user icon
        // shows until the load finishes.
        Picasso.get().load(ClientAPI.BASEURL+places.get(position).getUserpic()).placeholder(R.drawable.ic_user_24px).into(holder.profileph);
        holder.profilenametx.setText(places.get(position).getPlaceAuthor());
        // The like count shown here may later be replaced in place by a count fetched from the
        // server after a like or dislike.
        holder.liketx.setText(places.get(position).getLike());
        holder.commenttx.setText(places.get(position).getReviews());
        holder.placename.setText(places.get(position).getPlaceName());
        holder.descriptx.setText(places.get(position).getDetail());
        holder.ratingtx.setText(places.get(position).getAverageReview());
        Picasso.get().load(ClientAPI.BASEURL+places.get(position).getPlaceImage()).into( holder.placepgoto);
        // Captured once so the read-more and like listeners work on this exact Place object. Flags
        // and counts they set on it stay in the adapter's list, since it is the same object.
        final Place place=places.get(position);
        holder.readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placesClickListner.onPlaceClick(place);
            }
        });
        // The label reads "Following" only when the author's email is in emailoffollowing. Every
        // branch sets the text because reused holders would otherwise keep an earlier row's label.
        if (MainActivity.emailoffollowing.size() > 0) {
            if (MainActivity.emailoffollowing.contains(places.get(position).getEmail())) {
                holder.followtx.setText("Following");

            } else {
                holder.followtx.setText("Follow");
            }
        } else {
            holder.followtx.setText("Follow");
        }
        // The heart follows the same rule: filled when the post id is in likeofpalcepostid,
        // outlined otherwise. Each branch sets the icon for the same reuse reason.
        if (MainActivity.likeofpalcepostid.size() >0)
        {
            if (MainActivity.likeofpalcepostid.contains(places.get(position).getPostID()))
            {
                holder.likeimg.setImageResource(R.drawable.files_heart);
            }else {
                holder.likeimg.setImageResource(R.drawable.ic_border_heart);
            }

        }else {
          holder.likeimg.setImageResource(R.drawable.ic_border_heart);
        }
        // Captured for the follow listener and its callbacks, which run after this bind has
        // returned.
        final  String authorEmail=places.get(position).getEmail();
        holder.followtx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the label text. The membership check below stops a
                // request when the author is already in the list even though this label still
                // reads "Follow".
                if (holder.followtx.getText().equals("Follow")) {
                    if (MainActivity.emailoffollowing.contains(authorEmail)) {
                        return;
                    }
                    // Blocks further taps and shows the spinner until a response or failure
                    // arrives, so one tap sends one request.
                    holder.followtx.setClickable(false);
                    final StoredPreferenceManager storedPreferenceManager = StoredPreferenceManager.getInstance(v.getContext());
                    String email = storedPreferenceManager.getUSER_EMAIL();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Sends the signed-in user's email from preferences with the author's email.
                    // The label and shared state change only after the server reports success.
                    serverCallInterface.addAaFollowers(email,authorEmail).enqueue(new Callback<MessageResponse>() {
                        @Override
                        public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                            // Every answer ends the request: the spinner goes and the label takes taps again.
                            holder.progressBar.setVisibility(View.GONE);
                            holder.followtx.setClickable(true);
                            // A failed HTTP code, a null body or a false success flag leaves the
                            // label as "Follow" and changes no shared state.
                            if (response.isSuccessful()){
                                MessageResponse messageResponse =response.body();
                                if (messageResponse!=null){
                                    if (messageResponse.isMessageSuccess()){
                                        // Another row for the same author may have finished first.
                                        // Returning here stops the email being added twice and the
                                        // stored count being raised twice.
                                        if (MainActivity.emailoffollowing.contains(authorEmail)) {
                                            return;
                                        }
                                        MainActivity.emailoffollowing.add(authorEmail);
                                        holder.followtx.setText("Following");
                                        holder.progressBar.setVisibility(View.GONE);
                                        // The stored following count goes up by one, e.g. from 4
                                        // to 5, in step with the email just added to the list.
                                        storedPreferenceManager.setFOLLOWING(storedPreferenceManager.getFOLLOWING()+1);
                                        // FOLLOWING_USERS is created on first use, and only the
                                        // email is set on the new WetravelUser.
                                        if (MainActivity.FOLLOWING_USERS != null) {
                                            WetravelUser wetravelUser=new WetravelUser();
                                            wetravelUser.setEmail(authorEmail);
                                            MainActivity.FOLLOWING_USERS.add(wetravelUser);
                                        } else {
                                            MainActivity.FOLLOWING_USERS = new ArrayList<>();
                                            WetravelUser wetravelUser=new WetravelUser();
                                            wetravelUser.setEmail(authorEmail);
                                            MainActivity.FOLLOWING_USERS.add(wetravelUser);
                                        }
                                        // Rebinds every row, so other posts by the same author
                                        // also switch to "Following".
                                        notifyDataSetChanged();
                                    }
                                }
                            }else {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageResponse> call, Throwable t) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.followtx.setClickable(true);
                            // Concatenating with an empty string turns a null failure message into
                            // the text "null".
                            Toast.makeText(v.getContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after the follow branch in the same tap. That branch changes the label only
                // inside its later callback, so the text still reads "Follow" here and at most one
                // request starts.
                if (holder.followtx.getText().equals("Following")) {
                    // Unfollowing also needs the author in emailoffollowing; a "Following" label
                    // without that entry makes the tap do nothing.
                    if (MainActivity.emailoffollowing.contains(authorEmail)) {
                        holder.followtx.setClickable(false);
                        final StoredPreferenceManager storedPreferenceManager = StoredPreferenceManager.getInstance(v.getContext());
                        String email = storedPreferenceManager.getUSER_EMAIL();
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // Mirrors the follow request: the label and shared state change only on a
                        // successful response whose success flag is true.
                        serverCallInterface.setAsUnFollowers(email,authorEmail).enqueue(new Callback<MessageResponse>() {
                            @Override
                            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.followtx.setClickable(true);
                                if (response.isSuccessful()){
                                    MessageResponse messageResponse =response.body();
                                    if (messageResponse!=null){
                                        if (messageResponse.isMessageSuccess()){
                                            // Checked again because another row may already have
                                            // removed this author. In that case nothing changes
                                            // and the stored count is not lowered a second time.
                                            if (MainActivity.emailoffollowing.contains(authorEmail)) {
                                               holder.followtx.setText("Follow");
                                                MainActivity.emailoffollowing.remove(authorEmail);
                                                if (MainActivity.FOLLOWING_USERS != null) {
                                                    // Removes the first WetravelUser with this email.
                                                    // The break ends the loop right after the removal,
                                                    // so iteration never continues over the changed
                                                    // list.
                                                    for (WetravelUser wetravelUser:MainActivity.FOLLOWING_USERS){
                                                        if (wetravelUser.getEmail().equals(authorEmail)){
                                                            MainActivity.FOLLOWING_USERS.remove(wetravelUser);
                                                            break;
                                                        }
                                                    }
                                                }
                                                // The stored following count drops by one, e.g. from
                                                // 5 to 4, matching the email just removed.
                                                storedPreferenceManager.setFOLLOWING(storedPreferenceManager.getFOLLOWING()-1);
                                                holder.progressBar.setVisibility(View.GONE);
                                                // Rebinds all rows so every post by this author
                                                // shows "Follow" again.
                                                notifyDataSetChanged();
                                            }


                                        }
                                    }
                                }else {
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<MessageResponse> call, Throwable t) {
                                // Unlike the follow failure, no message is shown here and the
                                // label stays "Following".
                                holder.progressBar.setVisibility(View.GONE);
                                holder.followtx.setClickable(true);
                            }
                        });
                    }

                }

            }
        });



        // A tap likes or unlikes depending on the Place's flag and the shared likeofpalcepostid
        // list, not on which icon is currently shown.
        holder.likeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps can't queue more requests. Every path below
                // re-enables it, either right away or when a response arrives.
                holder.likeimg.setClickable(false);
                holder.likeimg.setEnabled(false);
                final StoredPreferenceManager storedPreferenceManager=StoredPreferenceManager.getInstance(v.getContext());
                // A like is sent only when the Place has a post id, is not flagged as liked by
                // this user and its id is absent from the shared list. Any other case goes to the
                // dislike branch.
                if (place!=null && place.getPostID()!=null  && !place.isLikesSetByUser()
                        && !MainActivity.likeofpalcepostid.contains(place.getPostID())){
                    holder.likeimg.setClickable(false);
                    holder.likeimg.setEnabled(false);
                    // The heart fills before the request is sent, and every failure path reverts
                    // it to the outline.
                    holder.likeimg.setImageResource(R.drawable.files_heart);
                    serverCallInterface.setLike(storedPreferenceManager.getUSER_EMAIL(),place.getPostID()).enqueue(new Callback<MessageResponse>() {
                        @Override
                        public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                            if (response.isSuccessful()){
                                MessageResponse messageResponse=  response.body();
                                if (messageResponse!=null){
                                    if (messageResponse.isMessageSuccess()){
                                        // Once the server accepts the like, a second request
                                        // fetches the post's current count, so the row shows the
                                        // server's number instead of a local increment.
                                        Call<PlaceLike> likeCountCall =serverCallInterface.getPerticulerPlaceLikeByPlaceID(place.getPostID());
                                        likeCountCall.enqueue(new Callback<PlaceLike>() {
                                            @Override
                                            public void onResponse(Call<PlaceLike> call, Response<PlaceLike> response) {
                                                if (response.isSuccessful()){
                                                    PlaceLike placeLike= response.body();
                                                    // The liked flag is set on any successful count
                                                    // response, even with a null body, in which case the
                                                    // count text falls back to "0".
                                                    place.setLikesSetByUser(true);
                                                    if (placeLike!=null){
                                                        place.setLike(String.valueOf(placeLike.getLikes()));
                                                        holder.liketx.setText(String.valueOf(placeLike.getLikes()));
                                                    }else {
                                                        holder.liketx.setText("0");
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<PlaceLike> call, Throwable t) {

                                            }
                                        });

                                        // These run as soon as the count request is queued,
                                        // without waiting for it. The post id joins the shared
                                        // list only if it is absent, so no duplicate is added.
                                        holder.likeimg.setImageResource(R.drawable.files_heart);
                                        holder.likeimg.setClickable(true);
                                        holder.likeimg.setEnabled(true);
                                        if (!MainActivity.likeofpalcepostid.contains(place.getPostID())) {
                                            MainActivity.likeofpalcepostid.add(place.getPostID());
                                        }
                                        // LIKESPLACES is created on first use. The entry added is
                                        // the same Place object this row shows.
                                        if (MainActivity.LIKESPLACES!=null){
                                            MainActivity.LIKESPLACES.add(place);
                                        }else {
                                            MainActivity.LIKESPLACES=new ArrayList<>();
                                            MainActivity.LIKESPLACES.add(place);
                                        }
                                    }else {
                                        // A false success flag, a null body and a failed HTTP code
                                        // are handled alike: a message, the outlined heart again
                                        // and a usable icon.
                                        Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                        holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                                        holder.likeimg.setClickable(true);
                                        holder.likeimg.setEnabled(true);
                                    }

                                }else {
                                    Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                    holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                                    holder.likeimg.setClickable(true);
                                    holder.likeimg.setEnabled(true);
                                }

                            }else {
                                Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                                holder.likeimg.setClickable(true);
                                holder.likeimg.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageResponse> call, Throwable t) {
                            // A network failure reverts the early fill the same way and shows the
                            // error text.
                            holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                            holder.likeimg.setClickable(true);
                            holder.likeimg.setEnabled(true);
                            Toast.makeText(v.getContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    // Dislike needs a post id that is in likeofpalcepostid. For example, a Place
                    // flagged as liked whose id is not in the list reaches the else below, where
                    // the icon is only re-enabled and nothing is sent.
                    if (place!=null && place.getPostID()!=null) {
                        if (MainActivity.likeofpalcepostid.contains(place.getPostID())) {
                            // The outline shows before the dislike request is sent, and each
                            // failure path below refills the heart.
                            holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                            holder.likeimg.setClickable(false);
                            holder.likeimg.setEnabled(false);
                               serverCallInterface.DisLikePlace(storedPreferenceManager.getUSER_EMAIL(),place.getPostID()).enqueue(new Callback<MessageResponse>() {
                                   @Override
                                   public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                                       if (response.isSuccessful()){
                                           MessageResponse messageResponse=  response.body();
                                           if (messageResponse!=null){
                                               if (messageResponse.isMessageSuccess()){
                                                   // As with a like, the count is fetched again once
                                                   // the server accepts the dislike.
                                                   Call<PlaceLike> likeCountCall =serverCallInterface.getPerticulerPlaceLikeByPlaceID(place.getPostID());
                                                   likeCountCall.enqueue(new Callback<PlaceLike>() {
                                                       @Override
                                                       public void onResponse(Call<PlaceLike> call, Response<PlaceLike> response) {
                                                           if (response.isSuccessful()){
                                                               PlaceLike placeLike= response.body();
                                                               place.setLikesSetByUser(false);
                                                               if (placeLike!=null){
                                                                   place.setLike(String.valueOf(placeLike.getLikes()));
                                                                   holder.liketx.setText(String.valueOf(placeLike.getLikes()));
                                                               }else {
                                                                   holder.liketx.setText("0");
                                                               }
                                                           }
                                                       }

                                                       @Override
                                                       public void onFailure(Call<PlaceLike> call, Throwable t) {

                                                       }
                                                   });

                                                   holder.likeimg.setImageResource(R.drawable.ic_border_heart);
                                                   // Removing the post id from the shared list makes
                                                   // this row and later binds show the outline.
                                                   if (MainActivity.likeofpalcepostid.contains(place.getPostID())) {
                                                       MainActivity.likeofpalcepostid.remove(place.getPostID());
                                                   }
                                                   // Not liked any more, even if the count fetch above fails.
                                                   place.setLikesSetByUser(false);
                                                   // Matches by post id rather than object identity, so
                                                   // the entry for this post is found whichever Place
                                                   // object holds it. Only the first match is removed
                                                   // before the break.
                                                   if (MainActivity.LIKESPLACES!=null) {
                                                       for (Place p:MainActivity.LIKESPLACES){
                                                           if (p.getPostID().equals(place.getPostID())){
                                                               MainActivity.LIKESPLACES.remove(p);
                                                               break;
                                                           }
                                                       }

                                                   }
                                                   holder.likeimg.setClickable(true);
                                                   holder.likeimg.setEnabled(true);

                                               }else {
                                                   // Each failure path refills the heart and re-enables
                                                   // the icon, undoing the outline shown before the
                                                   // request.
                                                   holder.likeimg.setImageResource(R.drawable.files_heart);
                                                   holder.likeimg.setClickable(true);
                                                   holder.likeimg.setEnabled(true);
                                                   Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                               }

                                           }else {
                                               holder.likeimg.setImageResource(R.drawable.files_heart);
                                               holder.likeimg.setClickable(true);
                                               holder.likeimg.setEnabled(true);
                                               Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                           }

                                       }else {
                                           Toast.makeText(v.getContext(), "response failed", Toast.LENGTH_SHORT).show();
                                           holder.likeimg.setImageResource(R.drawable.files_heart);
                                           holder.likeimg.setClickable(true);
                                           holder.likeimg.setEnabled(true);
                                       }
                                   }

                                   @Override
                                   public void onFailure(Call<MessageResponse> call, Throwable t) {
                                       holder.likeimg.setImageResource(R.drawable.files_heart);
                                       holder.likeimg.setClickable(true);
                                       holder.likeimg.setEnabled(true);
                                       Toast.makeText(v.getContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                                   }
                               });

                        }else {
                            // With the post id absent from the shared list there is nothing to
                            // undo, so the icon is only made usable again.
                            holder.likeimg.setClickable(true);
                            holder.likeimg.setEnabled(true);
                        }
                    }else {
                        // With no Place or no post id, no request is sent and the icon is
                        // re-enabled.
                        holder.likeimg.setClickable(true);
                        holder.likeimg.setEnabled(true);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return places!= null?places.size():0;
    }

    /**
     * Looks up each row's views by id once, when the row is inflated. Binding then only sets
     * content on these references.
     */
    public static class Holder extends  RecyclerView.ViewHolder
    {
        ImageView profileph,placepgoto;
        TextView profilenametx,followtx,liketx,commenttx,ratingtx,placename,descriptx,readmore;
        ImageView likeimg;
        /**
         * Visible only while a follow or unfollow request is waiting for its answer.
         */
        ProgressBar progressBar;
         public Holder(@NonNull View itemView) {
            super(itemView);
            profileph=itemView.findViewById(R.id.ellipse_1);
            profilenametx=itemView.findViewById(R.id.sikandar_lu);
            followtx=itemView.findViewById(R.id.follow);
            liketx=itemView.findViewById(R.id.some_id);
            commenttx=itemView.findViewById(R.id.some_id_1);
            ratingtx=itemView.findViewById(R.id.some_id_2);
            placename=itemView.findViewById(R.id.red_fort_de_id);
            descriptx=itemView.findViewById(R.id.looking_for);
            readmore=itemView.findViewById(R.id.readmoretxbtn);
            placepgoto=itemView.findViewById(R.id.image_1);
            likeimg=itemView.findViewById(R.id.vector3);
            progressBar=itemView.findViewById(R.id.progressidfollow_id);

        }
    }

    /**
     * Called from the read-more text with the Place captured when that row was bound.
     */
    public interface PlacesClickListner {
        void onPlaceClick(Place place);

    }
}
