/*
 * Lists followers, each with a button that follows or unfollows that user on the server. On bind,
 * each follower's email is matched against MainActivity.FOLLOWING_USERS. The result sets the
 * button text and is stored on the user object as a flag. A click reads that flag to pick the
 * call. Both calls use the signed-in email from StoredPreferenceManager, show a progress dialog,
 * and on a success message update the button, the shared list and the stored following count, then
 * redraw every row.
 */
package com.quabefen.wetravel.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Followers with a follow/unfollow button. The button state comes from the shared
 * MainActivity.FOLLOWING_USERS list, matched by email.
 */
public class FollowersUserAdapter extends RecyclerView.Adapter<FollowersUserAdapter.FollowersUserViewHolder>{
    Context context;
    List<WetravelUser> userList;
    /**
     * Points at the dialog of the most recent call. Each callback dismisses whichever dialog this
     * field holds when the callback runs.
     */
    ProgressDialog progressDialog;
    /**
     * Retrofit service built once per adapter from the shared client. Both follow calls go through
     * it.
     */
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;

    public FollowersUserAdapter(Context context, List<WetravelUser> userList) {
        this.context = context;
        this.userList = userList;
        storedPreferenceManager = StoredPreferenceManager.getInstance(context);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

    }

    @NonNull
    @Override
    public FollowersUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.followers_user_item_layout, parent, false);
        return new FollowersUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowersUserViewHolder holder,final int position) {
        holder.tvUserNameFollowers.setText(userList.get(position).getName());

        // Counts as followed when any entry in FOLLOWING_USERS has the same email. A null
        // list means none.
        boolean isFollowedMe =false;
        if (MainActivity.FOLLOWING_USERS != null) {
            for(WetravelUser wetravelUser:MainActivity.FOLLOWING_USERS) {
                // Only email decides the match, and equals is called on the stored entry's email,
                // so every entry in FOLLOWING_USERS needs a non-null email.
                if(wetravelUser.getEmail().equals(userList.get(position).getEmail())) {
                    isFollowedMe=true;
                }
            }
        }

        if(isFollowedMe) {
            holder.btnFollowBackManage.setText(context.getString(R.string.unfollow));
            // The flag is written back to the list item, so the click handler can choose its call
            // without searching again.
            userList.get(position).setIdFollowedByMe(true);
        } else {
            holder.btnFollowBackManage.setText(context.getString(R.string.follow));
            userList.get(position).setIdFollowedByMe(false);
        }

        holder.btnFollowBackManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Uses the flag set at the last bind. A successful response rebinds the rows, which
                 // sets it again from FOLLOWING_USERS.
                 if(userList.get(position).isIdFollowedByMe()) {
                     // The signed-in user is sent as the primary email and the row's user as the
                     // secondary one.
                     removeFromFollowing(storedPreferenceManager.getUSER_EMAIL(),userList.get(position).getEmail(),holder.btnFollowBackManage);
                 } else {
                     addAsAPostedUsersFollowers(storedPreferenceManager.getUSER_EMAIL(), userList.get(position).getEmail(), holder.btnFollowBackManage,userList.get(position).getName(),userList.get(position).getUserpic());
                 }
            }
        });
    }

    /**
     * Asks the server to remove secondaryEmail from primeryEmail's following. On a success message
     * it switches the button to follow, drops the first matching entry from FOLLOWING_USERS
     * and lowers the stored count.
     */
    private void removeFromFollowing(String primeryEmail, final String secondaryEmail,final Button clickButton) {

        // The dialog opens before the request is queued and is dismissed in both callbacks, on
        // success, on an error status and on failure.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Unfollowing...");
        progressDialog.show();
        serverCallInterface.setAsUnFollowers(primeryEmail,secondaryEmail).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();
                    // A successful HTTP status with a null body, or with a message reporting
                    // failure, changes nothing except closing the dialog.
                    if (messageResponse != null && messageResponse.isMessageSuccess()) {
                        clickButton.setText(context.getString(R.string.follow));
                        if (MainActivity.FOLLOWING_USERS != null) {
                            for(WetravelUser wetravelUser:MainActivity.FOLLOWING_USERS) {
                                if(wetravelUser.getEmail().equals(secondaryEmail)) {
                                    MainActivity.FOLLOWING_USERS.remove(wetravelUser);
                                    // stop iterating after removal to avoid ConcurrentModificationException
                                    break;
                                }
                            }
                        }
                        // The count drops by one on every confirmed unfollow, for example from 5
                        // to 4, whether or not a matching list entry was found.
                        int userFolloing=storedPreferenceManager.getFOLLOWING()-1;
                        storedPreferenceManager.setFOLLOWING(userFolloing);
                        // Rebinds every row, which recomputes each button and flag from the
                        // updated list.
                        notifyDataSetChanged();

                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Follow counterpart. On a success message it switches the button to unfollow, raises the
     * stored count by one and adds the user to FOLLOWING_USERS.
     */
    private void addAsAPostedUsersFollowers(String priEmail, final String secondaryEmail, final Button clickButton, final String seconryUserName, final String secondryUserPic) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Following...");
        progressDialog.show();


        serverCallInterface.addAaFollowers(priEmail,secondaryEmail).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if(response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();
                    if (messageResponse != null && messageResponse.isMessageSuccess()) {
                        clickButton.setText(context.getString(R.string.unfollow));
                        // The count rises by one on every confirmed follow, for example from 4 to
                        // 5.
                        int userFolloing=storedPreferenceManager.getFOLLOWING()+1;
                        storedPreferenceManager.setFOLLOWING(userFolloing);
                        if (MainActivity.FOLLOWING_USERS != null) {
                            // The new entry carries email, name and picture, so other users of the
                            // shared list see the full details.
                            WetravelUser wetravelUser =new WetravelUser();
                            wetravelUser.setEmail(secondaryEmail);
                            wetravelUser.setName(seconryUserName);
                            wetravelUser.setUserpic(secondryUserPic);

                            MainActivity.FOLLOWING_USERS.add(wetravelUser);
                        } else {
                            // Creates the shared list when it does not exist yet. The entry added
                            // here holds only the email, which is all the email match on bind
                            // needs.
                            MainActivity.FOLLOWING_USERS=new ArrayList<>();
                            WetravelUser wetravelUser =new WetravelUser();
                            wetravelUser.setEmail(secondaryEmail);
                            MainActivity.FOLLOWING_USERS.add(wetravelUser);
                        }
                        notifyDataSetChanged();
                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return userList!=null?userList.size():0;
    }

    public class FollowersUserViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserNameFollowers;
        Button btnFollowBackManage;
        public FollowersUserViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUserNameFollowers=itemView.findViewById(R.id.tvUserNameFollowers);
            btnFollowBackManage=itemView.findViewById(R.id.btnFollowBackManage);
            
        }
    }
}
