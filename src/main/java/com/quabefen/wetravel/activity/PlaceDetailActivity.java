/*
 * Shows one travel place received as the serializable "place" intent extra, and lets the signed-in
 * user like it, add it to a wishlist and follow its author. onCreate binds the views, reads the
 * stored user email and current location, and fills in the text and image. It then starts Retrofit
 * lookups for the like count and the author's details, attaches the review fragment, and runs a
 * background geocoder lookup for city and country. The Place object is the shared state: click
 * listeners read its liked, wishlisted and following flags to choose a request. Each successful
 * callback flips that flag, swaps the icon or label and updates the matching static list on
 * MainActivity. Every toggle disables its control before the request and re-enables it when the
 * callback runs, so each control has at most one request in flight.
 */
package com.quabefen.wetravel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdSize;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.admobAds.WeTravelBanerAds;
import com.quabefen.wetravel.fragment.ReviewFragmentFragment;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceLike;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The click listeners and the network callbacks talk to each other only through the place field
 * and MainActivity's static lists, so a flag must be changed in the callback that confirms
 * success, never before the request.
 */
public class PlaceDetailActivity extends AppCompatActivity {
    /**
     * Set once from the intent extra in onCreate; its like, wishlist and following flags decide
     * which request each tap sends.
     */
    Place place;
    ImageView imgPlaceFull, imgWhishheart, imgLinkBlink, imgLike;
    TextView tvPlaceFullDetail, tvPlaceFullName,
            tvPlaceFullCity, tvLike, tventryFee, tvplacFullLocationCity, tvplacFullLocationCountry, tvdistance, tvCategoryPlaceFull, tvBestTimePlaceFull, tvAddToWishList, tvPostedUserName;
    RelativeLayout layoutLike;
    LinearLayout layoutAdOnPlaceDetal, layoutAddToWishList;
    StoredPreferenceManager storedPreferenceManager;
    ServerCallInterface serverCallInterface;
    /**
     * Start at 0 and are replaced from the stored preference strings in onCreate, before any
     * distance is computed.
     */
    double currentlat = 0, currentLongi = 0;
    /**
     * Raw result of WeTravelConfig.distance, and the same value divided by 1000 for the km label.
     * Both stay 0 when location permission is missing or the place has a zero coordinate.
     */
    double placeDistance = 0;
    double distanceKM = 0;
    Toolbar toolbarPlaceDetail;
    int animationStarts;
    Geocoder geocoder;
    MKLoader mkLoaderLike;
    CircleImageView imgPostedUser;
    Button btnManageFollow;
    /**
     * Replaced by each follow or unfollow call; the callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    ProgressDialog progressDialog;

    ShimmerFrameLayout shimmerPostedUserDetail;
    DBHelper dbHelper;
    /**
     * Refers to MainActivity.wishedPlacesOnHome as read in onCreate, and is used only for the
     * initial wishlist check.
     */
    List<Place> wishesh;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_place_detail);


        // The preference store, Retrofit service and DB helper are created first because the rest
        // of onCreate and every handler use them.
        storedPreferenceManager = StoredPreferenceManager.getInstance(this);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        dbHelper = DBHelper.getInstance(this);


        imgPlaceFull = findViewById(R.id.imgPlaceFull);
        layoutAddToWishList = findViewById(R.id.layoutAddToWishList);
        tvAddToWishList = findViewById(R.id.tvAddToWishList);
        imgWhishheart = findViewById(R.id.imgWhishheart);
        imgLinkBlink = findViewById(R.id.imgLinkBlink);
        tvPlaceFullDetail = findViewById(R.id.tvPlaceFullDetail);
        tvPlaceFullName = findViewById(R.id.tvPlaceFullName);
        tvPlaceFullCity = findViewById(R.id.tvPlaceFullCity);
        tvplacFullLocationCity = findViewById(R.id.tvplacFullLocationCity);
        tvplacFullLocationCountry = findViewById(R.id.tvplacFullLocationCountry);
        tvCategoryPlaceFull = findViewById(R.id.tvCategoryPlaceFull);
        tvBestTimePlaceFull = findViewById(R.id.tvBestTimePlaceFull);
        tvLike = findViewById(R.id.tvLike);
        tventryFee = findViewById(R.id.tventryFee);
        tvdistance = findViewById(R.id.tvdistance);
        layoutLike = findViewById(R.id.layoutLike);
        imgLike = findViewById(R.id.imgLike);
        mkLoaderLike = findViewById(R.id.mkLoaderLike);
        tvPostedUserName = findViewById(R.id.tvPostedUserName);
        shimmerPostedUserDetail = findViewById(R.id.shimmerPostedUserDetail);
        imgPostedUser = findViewById(R.id.imgPostedUser);
        btnManageFollow = findViewById(R.id.btnManageFollow);

        // Name and avatar stay hidden until setPostedUserDetailOnScreen makes them visible; the
        // shimmer fills the space meanwhile.
        tvPostedUserName.setVisibility(View.INVISIBLE);
        imgPostedUser.setVisibility(View.INVISIBLE);


        layoutAdOnPlaceDetal = findViewById(R.id.layoutAdOnPlaceDetal);
        WeTravelBanerAds.ShowBannerAds(this, layoutAdOnPlaceDetal, AdSize.BANNER);

        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so the preferences must hold numeric location strings
        // before this screen opens.
        currentLongi = Double.parseDouble(storedPreferenceManager.getCURRENT_LOC_LONGI());
        currentlat = Double.parseDouble(storedPreferenceManager.getCURRENT_LOC_LAT());


        // The layout is disabled at once so a second tap cannot send a duplicate request.
        // setLikeForPlace re-enables it on its guard failure and in both callbacks, and
        // disLikePlace re-enables it in both callbacks.
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutLike.setEnabled(false);
                // The flag was set from MainActivity.LIKESPLACES by fetchLikesPreviouslyDoneOrNot,
                // and the like and unlike callbacks keep it current.
                if (!place.isLikesSetByUser()) {
                    // The pulse starts before the request, so it plays whether or not the server
                    // accepts the like.
                    LikeAnimation();
                    setLikeForPlace();


                } else {
                    disLikePlace(place.getPostID());
                }


            }
        });


        // The action bar container, status bar and navigation bar backgrounds are excluded so that
        // only the content fades during window transitions.
        Fade fadeTransition = new Fade();
        fadeTransition.excludeTarget(getWindow()
                .getDecorView().findViewById(R.id.action_bar_container), true);
        fadeTransition.excludeTarget(android.R.id.statusBarBackground, true);
        fadeTransition.excludeTarget(android.R.id.navigationBarBackground, true);

        // Window enter and exit transitions are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //forward transition


            getWindow().setEnterTransition(fadeTransition);

            getWindow().setExitTransition(fadeTransition);

        }

        // Installs the toolbar with an up arrow; onSupportNavigateUp sends that arrow through
        // onBackPressed.
        setToolbar();

        // getSerializableExtra returns null when the extra is absent, and then the whole setup
        // block below is skipped.
        place = (Place) getIntent().getSerializableExtra("place");


        if (place != null) {

            if (place.getPostID() != null) {

                // Passes the post ID to DBHelper each time the screen opens for a place that has
                // one.
                dbHelper.addNewPlace(place.getPostID());

                wishesh = MainActivity.wishedPlacesOnHome;
                //check for wishlist
                if (wishesh != null && wishesh.size() > 0) {

                    for (Place wishedPlace : wishesh) {
                        // A post ID match marks the place as wishlisted and switches heart and
                        // label. The loop does not break, so duplicate entries just repeat the
                        // same assignments.
                        if (wishedPlace.getPostID().equals(place.getPostID())) {
                            place.setAddedToWishList(true);
                            imgWhishheart.setImageResource(R.drawable.files_heart);
                            tvAddToWishList.setText(getString(R.string.addedtoWishList));
                        }
                    }

                }

                //end logic of wishlist
                fetchLikesPreviouslyDoneOrNot();
                // The liked-state lookup and the review fragment run only when the place has a
                // post ID. The fragment gets this same Place as its "place" argument.
                setReviewFragmentForPlace();

            }

            // The image path is appended to ClientAPI.BASEURL and loaded only when it is
            // non-empty; the ic_place drawable shows until the load completes.
            if (place.getPlaceImage() != null && !place.getPlaceImage().equals("")) {

                Picasso.get().load(ClientAPI.BASEURL + place.getPlaceImage()).placeholder(R.drawable.ic_place).into(imgPlaceFull);
            }


            // The author's email, picture and name carried on the place are shown at once.
            // setPostedUserDetailOnScreen stops the shimmer just started here, and
            // fetchPostedUserDetail restarts it while it refreshes the details.
            if (place.getPlaceAuthor() != null) {
                shimmerPostedUserDetail.setVisibility(View.VISIBLE);
                shimmerPostedUserDetail.startShimmerAnimation();
                WetravelUser wetravelUser = new WetravelUser();
                wetravelUser.setEmail(place.getEmail());
                wetravelUser.setUserpic(place.getUserpic());
                wetravelUser.setName(place.getPlaceAuthor());
                setPostedUserDetailOnScreen(wetravelUser);

                // The follow button is hidden when the stored user email equals the author's
                // email, so users are not offered to follow themselves.
                if (storedPreferenceManager.getUSER_EMAIL().equals(place.getEmail())) {
                    btnManageFollow.setVisibility(View.INVISIBLE);
                } else {
                    btnManageFollow.setVisibility(View.VISIBLE);
                }
                fetchPostedUserDetail();

            }


            if (place.getPlaceName() != null) {



                // Name and area go through WeTravelConfig.capitalize; category is shown as
                // received.
                tvPlaceFullName.setText(WeTravelConfig.capitalize(place.getPlaceName()));
            }
            if (place.getPlaceArea() != null) {
                tvPlaceFullCity.setText(WeTravelConfig.capitalize(place.getPlaceArea()));
            }

            if (place.getCategory() != null) {

                tvCategoryPlaceFull.setText(place.getCategory());
            }

            if (place.getBestTime() != null) {

                tvBestTimePlaceFull.setText("Best time: " + place.getBestTime());
            }


            // The loader replaces the count until the like-count callback arrives.
            fetchLikeOfThisPlace(place.getPostID());

            if (place.getEntryFees() != null) {

                tventryFee.setText("Entry Fees: " + place.getEntryFees());
            }


            if (place.getDetail() != null) {
                tvPlaceFullDetail.setText(place.getDetail());
            }


            //FINDING DISTANCE FROM CURRENT LOCATION TO THE PLACE
            if (WeTravelConfig.hasPermissions(PlaceDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {


                // A latitude or longitude of exactly 0 counts as no location, so neither the
                // distance nor the city and country are shown.
                if (place.getLatitude() != 0 && place.getLongitude() != 0) {
                    placeDistance = WeTravelConfig.distance(currentlat, currentLongi, place.getLatitude(), place.getLongitude());
                    // Only positive distances are shown. For example, a result of 12345.678
                    // becomes 12.345678 and is formatted as "12.35 km"; Locale.US keeps the
                    // decimal point a dot on every device locale.
                    if (placeDistance > 0) {
                        distanceKM = placeDistance / 1000;
                        tvdistance.setText(String.format(Locale.US, "%.2f", distanceKM) + " km");
                    }

                    //SHOWING place location city name and country, looked up off the UI thread
                    new Thread(() -> findPlaceLocation(place.getLatitude(), place.getLongitude())).start();
                }
            } else {
                // Without location permission the label reads "--" and no geocoder lookup starts.
                tvdistance.setText("--");
            }


        }


        // The control is disabled and the heart pulses on every tap, then isAddedToWishList picks
        // add or remove. A null post ID or empty stored email sends nothing and re-enables the
        // control at once.
        layoutAddToWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAddToWishList.setEnabled(false);
                setAnimationOnLocationIcon();
                if (place.getPostID() != null && !storedPreferenceManager.getUSER_EMAIL().equals("") && !place.isAddedToWishList()) {

                    addToWishList(place.getPostID(), storedPreferenceManager.getUSER_EMAIL());
                } else if (place.getPostID() != null && !storedPreferenceManager.getUSER_EMAIL().equals("") && place.isAddedToWishList()) {
                    removefromWishList(place.getPostID(), storedPreferenceManager.getUSER_EMAIL());
                } else {
                    layoutAddToWishList.setEnabled(true);
                }


            }
        });


        // isFollowingUser picks unfollow or follow; fetchPostedUserDetail sets it true when the
        // author's email is found in MainActivity.FOLLOWING_USERS.
        btnManageFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnManageFollow.setEnabled(false);
                if (place != null) {


                    if (place.isFollowingUser()) {


                        if (place.getEmail() != null) {

                            removeFromFollowing(storedPreferenceManager.getUSER_EMAIL(), place.getEmail());
                        }


                    } else {

                        if (place.getEmail() != null) {
                            addAsAPostedUsersFollowers(storedPreferenceManager.getUSER_EMAIL(), place.getEmail());

                        }

                    }


                } else {

                    btnManageFollow.setEnabled(true);
                }


            }
        });


    }

    /**
     * Hides the count behind the loader, and swaps them back on any response or failure. A
     * non-null successful body writes its count into both place and tvLike. An empty body, HTTP
     * error or failure sets the place's like to "0" but leaves tvLike's text unchanged.
     */
    private void fetchLikeOfThisPlace(String id) {
        tvLike.setVisibility(View.INVISIBLE);
        mkLoaderLike.setVisibility(View.VISIBLE);
        serverCallInterface.getPerticulerPlaceLikeByPlaceID(id).enqueue(new Callback<PlaceLike>() {
            @Override
            public void onResponse(Call<PlaceLike> call, Response<PlaceLike> response) {
                tvLike.setVisibility(View.VISIBLE);
                mkLoaderLike.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {


                    PlaceLike placeLike = response.body();

                    if (placeLike != null) {
                        place.setLike(String.valueOf(placeLike.getLikes()));
                        tvLike.setText(String.valueOf(placeLike.getLikes()));
                    } else {
                        place.setLike("0");
                    }

                } else {

                    place.setLike("0");
                }
            }

            @Override
            public void onFailure(Call<PlaceLike> call, Throwable t) {
                tvLike.setVisibility(View.VISIBLE);
                mkLoaderLike.setVisibility(View.INVISIBLE);
                place.setLike("0");


            }
        });

    }

    /**
     * Only ever sets the liked flag to true, never false. Entries with a null post ID are skipped,
     * and a match also shows the filled heart.
     */
    private void fetchLikesPreviouslyDoneOrNot() {

        if (MainActivity.LIKESPLACES != null && MainActivity.LIKESPLACES.size() > 0) {
            for (Place p : MainActivity.LIKESPLACES) {
                if (p.getPostID() != null) {
                    if (p.getPostID().equals(place.getPostID())) {
                        place.setLikesSetByUser(true);
                        imgLike.setImageResource(R.drawable.files_heart);
                    }

                }


            }

        }
    }

    /**
     * The ID argument is checked for null and used to match LIKESPLACES entries, while the request
     * itself sends place.getPostID(). Only a success message clears the flag and updates the
     * static lists; any other outcome leaves the filled heart and just re-enables the layout.
     */
    private void disLikePlace(String ID) {

        if (place != null) {
            if (ID != null) {
                serverCallInterface.DisLikePlace(storedPreferenceManager.getUSER_EMAIL(), place.getPostID()).enqueue(new Callback<MessageResponse>() {
                    @Override
                    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                        if (response.isSuccessful()) {
                            MessageResponse messageResponse = response.body();
                            if (messageResponse != null) {
                                if (messageResponse.isMessageSuccess()) {

                                    place.setLikesSetByUser(false);
                                    MainActivity.likeofpalcepostid.remove(place.getPostID());
                                    imgLike.setImageResource(R.drawable.ic_border_heart);
                                    // The count is fetched again so the label shows the server's
                                    // total after the change instead of being adjusted locally.
                                    fetchLikeOfThisPlace(place.getPostID());

                                    if (MainActivity.LIKESPLACES != null) {
                                        // only the first matching entry is removed
                                        for (Place p : MainActivity.LIKESPLACES) {
                                            if (p.getPostID().equals(ID)) {
                                                // The break right after removal stops the for-each
                                                // loop before its iterator advances over the changed
                                                // list, which would otherwise throw
                                                // ConcurrentModificationException.
                                                MainActivity.LIKESPLACES.remove(p);
                                                break;
                                            }

                                        }

                                    }


                                }
                            }

                        }

                        layoutLike.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<MessageResponse> call, Throwable t) {

                        layoutLike.setEnabled(true);
                    }
                });

            }

        }

    }

    /**
     * The guard repeats the liked-flag check the click listener made. When it fails, no request is
     * sent and the layout is re-enabled here, since no callback will do it.
     */
    private void setLikeForPlace() {

        if (place != null && place.getPostID() != null && !place.isLikesSetByUser()) {
            serverCallInterface.setLike(storedPreferenceManager.getUSER_EMAIL(), place.getPostID()).enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    if (response.isSuccessful()) {
                        MessageResponse messageResponse = response.body();
                        if (messageResponse != null) {
                            if (messageResponse.isMessageSuccess()) {

                                place.setLikesSetByUser(true);
                                MainActivity.likeofpalcepostid.add(place.getPostID());
                                imgLike.setImageResource(R.drawable.files_heart);
                                fetchLikeOfThisPlace(place.getPostID());


                                // On success the post ID goes into likeofpalcepostid and the place
                                // into LIKESPLACES, which is created when still null. That lets
                                // fetchLikesPreviouslyDoneOrNot recognise the like on later
                                // visits.
                                if (MainActivity.LIKESPLACES != null) {
                                    MainActivity.LIKESPLACES.add(place);
                                } else {
                                    MainActivity.LIKESPLACES = new ArrayList<>();
                                    MainActivity.LIKESPLACES.add(place);
                                }


                            }
                        }

                    }

                    layoutLike.setEnabled(true);
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {

                    layoutLike.setEnabled(true);
                }
            });

        } else {

            layoutLike.setEnabled(true);
        }

    }

    /**
     * replace rather than add means a later call swaps out any fragment already in the framReview
     * container instead of stacking a second one.
     */
    private void setReviewFragmentForPlace() {

        ReviewFragmentFragment reviewFragment = new ReviewFragmentFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("place", place);

        reviewFragment.setArguments(bundle);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framReview, reviewFragment);

        fragmentTransaction.commit();


    }

    /**
     * priEmail is the signed-in user and secondaryEmail the author being unfollowed. A progress
     * dialog covers the request and is dismissed on every outcome; when the server reports
     * failure, its message is shown as a toast.
     */
    private void removeFromFollowing(String priEmail, String secondaryEmail) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Unfollowing...");
        progressDialog.show();

        serverCallInterface.setAsUnFollowers(priEmail, secondaryEmail).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();

                    if (messageResponse != null) {

                        if (messageResponse.isMessageSuccess()) {

                            place.setFollowingUser(false);
                            // The author is removed from both static follow lists so
                            // fetchPostedUserDetail no longer finds them and the button shows
                            // follow on the next visit.
                            MainActivity.emailoffollowing.remove(secondaryEmail);


                            btnManageFollow.setText(getString(R.string.follow));


                            if (MainActivity.FOLLOWING_USERS != null) {

                                for (WetravelUser w : MainActivity.FOLLOWING_USERS) {

                                    if (w.getEmail().equals(secondaryEmail)) {
                                        MainActivity.FOLLOWING_USERS.remove(w);
                                        break;
                                    }

                                }
                            }


                            // The stored following count drops by one on each confirmed unfollow,
                            // for example 5 becomes 4.
                            int followingCount = storedPreferenceManager.getFOLLOWING();

                            followingCount = followingCount - 1;

                            storedPreferenceManager.setFOLLOWING(followingCount);


                        } else {

                            Toast.makeText(PlaceDetailActivity.this, messageResponse.getMessage(), Toast.LENGTH_SHORT).show();

                        }


                    }

                }

                if (progressDialog != null) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                btnManageFollow.setEnabled(true);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                if (progressDialog != null) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                btnManageFollow.setEnabled(true);
            }
        });

    }

    /**
     * Mirrors removeFromFollowing: on a success message the flag is set, the label becomes
     * unfollow, the email is added to emailoffollowing and the stored following count rises by
     * one, for example 4 becomes 5. Unlike unfollow, a failure message is not shown.
     */
    private void addAsAPostedUsersFollowers(String priEmail, String secondaryEmail) {


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Following...");
        progressDialog.show();

        serverCallInterface.addAaFollowers(priEmail, secondaryEmail).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();

                    if (messageResponse != null) {

                        if (messageResponse.isMessageSuccess()) {

                            place.setFollowingUser(true);
                            MainActivity.emailoffollowing.add(secondaryEmail);


                            btnManageFollow.setText(getString(R.string.unfollow));

                            int followingCount = storedPreferenceManager.getFOLLOWING();

                            followingCount = followingCount + 1;

                            storedPreferenceManager.setFOLLOWING(followingCount);


                            if (MainActivity.FOLLOWING_USERS != null) {


                                // The cached entry holds only the email. Its null name later sends
                                // fetchPostedUserDetail to FetchEmailUserDetailFromServer, which
                                // fills the name and picture into this same object.
                                WetravelUser wetravelUse = new WetravelUser();

                                wetravelUse.setEmail(secondaryEmail);

                                MainActivity.FOLLOWING_USERS.add(wetravelUse);
                            } else {

                                MainActivity.FOLLOWING_USERS = new ArrayList<>();
                                WetravelUser wetravelUse = new WetravelUser();

                                wetravelUse.setEmail(secondaryEmail);

                                MainActivity.FOLLOWING_USERS.add(wetravelUse);

                            }


                        }


                    }

                }

                if (progressDialog != null) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                btnManageFollow.setEnabled(true);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {

                if (progressDialog != null) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                btnManageFollow.setEnabled(true);
            }
        });

    }


    /**
     * Looks up the author in MainActivity.FOLLOWING_USERS. A match marks the place as followed,
     * sets the label to unfollow, and then shows the cached name or fetches it when it is null. No
     * match, or a null list, fetches by email instead.
     */
    private void fetchPostedUserDetail() {

        shimmerPostedUserDetail.setVisibility(View.VISIBLE);
        shimmerPostedUserDetail.startShimmerAnimation();


        boolean isfound = false;
        if (MainActivity.FOLLOWING_USERS != null) {
            for (WetravelUser wetravelUser : MainActivity.FOLLOWING_USERS) {
                if (wetravelUser.getEmail().equals(place.getEmail())) {
                    isfound = true;
                    place.setFollowingUser(true);
                    btnManageFollow.setText(getString(R.string.unfollow));
                    if (wetravelUser.getName() == null) {

                        FetchEmailUserDetailFromServer(wetravelUser);

                    } else {
                        setPostedUserDetailOnScreen(wetravelUser);

                    }
                }
            }

            if (!isfound) {
                fetchFisrtTimeUserDetail(place.getEmail());
            }


        } else {
            fetchFisrtTimeUserDetail(place.getEmail());

        }


    }


    /**
     * Wraps the email in a new WetravelUser so the server fetch has an object to fill; this object
     * is not added to any cached list.
     */
    private void fetchFisrtTimeUserDetail(String email) {

        WetravelUser wetravelUser = new WetravelUser();
        wetravelUser.setEmail(email);
        FetchEmailUserDetailFromServer(wetravelUser);
    }


    /**
     * Only onFailure and a successful non-empty list stop the shimmer. An HTTP error or empty list
     * leaves it running over the author details already shown by onCreate.
     */
    private void FetchEmailUserDetailFromServer(WetravelUser wetravelUser) {
        serverCallInterface.fetchPlacePostedUserDetail(wetravelUser.getEmail()).enqueue(new Callback<List<WetravelUser>>() {
            @Override
            public void onResponse(Call<List<WetravelUser>> call, Response<List<WetravelUser>> response) {
                if (response.isSuccessful()) {
                    List<WetravelUser> wetravelUserList = response.body();
                    if (wetravelUserList != null) {
                        if (wetravelUserList.size() > 0) {
                            // This fills in the object that was passed in, so a cached entry from
                            // FOLLOWING_USERS keeps its name and picture. The next lookup
                            // then takes the setPostedUserDetailOnScreen path. Only the first user
                            // in the response is used.
                            wetravelUser.setName(WeTravelConfig.capitalize(wetravelUserList.get(0).getName()));
                            wetravelUser.setUserpic(wetravelUserList.get(0).getUserpic());
                            setPostedUserDetailOnScreen(wetravelUser);


                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<List<WetravelUser>> call, Throwable t) {
                shimmerPostedUserDetail.stopShimmerAnimation();
                shimmerPostedUserDetail.setVisibility(View.INVISIBLE);

            }
        });
    }


    /**
     * The name passes through capitalize even when the server fetch already capitalized it. The
     * picture path is appended to ClientAPI.BASEURL and loaded only when non-null, so otherwise
     * the circle image keeps its previous content.
     */
    private void setPostedUserDetailOnScreen(WetravelUser wetravelUser) {
        shimmerPostedUserDetail.stopShimmerAnimation();
        shimmerPostedUserDetail.setVisibility(View.INVISIBLE);


        tvPostedUserName.setVisibility(View.VISIBLE);
        tvPostedUserName.setText(WeTravelConfig.capitalize(wetravelUser.getName()));
        imgPostedUser.setVisibility(View.VISIBLE);

        if (wetravelUser.getUserpic() != null) {

            Picasso.get().load(ClientAPI.BASEURL + wetravelUser.getUserpic()).into(imgPostedUser);
        }

    }


    /**
     * A success message clears the flag, restores the outline heart and label, and removes the
     * first matching place from MainActivity.wishedPlacesOnHome, using break as in disLikePlace.
     * The control is re-enabled after any response or failure.
     */
    private void removefromWishList(String id, String email) {

        serverCallInterface.removeFromPlaceToWishList(email, id).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();

                    if (messageResponse != null) {

                        if (messageResponse.isMessageSuccess()) {

                            place.setAddedToWishList(false);
                            imgWhishheart.setImageResource(R.drawable.ic_border_heart);
                            tvAddToWishList.setText(getString(R.string.addtoWishList));


                            if (MainActivity.wishedPlacesOnHome != null) {
                                for (Place p : MainActivity.wishedPlacesOnHome) {

                                    if (p.getPostID().equals(id)) {

                                        MainActivity.wishedPlacesOnHome.remove(p);
                                        break;
                                    }
                                }
                            }

                        }


                    }
                }

                layoutAddToWishList.setEnabled(true);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                layoutAddToWishList.setEnabled(true);
            }
        });

    }

    /**
     * Unlike removefromWishList, the control is re-enabled first thing in onResponse. On success
     * the same place is appended to wishedPlacesOnHome, and the list is created if null, so
     * onCreate's check shows it as wishlisted on the next visit.
     */
    private void addToWishList(String id, String email) {

        serverCallInterface.addPlaceToWishList(email, id).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                layoutAddToWishList.setEnabled(true);
                if (response.isSuccessful()) {
                    MessageResponse messageResponse = response.body();


                    if (messageResponse != null) {

                        if (messageResponse.isMessageSuccess()) {

                            place.setAddedToWishList(true);

                            imgWhishheart.setImageResource(R.drawable.files_heart);
                            tvAddToWishList.setText(getString(R.string.addedtoWishList));


                            //updating wishlist
                            if (MainActivity.wishedPlacesOnHome != null) {

                                MainActivity.wishedPlacesOnHome.add(place);
                            } else {

                                MainActivity.wishedPlacesOnHome = new ArrayList<>();

                                MainActivity.wishedPlacesOnHome.add(place);
                            }


                        }


                    }
                }

            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {

                layoutAddToWishList.setEnabled(true);

            }
        });


    }

    /**
     * Fresh animations are loaded on each call, so listeners from an earlier tap are not reused;
     * imgLinkBlink is shown here and hidden again when the sequence ends.
     */
    private void LikeAnimation() {


        imgLinkBlink.setVisibility(View.VISIBLE);

        Animation zoomIn;
        Animation zoomOut;
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);


        // The field animationStarts is shared with setAnimationOnLocationIcon and counts animation
        // starts; each method resets it before starting. Here zoomOut starts (animationStarts=1)
        // and ends with it below 3, so zoomIn starts (2) and ends with it not below 2, and the
        // blink image is hidden. The result is one out-and-in pulse.
        animationStarts = 0;
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animationStarts = animationStarts + 1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {


                if (animationStarts < 2) {
                    imgLinkBlink.startAnimation(zoomOut);
                } else {
                    imgLinkBlink.setVisibility(View.GONE);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });

        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animationStarts = animationStarts + 1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animationStarts < 3) {
                    imgLinkBlink.startAnimation(zoomIn);

                } else {
                    imgLinkBlink.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        imgLinkBlink.startAnimation(zoomOut);


    }

    /**
     * Runs on the worker thread started in onCreate, so it touches views only inside
     * runOnUiThread. A new Geocoder is created on each call.
     */
    void findPlaceLocation(double latitude, double longitude) {

        try {
            geocoder = new Geocoder(getApplicationContext());

            List<Address> addresses;


            // Geocoder.getFromLocation does blocking I/O (so onCreate runs this on a thread of its
            // own, and the fields are set on the UI thread) and throws IOException when the
            // service is unavailable. On that path the city and country fields stay unchanged. At
            // most one address is requested.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);


            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                runOnUiThread(() -> {

                // The country text is set even when getCountryName returns null.
                String country = address.getCountryName();

                tvplacFullLocationCountry.setText(country);

                //getting city name also

                String city = address.getLocality();


                // The trailing ", " lets the city and country views read together as "City,
                // Country"; a null locality leaves the city view untouched.
                if (city != null) {
                    tvplacFullLocationCity.setText(city + ", ");
                }
                });
            }


        } catch (IOException e) {
            // Only IOException is caught; the stack trace is printed and the labels keep their
            // layout text.
            e.printStackTrace();
        }


    }

    /**
     * Pulses imgWhishheart on every wishlist tap, before any request, including taps that send
     * nothing.
     */
    private void setAnimationOnLocationIcon() {

        Animation zoomIn;
        Animation zoomOut;
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);


        // This uses the same counter with higher limits: zoomOut (animationStarts=1), zoomIn (2),
        // zoomOut (3), zoomIn (4), then it stops because 4 is not below 3. That gives two pulses,
        // and unlike LikeAnimation the heart stays visible afterwards.
        animationStarts = 0;
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animationStarts = animationStarts + 1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animationStarts < 3) {
                    imgWhishheart.startAnimation(zoomOut);

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });

        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animationStarts = animationStarts + 1;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animationStarts < 4) {
                    imgWhishheart.startAnimation(zoomIn);

                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        imgWhishheart.startAnimation(zoomOut);


    }


    private void setToolbar() {
        toolbarPlaceDetail = findViewById(R.id.toolbarPlaceDetail);
        setSupportActionBar(toolbarPlaceDetail);
        // getSupportActionBar returns the toolbar installed by setSupportActionBar just above, so
        // both calls configure this toolbar's up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Replaces the default up arrow with the app's back-arrow drawable.
        toolbarPlaceDetail.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing the up arrow through onBackPressed gives it the same fade transition as the
        // system back button; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Called after super.onBackPressed so the finishing activity closes with fade_in and
        // fade_out instead of the default window animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
