/*
 * Shows the signed-in user's profile from values kept by StoredPreferenceManager: name, email,
 * post, follower and following counts, and a profile picture loaded from the server with Picasso.
 * onCreateView binds the views, fills in the name and email and starts the picture load. onResume
 * refreshes the counts and embeds a fresh SelfPostEditableFragment in framSelfPostEditsFrag. The
 * "Your Post" card embeds that list again, while the Following and Followers cards hide it and
 * hand over to MainActivity, so this fragment has to be hosted by MainActivity.
 */
package com.quabefen.wetravel.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.homeSubFragment.SelfPostEditableFragment;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    /**
     * Public and static, so each onCreateView overwrites it with the view of the most recently
     * created instance.
     */
    public static TextView tvSelfPost;
    StoredPreferenceManager storedPreferenceManager;
    CircleImageView cimgUserProfilePage;
    TextView tvUserNameProfilePage, tvEmailprofilePage, tvFollowers, tvFollowing;
    CardView cardYourPost, cardFollowing, cardFollowers;
    FrameLayout framSelfPostEditsFrag;
    ImageView imgProfileINBack;
    // Picasso holds its target only weakly; the field keeps it until the picture arrives.
    Target profilePicTarget;

    @Override
    public void onResume() {
        super.onResume();
        // Counts are read again on every resume so that changes made elsewhere appear on return;
        // each label puts its heading and its number on separate lines.
        tvSelfPost.setText("Your Post\n" + storedPreferenceManager.getMYTOTALPOST());
        tvFollowers.setText("Followers\n" + storedPreferenceManager.getFOLLOWERS());
        tvFollowing.setText("Following\n" + storedPreferenceManager.getFOLLOWING());

        // Because this runs on every resume, the embedded list is replaced by a new fragment and
        // shown again each time the profile comes back, even after Following or Followers hid it.
        setSelfPostEditable();
    }

    private void animatinOnProfileImage() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_right);
        cimgUserProfilePage.startAnimation(animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());

        framSelfPostEditsFrag = view.findViewById(R.id.framSelfPostEditsFrag);
        // Stays hidden until setSelfPostEditable shows it, which first happens in onResume.
        framSelfPostEditsFrag.setVisibility(View.GONE);

        cimgUserProfilePage = view.findViewById(R.id.cimgUserProfilePage);
        imgProfileINBack = view.findViewById(R.id.imgProfileINBack);
        tvUserNameProfilePage = view.findViewById(R.id.tvUserNameProfilePage);
        tvEmailprofilePage = view.findViewById(R.id.tvEmailprofilePage);
        tvSelfPost = view.findViewById(R.id.tvSelfPost);
        tvFollowers = view.findViewById(R.id.tvFollowers);
        tvFollowing = view.findViewById(R.id.tvFollowing);

        cardYourPost = view.findViewById(R.id.cardYourPost);
        cardFollowing = view.findViewById(R.id.cardFollowing);
        cardFollowers = view.findViewById(R.id.cardFollowers);


        // The stored user name is passed through WeTravelConfig.capitalize before display.
        tvUserNameProfilePage.setText(WeTravelConfig.capitalize(storedPreferenceManager.getUserName()));
        tvEmailprofilePage.setText(storedPreferenceManager.getUSER_EMAIL());

        loadProfileImage();

        cardYourPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelfPostEditable();
            }
        });
        cardFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The embedded post list is hidden before MainActivity opens the following list;
                // the cast throws ClassCastException if the host is any other activity.
                framSelfPostEditsFrag.setVisibility(View.GONE);
                ((MainActivity) getActivity()).openFollowings();
            }
        });
        cardFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the post list as in the Following click, then lets MainActivity open the
                // followers list.
                framSelfPostEditsFrag.setVisibility(View.GONE);
                ((MainActivity) getActivity()).openFollowers();
            }
        });
        return view;
    }

    private void loadProfileImage() {
        // When the stored path is empty, no load starts and both image views keep their layout
        // defaults.
        if (!storedPreferenceManager.getUSER_PROFILE_PIC().equals("")) {
            String url_profile_pic = storedPreferenceManager.getUSER_PROFILE_PIC();
            // The URL is BASEURL followed by the stored path, and the Target is stored in
            // profilePicTarget within the same expression, so the strong reference exists before
            // Picasso can deliver.
            com.squareup.picasso.Picasso.get().load(ClientAPI.BASEURL + url_profile_pic).into(profilePicTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The same bitmap fills both the round avatar and the background image, then
                    // the avatar plays the slide-in animation.
                    cimgUserProfilePage.setImageBitmap(bitmap);
                    imgProfileINBack.setImageBitmap(bitmap);
                    animatinOnProfileImage();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }

    }

    private void setSelfPostEditable() {
        framSelfPostEditsFrag.setVisibility(View.VISIBLE);
        // A new instance on each call; replace removes any fragment already in the container, so
        // repeated calls never stack copies.
        SelfPostEditableFragment selfPostEditableFragment = new SelfPostEditableFragment();
        // The embedded container lies in this fragment's view, so its child manager swaps it.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framSelfPostEditsFrag, selfPostEditableFragment);
        // commit schedules the swap to run later on the main thread rather than at once.
        fragmentTransaction.commit();
    }
}
