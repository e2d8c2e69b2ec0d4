/*
 * Hosts the app's main screen: a toolbar with a navigation drawer and one container,
 * framHomeContainer, whose fragment is swapped by the goto and open methods. The static OPEN_STAGE
 * records which screen is shown, so repeat selections can be skipped and the back button can pick
 * its target. onCreate sets up the shared helpers and reads the device location into preferences.
 * It then starts AsyncTasks that only enqueue Retrofit calls, and their callbacks fill static
 * lists that other screens read. A NetworkChangeReceiver is registered in onResume and
 * unregistered in onPause, and it sends the user back to the splash screen when the network goes
 * off.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.fragment.AddPlaceFragment;
import com.quabefen.wetravel.fragment.NearByPlaceFragment;
import com.quabefen.wetravel.fragment.HomeFragment;
import com.quabefen.wetravel.fragment.NewHomeFragment;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.fragment.PlaceNearByMeFragment;
import com.quabefen.wetravel.fragment.PopularPlacesFragment;
import com.quabefen.wetravel.fragment.ProfileFragment;
import com.quabefen.wetravel.fragment.SearchPlacesFragment;
import com.quabefen.wetravel.fragment.privacypolicy;
import com.quabefen.wetravel.homeSubFragment.FollowingPostPlacesFragment;
import com.quabefen.wetravel.homeSubFragment.YourFollowersUserFragment;
import com.quabefen.wetravel.homeSubFragment.YourFollowingUserFragment;
import com.quabefen.wetravel.model.AdShoeResponse;
import com.quabefen.wetravel.model.LikeFetchListResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.model.WishResponse;
import com.quabefen.wetravel.networkUtil.NetworkChangeReceiver;
import com.quabefen.wetravel.networkUtil.NetworkUtil;
import com.quabefen.wetravel.otherSetting.AppUpdateChecker;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NetworkChangeReceiver.networkchangeListnerInterface {

    /**
     * Static, so it outlives this activity instance. Values used here: "", "home", "following",
     * "popular", "policy", "profile", "addPlace", "followings", "followers" and "nearbyme". Note
     * that "following" and "followings" are different stages.
     */
    public static String OPEN_STAGE = "";
    /**
     * Set by the first back press on the home stage and cleared by a Handler after 2000 ms. A
     * second press while it is still true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Bundle key for a boolean fragment argument. openHomeScreenFragment puts false and
     * openHomeWithYourPlaceTab puts true.
     */
    public static final String OPEN_YOUR_PLACES = "openYourPlaces";


    ImageView home_icon, location_icon;
    CircleImageView cimgUserProfileImage;
    boolean isGPSEnabled;
    boolean isNetworkEnabled;
    Geocoder geocoder;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Registered by a fragment through setUserPhotoSelectionListner. onActivityResult forwards
     * gallery and camera results to it only while it is non-null.
     */
    UserPhotoSelectionListner userPhotoSelectionListner;
    NetworkChangeReceiver networkChangeReceiver;
    FragmentManager fragmentManager;
    StoredPreferenceManager storedPreferenceManager;
    ServerCallInterface serverCallInterface;
    ProgressDialog progressDialog;
    /**
     * Created once in onCreate and passed to every gotoAddPlaceActivity transaction, so the same
     * fragment instance is shown each time.
     */
    PlaceAdditingFragment addPlaceFragment;
    /**
     * Kept as a field so that onDestroy can remove the same listener object that
     * getCurrentLocation registered.
     */
    LocationListener locationListener;
    LocationManager locationManager;
    DBHelper dbHelper;
    /**
     * Static and replaced with an empty list in each onCreate. FetchUserFollowing clears it and
     * refills it with one email per followed user.
     */
    public static List<String> emailoffollowing;
    /**
     * Replaced with an empty list in each onCreate and only appended to, by FetchUserFollowers'
     * sibling FetchUserLikes, once per creation.
     */
    public static List<String> likeofpalcepostid;
    /**
     * Null until the first successful following fetch; then it holds the response body as
     * returned.
     */
    public static List<WetravelUser> FOLLOWING_USERS;
    /**
     * Null until the first successful followers fetch. Only its size is also saved to preferences.
     */
    public static List<WetravelUser> FOLLOWER_USERS;
    /**
     * Rebuilt only when a like response has at least one entry. Each Place in it carries just a
     * post ID.
     */
    public static List<Place> LIKESPLACES;
    /**
     * Static copy of the category list, so code without a MainActivity reference can read it
     * through getCategories.
     */
    static List<PlaceCategory> categories;

    /**
     * Returns null until FetchCategoriesFromServer gets a successful response.
     */
    public static List<PlaceCategory> getCategories() {
        return categories;
    }

    public static void setCategories(List<PlaceCategory> categories) {
        MainActivity.categories = categories;
    }

    /**
     * Instance reference to the same list object as the static categories field once the fetch
     * succeeds.
     */
    List<PlaceCategory> placeCategories;

    public List<PlaceCategory> getPlaceCategories() {
        return placeCategories;
    }

    public void setPlaceCategories(List<PlaceCategory> placeCategories) {
        this.placeCategories = placeCategories;
    }
    /**
     * Assigned only when the wish response is non-empty. An empty or failed response leaves the
     * previous list, or null, in place.
     */
    public static List<Place> wishedPlacesOnHome;

    @Override
    protected void onResume() {
        // Runs on every resume, so the follow lists below are refreshed each time this screen
        // returns to the foreground, not only at creation.
        super.onResume();
        // A new receiver each time, because onPause unregistered the previous one.
        networkChangeReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
        // Both follow fetches are skipped when NetworkUtil reports status 0.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            new FetchUserFollowing().execute();
            new FetchUserFollowers().execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: preferences, the Retrofit interface and the DB helper are
        // created before setToolbarWithNavigation and the fetch tasks, which all read them.
        setContentView(R.layout.activity_main);
        storedPreferenceManager = StoredPreferenceManager.getInstance(this);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        dbHelper = DBHelper.getInstance(this);
        fragmentManager = getSupportFragmentManager();
        // Static lists are reset here, so a new activity instance starts with empty following
        // emails and liked IDs.
        emailoffollowing = new ArrayList<>();
        likeofpalcepostid = new ArrayList<>();
        addPlaceFragment = new PlaceAdditingFragment();
        home_icon = findViewById(R.id.home_icon);
        location_icon = findViewById(R.id.location_icon);
        cimgUserProfileImage = findViewById(R.id.cimgUserProfileImage);
        setToolbarWithNavigation();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        setAnimationOnLocationIcon();
        // May open the permission screen, but it does not wait for it; see getCurrentLocation.
        getCurrentLocation();
        new FetchUserWishes().execute();
        new FetchUserLikes().execute();
        // OPEN_STAGE is static and may still say "home" from an earlier instance. Without this
        // reset, openHomeScreenFragment would skip its transaction and leave the container empty.
        OPEN_STAGE = "";
        openHomeScreenFragment();

        location_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // Without the location permissions, the permission screen opens instead of the
                // nearby-me fragment.
                if (!WeTravelConfig.hasPermissions(MainActivity.this, permission)) {
                    gotoLocationPermission();
                } else {
                    gotoNearBYMEFargment();
                }
            }
        });

        home_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // Same permission gate as the location icon. With permission,
                // openHomeScreenFragment does nothing when the stage is already "home".
                if (!WeTravelConfig.hasPermissions(MainActivity.this, permission)) {
                    gotoLocationPermission();
                } else {
                    openHomeScreenFragment();
                }
            }
        });

        cimgUserProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeat taps. gotoProfileFragment turns it back on, also when
                // the profile screen is already shown.
                cimgUserProfileImage.setEnabled(false);
                gotoProfileFragment();
            }
        });

        // Shown with an empty message. It is dismissed in IsShowAdds.onPostExecute, which follows
        // the enqueue and not the ad-flag response.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("");
        progressDialog.show();
        new IsShowAdds().execute();
        new FetchCategoriesFromServer().execute();
        loadProfilePicFromUrl();
        // Starts the update check with this activity as its context.
        new AppUpdateChecker(this).checkForUpdate(true);
    }

    /**
     * The stored picture value is appended to ClientAPI.BASEURL, so it is expected to be a path
     * relative to the server. An empty value means no picture and the view keeps its layout image.
     * Otherwise the placeholder shows until Picasso finishes loading.
     */
    private void loadProfilePicFromUrl() {
        if (!storedPreferenceManager.getUSER_PROFILE_PIC().equals("")) {
            Picasso.get().load(ClientAPI.BASEURL + storedPreferenceManager.getUSER_PROFILE_PIC())
                    .placeholder(R.drawable.ic_baseline_person_24)
                    .into(cimgUserProfileImage);
        }
    }

    /**
     * Skipped when the stage is already "home". That stage is also set by
     * openHomeWithYourPlaceTab, which shows HomeFragment rather than NewHomeFragment, so after a
     * back press this method leaves HomeFragment in place.
     */
    private void openHomeScreenFragment() {
        if (!OPEN_STAGE.equals("home")) {
            NewHomeFragment homeFragment = new NewHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(OPEN_YOUR_PLACES, false);
            homeFragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.framHomeContainer, homeFragment);
            transaction.commit();
            OPEN_STAGE = "home";
        }
    }

    /**
     * Always replaces the container, with no stage check. onBackPressed uses it for every stage
     * that has no special case, and it sets the stage to "home" so the next back press starts the
     * exit timer.
     */
    public void openHomeWithYourPlaceTab(){
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(OPEN_YOUR_PLACES, true);
        homeFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framHomeContainer, homeFragment);
        transaction.commit();
        OPEN_STAGE = "home";
    }

    /**
     * Passes the category position as "selectedCategory". OPEN_STAGE is not changed, so the back
     * button acts on the previous stage: called from home, the stage stays "home" and back starts
     * the exit timer rather than returning to home.
     */
    public void gotoNearBYFargment(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("selectedCategory", position);
        NearByPlaceFragment nearByPlaceFragment = new NearByPlaceFragment();
        nearByPlaceFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framHomeContainer, nearByPlaceFragment);
        transaction.commit();
    }

    /**
     * Always replaces the container, even when the nearby-me screen is already shown.
     */
    public void gotoNearBYMEFargment() {
        PlaceNearByMeFragment placeNearByMeFragment = new PlaceNearByMeFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framHomeContainer, placeNearByMeFragment);
        transaction.commit();
        OPEN_STAGE = "nearbyme";
    }

    /**
     * popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop is
     * queued per entry. For example, with 2 entries, 2 pops are queued before the search fragment
     * replaces the container. OPEN_STAGE is left unchanged.
     */
    public void gotoSearchResult(String searchtext) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("searchText", searchtext);
        SearchPlacesFragment searchPlacesFragment = new SearchPlacesFragment();
        searchPlacesFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framHomeContainer, searchPlacesFragment);
        transaction.commit();
    }

    /**
     * The two animations start each other when they end, so the location icon pulses without
     * stopping. The cycle begins with zoomOut.
     */
    private void setAnimationOnLocationIcon() {
        final Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        final Animation zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                location_icon.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                location_icon.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        location_icon.startAnimation(zoomOut);
    }

    private void setToolbarWithNavigation() {
        toolbar = findViewById(R.id.toolbar_home);
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation_home);
        // Accounts whose stored login type is "googleRegi" do not see the change-password item.
        if (storedPreferenceManager.getLOGINTYPE().equals("googleRegi")) {
            navigationView.getMenu().findItem(R.id.menuChangePass).setVisible(false);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        // With the drawer indicator disabled, the toolbar navigation button no longer toggles the
        // drawer by itself. The listener set below opens or closes it by hand.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_toggle_icon);
        // Applies the custom indicator icon to the toolbar.
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each branch only starts navigation; the drawer is toggled after the switch for
                // every item, the unmatched ones included.
                switch (item.getItemId()) {
                    case R.id.menuAddPlace:
                        gotoAddPlaceActivity();
                        break;
                    case R.id.menuHome:
                        openHomeScreenFragment();
                        break;
                    case R.id.menufollowingPlaces:
                        gotoFollowingPersonPost();
                        break;
                    case R.id.menuPopularPlaces:
                        gotoPopularPlaces();
                        break;
                    case R.id.menuProfile:
                        gotoProfileFragment();
                        break;
                    case R.id.menuChangePass:
                        gotoChangePassword();
                        break;
                    case R.id.menu_privacy:
                        openprivacyScreenFragment();
                        break;
                    // Shares a plain-text message with the app's store link through a system
                    // chooser.
                    case R.id.menu_share:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "Download We Travel App: https://play.google.com/store/apps/details?id=com.quabefen.wetravel");
                        startActivity(Intent.createChooser(intent, "Share Via"));
                        break;
                    case R.id.menu_rate:
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quabefen.wetravel"));
                        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(rateIntent);
                        break;
                    // Last case, so no break is needed. gotoLoginScreen runs later from the
                    // sign-out callback.
                    case R.id.menu_logout:
                        logOutUser();
                }
                // Items are chosen from the open drawer, so this normally closes it. It only opens
                // the drawer if the drawer was somehow already closed.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
            }
        });
    }

    private void gotoChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void gotoFollowingPersonPost() {
        // Guarded by "following", which is a different stage from the "followings" list screen.
        if (!OPEN_STAGE.equals("following")) {
            FollowingPostPlacesFragment followingPostPlacesFragment = new FollowingPostPlacesFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framHomeContainer, followingPostPlacesFragment);
            transaction.commit();
            MainActivity.OPEN_STAGE = "following";
        }
    }

    private void gotoPopularPlaces() {
        if (!OPEN_STAGE.equals("popular")) {
            PopularPlacesFragment popularPlacesFragment = new PopularPlacesFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framHomeContainer, popularPlacesFragment);
            transaction.commit();
            MainActivity.OPEN_STAGE = "popular";
        }
    }

    private void openprivacyScreenFragment() {
        if (!OPEN_STAGE.equals("policy")) {
            privacypolicy policyFragment = new privacypolicy();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framHomeContainer, policyFragment);
            transaction.commit();
            MainActivity.OPEN_STAGE = "policy";
        }
    }

    private void gotoProfileFragment() {
        // Shows the profile fragment only when the stage is not already "profile".
        if (!OPEN_STAGE.equals("profile")) {
            ProfileFragment profileFragment = new ProfileFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framHomeContainer, profileFragment);
            transaction.commit();
            MainActivity.OPEN_STAGE = "profile";
        }
        // Runs on both paths, so the profile image is re-enabled even when the profile was already
        // shown.
        cimgUserProfileImage.setEnabled(true);
    }

    /**
     * Shows PlaceAdditingFragment in the container; no activity is started. The null check
     * recreates the fragment if the field was cleared.
     */
    public void gotoAddPlaceActivity() {
        if (addPlaceFragment == null) {
            addPlaceFragment = new PlaceAdditingFragment();
        }
        if (!OPEN_STAGE.equals("addPlace")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framHomeContainer, addPlaceFragment);
            transaction.commit();
            MainActivity.OPEN_STAGE = "addPlace";
        }
    }

    /**
     * Local user data is cleared only inside the success listener. The dialog is dismissed there,
     * or with a message when signing out fails.
     */
    private void logOutUser() {

        // A local dialog, separate from the field shown in onCreate. Both listeners capture it, so
        // it must stay final.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Log out....");
        progressDialog.show();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        if (googleSignInClient != null) {
            googleSignInClient.signOut()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            storedPreferenceManager.setUserName("");
                            storedPreferenceManager.setUSER_EMAIL("");
                            storedPreferenceManager.setFOLLOWING(0);
                            storedPreferenceManager.setFOLLOWERS(0);
                            storedPreferenceManager.setUSER_PROFILE_PIC("");
                            storedPreferenceManager.setMYTOTALPOST(0);
                            // Deletes the rows stored locally by DBHelper after the preference
                            // fields are blanked.
                            dbHelper.deleteAllRaws();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            gotoLoginScreen();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Log out failed! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void gotoLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clears the task so the user cannot navigate back into the signed-out main screen. finish
        // also removes this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void getCurrentLocation() {
        // Used twice: for providers that have no cached location, and removed again in onDestroy.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Unregisters after the first fix, so each provider delivers one update at most.
                // That fix is stored, as a last known one would be.
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
                storedPreferenceManager.setCURRENT_LOC_LAT(String.valueOf(location.getLatitude()));
                storedPreferenceManager.setCURRENT_LOC_LONGI(String.valueOf(location.getLongitude()));
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // The permission screen starts asynchronously, so this call carries on. getCurrentLocation
        // is only called from onCreate, so a grant made on that screen is used the next time this
        // activity is created.
        if (!WeTravelConfig.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            gotoLocationPermission();
        }
        // Returns only when both permissions are missing; either one is enough to go on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        geocoder = new Geocoder(getApplicationContext());
        List<String> providers = locationManager.getAllProviders();
        // Stops at the first provider whose last known location resolves to an address
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                // minTime 0 and minDistance 0 ask for the first fix as soon as the provider has
                // one. The listener then stores it and unregisters itself.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            } else {
                try {
                    // Requests at most one address. The coordinates are saved only if this call
                    // does not throw, so an IOException for one provider moves on to the next one
                    // without storing anything.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    storedPreferenceManager.setCURRENT_LOC_LAT(String.valueOf(location.getLatitude()));
                    storedPreferenceManager.setCURRENT_LOC_LONGI(String.valueOf(location.getLongitude()));
                    // An empty geocoder result does not stop the loop, so a later provider's
                    // cached coordinates can overwrite the ones just saved.
                    if (addresses != null && addresses.size() > 0) {
                        String country = addresses.get(0).getCountryName();
                        String state = addresses.get(0).getLocality();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void gotoLocationPermission() {
        // Starts the screen that asks for location permission.
        startActivity(new Intent(this, LocationPermissionActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The order of the checks: an open drawer is closed first, then the follow-list stages,
        // then home.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (OPEN_STAGE.equals("home") || OPEN_STAGE.equals("followings") || OPEN_STAGE.equals("followers")) {
            // The "followings" and "followers" screens return to the profile. For example, back on
            // "followers" shows ProfileFragment and sets the stage to "profile".
            if(OPEN_STAGE.equals("followings") || OPEN_STAGE.equals("followers")){
                gotoProfileFragment();
            }else {
                doublePressExit();
            }
        } else {
            // Any other stage, such as "popular", "policy" or "nearbyme", goes to HomeFragment
            // with the your-places flag set, and the stage becomes "home".
            openHomeWithYourPlaceTab();
        }
    }

    /**
     * Two presses within 2000 ms exit. For example, a press at 0 s shows the toast and a press at
     * 1.5 s exits. A press at 2.5 s finds the flag cleared and shows the toast again.
     */
    private void doublePressExit() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.back_key), Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, so the reset runs there and needs no
        // synchronisation with onBackPressed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void networkOff() {
        gotoSplashBack();
    }

    private void gotoSplashBack() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before the splash screen
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void setUserPhotoSelectionListner(UserPhotoSelectionListner userPhotoSelectionListner) {
        this.userPhotoSelectionListner = userPhotoSelectionListner;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddPlaceFragment.PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            if (addPlaceFragment != null) {
                if (userPhotoSelectionListner != null) {
                    this.userPhotoSelectionListner.OnUserSelectedPhoto(data);
                }
            }
        } else if (requestCode == AddPlaceFragment.CAPTUR_IMAGE && resultCode == Activity.RESULT_OK) {
            if (addPlaceFragment != null) {
                if (userPhotoSelectionListner != null) {
                    userPhotoSelectionListner.OnUserCapturePhoto(data);
                }
            }
        }
    }

    /**
     * Sets stage "followings" so that back returns to the profile screen.
     */
    public void openFollowings() {
        YourFollowingUserFragment followingUserFragment = new YourFollowingUserFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framHomeContainer, followingUserFragment);
        transaction.commit();
        MainActivity.OPEN_STAGE = "followings";
    }

    /**
     * Sets stage "followers" so that back returns to the profile screen.
     */
    public void openFollowers() {
        YourFollowersUserFragment followersUserFragment = new YourFollowersUserFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framHomeContainer, followersUserFragment);
        transaction.commit();
        MainActivity.OPEN_STAGE = "followers";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume, so exactly one receiver is registered while
        // this screen is in the foreground.
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A provider that never reported a fix still holds the listener.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    @Override
    public void networkOn() {

    }

    /**
     * Implemented by the screen that needs the picked or captured image. onActivityResult calls
     * the first method for gallery picks and the second for camera captures.
     */
    public interface UserPhotoSelectionListner {
        public void OnUserSelectedPhoto(Intent data);

        public void OnUserCapturePhoto(Intent data);
    }

    /**
     * doInBackground only enqueues the Retrofit call. The task finishes before the response, and
     * the result lands in the static categories field and in placeCategories, which the fragments
     * read through getPlaceCategories().
     */
    private class FetchCategoriesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            serverCallInterface.getCategories().enqueue(new Callback<List<PlaceCategory>>() {
                @Override
                public void onResponse(Call<List<PlaceCategory>> call, Response<List<PlaceCategory>> response) {
                    // A failed or unsuccessful response leaves both category fields at their
                    // previous values, or null on first launch.
                    if (response.isSuccessful()) {
                        categories = response.body();
                        placeCategories = categories;
                    }
                }

                @Override
                public void onFailure(Call<List<PlaceCategory>> call, Throwable t) {

                }
            });
            return null;
        }
    }

    /**
     * Sets the global WeTravelConfig.HASTO_DISPLAY_ADDS flag and closes the loading dialog from
     * onCreate. onPostExecute runs once the call is enqueued, so the dialog can close before the
     * flag is known.
     */
    public class IsShowAdds extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            serverCallInterface.hasToDisplayAdds().enqueue(new Callback<AdShoeResponse>() {
                @Override
                public void onResponse(Call<AdShoeResponse> call, Response<AdShoeResponse> response) {
                    // Reset to false first, so a failed response, a null body or a null Adsense
                    // status leaves ads off. Only a complete body sets the flag from isShowAds.
                    WeTravelConfig.HASTO_DISPLAY_ADDS = false;
                    if (response.isSuccessful()) {
                        AdShoeResponse adShoeResponse = response.body();
                        if (adShoeResponse != null) {
                            if (adShoeResponse.getStatusAdsense() != null) {
                                WeTravelConfig.HASTO_DISPLAY_ADDS = adShoeResponse.isShowAds();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdShoeResponse> call, Throwable t) {
                    WeTravelConfig.HASTO_DISPLAY_ADDS = false;
                }
            });
            return null;
        }
    }

    /**
     * Skipped when no email is stored. On success the following count is saved, and
     * emailoffollowing is refilled with the emails.
     */
    public class FetchUserFollowing extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (!storedPreferenceManager.getUSER_EMAIL().equals("")) {
                serverCallInterface.fetchFollowings(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<WetravelUser>>() {
                    @Override
                    public void onResponse(Call<List<WetravelUser>> call, Response<List<WetravelUser>> response) {
                        if (response.isSuccessful()) {
                            List<WetravelUser> fetchedUsers = response.body();
                            if (fetchedUsers != null) {
                                FOLLOWING_USERS = fetchedUsers;
                                // The stored following count always matches the size of the list
                                // just fetched. An empty list saves 0 and leaves emailoffollowing
                                // empty.
                                storedPreferenceManager.setFOLLOWING(FOLLOWING_USERS.size());
                                // Refilled on each resume, so a followed user has one entry.
                                MainActivity.emailoffollowing.clear();
                                if (fetchedUsers.size() > 0) {
                                    for (WetravelUser wetravelUser : fetchedUsers) {
                                        MainActivity.emailoffollowing.add(wetravelUser.getEmail());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<WetravelUser>> call, Throwable t) {

                    }
                });
            }
            return null;
        }
    }

    /**
     * Same email guard as FetchUserFollowing. Only the user list and its count are kept; no email
     * list is built for followers.
     */
    public class FetchUserFollowers extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (!storedPreferenceManager.getUSER_EMAIL().equals("")) {
                serverCallInterface.fetchFollowers(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<WetravelUser>>() {
                    @Override
                    public void onResponse(Call<List<WetravelUser>> call, Response<List<WetravelUser>> response) {
                        if (response.isSuccessful()) {
                            List<WetravelUser> fetchedUsers = response.body();
                            if (fetchedUsers != null) {
                                FOLLOWER_USERS = fetchedUsers;
                                storedPreferenceManager.setFOLLOWERS(FOLLOWER_USERS.size());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<WetravelUser>> call, Throwable t) {

                    }
                });
            }
            return null;
        }
    }

    /**
     * Runs once per onCreate and has no email check. For example, a response of 3 wishes builds a
     * new list of 3 Place objects, each with only the place ID set as its post ID.
     */
    public class FetchUserWishes extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            serverCallInterface.fetchWishList(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<WishResponse>>() {
                @Override
                public void onResponse(Call<List<WishResponse>> call, Response<List<WishResponse>> response) {
                    if (response.isSuccessful()) {
                        List<WishResponse> responses = response.body();
                        if (responses != null) {
                            if (responses.size() > 0) {
                                wishedPlacesOnHome = new ArrayList<>();
                                for (int count = 0; count < responses.size(); count++) {
                                    Place place = new Place();
                                    place.setPostID(responses.get(count).getPlaceID());
                                    wishedPlacesOnHome.add(place);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<WishResponse>> call, Throwable t) {

                }
            });
            return null;
        }
    }

    /**
     * Runs only from onCreate, right after likeofpalcepostid is replaced with an empty list, so
     * the IDs are appended once per creation. For example, 2 liked places add 2 IDs and build 2
     * Place objects.
     */
    public class FetchUserLikes extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            serverCallInterface.fetchLikeList(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<LikeFetchListResponse>>() {
                @Override
                public void onResponse(Call<List<LikeFetchListResponse>> call, Response<List<LikeFetchListResponse>> response) {
                    if (response.isSuccessful()) {
                        List<LikeFetchListResponse> responses = response.body();
                        if (responses != null) {
                            if (responses.size() > 0) {
                                // Replaced only when there is at least one like. An empty or
                                // failed response keeps the previous list, which may be null.
                                LIKESPLACES = new ArrayList<>();
                                for (LikeFetchListResponse l : responses) {
                                    MainActivity.likeofpalcepostid.add(l.getPlaceID());
                                }

                                for (int s = 0; s < responses.size(); s++) {
                                    Place place = new Place();
                                    place.setPostID(responses.get(s).getPlaceID());
                                    LIKESPLACES.add(place);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<LikeFetchListResponse>> call, Throwable t) {

                }
            });
            return null;
        }
    }
}
