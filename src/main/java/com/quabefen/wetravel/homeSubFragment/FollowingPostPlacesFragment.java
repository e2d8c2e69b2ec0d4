/*
 * Shows places posted by people the user follows. onCreateView reads the stored following count:
 * if it is above zero, it shows the feed layout and requests places for the stored user email;
 * otherwise it shows the no-follow layout. A successful, non-empty response is sorted by distance
 * when a last known location is available, then bound to a list whose clicks open the place detail
 * screen. The home icon calls back into MainActivity, and onPause resets MainActivity.OPEN_STAGE,
 * so the fragment depends on being hosted by MainActivity.
 */
package com.quabefen.wetravel.homeSubFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.PlacesListAdapter;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingPostPlacesFragment extends Fragment {
    /**
     * Following count from preferences; only a value above 0 triggers the feed request.
     */
    int iFollow = 0;
    StoredPreferenceManager storedPreferenceManager;

    double currentLat, currentLong;
    LocationManager locationManager;
    Geocoder geocoder;

    ServerCallInterface serverCallInterface;
    List<Place> feedPlaces;
    PlacesListAdapter placesListAdapter;

    ShimmerFrameLayout shimmerfollownigPosts;
    RecyclerView rcvFollowingPost;
    RelativeLayout layoutNoFollow, layoutHasFollowing;
    ImageView iconHomeOnFeed;


    @Override
    public void onPause() {
        super.onPause();
        // Clears the static MainActivity.OPEN_STAGE to an empty string every time this fragment
        // pauses.
        MainActivity.OPEN_STAGE="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_post_places, container, false);

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());

        iconHomeOnFeed = view.findViewById(R.id.iconHomeOnFeed);

        layoutNoFollow = view.findViewById(R.id.layoutNoFollow);
        layoutHasFollowing = view.findViewById(R.id.layoutHasFollowing);
        shimmerfollownigPosts = view.findViewById(R.id.shimmerfollownigPosts);
        rcvFollowingPost = view.findViewById(R.id.rcvFollowingPost);

        iFollow = storedPreferenceManager.getFOLLOWING();
        if(iFollow > 0){
            layoutHasFollowing.setVisibility(View.VISIBLE);
            layoutNoFollow.setVisibility(View.GONE);
            fetchFolllowingPost();
        }else{
            layoutHasFollowing.setVisibility(View.GONE);
            layoutNoFollow.setVisibility(View.VISIBLE);
        }

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on click.
        iconHomeOnFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openHomeWithYourPlaceTab();
            }
        });
        return view;
    }

    private void fetchFolllowingPost() {
        // The shimmer is started and the list hidden here; every exit path in
        // setAdapterOFResultPlaces and onFailure stops the shimmer again.
        shimmerfollownigPosts.setVisibility(View.VISIBLE);
        shimmerfollownigPosts.startShimmerAnimation();
        rcvFollowingPost.setVisibility(View.INVISIBLE);

        // The stored user email is the only key sent to the server for this feed.
        String currentUser = storedPreferenceManager.getUSER_EMAIL();
        Call<List<Place>> call = serverCallInterface.fetchFollowingPersonPlaces(currentUser);
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // Drops the reply once the fragment has detached, since the adapter and the
                // location lookup need a Context.
                if (getContext() == null) return;
                if(response.isSuccessful()){
                    // A null body is handled in setAdapterOFResultPlaces and takes the same path
                    // as an empty list.
                    feedPlaces = response.body();
                    setAdapterOFResultPlaces();
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                // On failure the shimmer stops, but the list stays invisible because it was never
                // filled.
                shimmerfollownigPosts.stopShimmerAnimation();
                shimmerfollownigPosts.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Binds feedPlaces to the list. When the list is non-empty and a location is known, it first
     * sets each place's distance and sorts; a null or empty list only stops the shimmer, with no
     * empty-state view.
     */
    private void setAdapterOFResultPlaces() {

        if (feedPlaces != null && feedPlaces.size() > 0) {

            rcvFollowingPost.setVisibility(View.VISIBLE);
            shimmerfollownigPosts.stopShimmerAnimation();
            shimmerfollownigPosts.setVisibility(View.INVISIBLE);
            LatLng currentLatLng = getCurrentLocation();
            if (currentLatLng != null) {
                currentLat = currentLatLng.latitude;
                currentLong = currentLatLng.longitude;
                for (Place place : feedPlaces) {
                    // A place whose longitude is exactly 0 gets no computed distance and keeps its
                    // existing distance before sorting.
                    if (place.getLongitude() != 0) {
                        place.setDistanceInMetter(
                                WeTravelConfig.distance(currentLat, currentLong, place.getLatitude(), place.getLongitude())
                        );
                    }
                }
                // Sorts by Place's own compareTo ordering.
                Collections.sort(feedPlaces);
            }

            rcvFollowingPost.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // The clicked Place is passed to PlaceDetailActivity under the "place" extra.
            placesListAdapter = new PlacesListAdapter(getContext(), feedPlaces, new PlacesListAdapter.PlacesClickListner() {
                @Override
                public void onPlaceClick(Place selectedPlace) {
                    Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                    intent.putExtra("place", selectedPlace);
                    startActivity(intent);
                }
            }, false);

            rcvFollowingPost.setAdapter(placesListAdapter);
        }else{
            shimmerfollownigPosts.stopShimmerAnimation();
            shimmerfollownigPosts.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the last known fix of the first listed provider, but only when either location
     * permission is held and the geocoder finds an address for it; otherwise it returns null. It
     * neither opens a permission screen nor requests updates, so it only reads a fix the system
     * already holds.
     */
    private LatLng getCurrentLocation() {

        locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

        String[] LOCATION_PERMS={ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

        WeTravelConfig.hasPermissions(getContext(), LOCATION_PERMS);

        // Either fine or coarse permission is enough; null only when both are denied, leaving the
        // feed in server order.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        geocoder = new Geocoder(getContext().getApplicationContext());


        // Only the first provider is used
        List<String> providers = locationManager.getAllProviders();
        String bestProvider = null;
        if (providers != null) {
            for (String provider : providers) {
                bestProvider = provider;
                break;
            }
        }
        if (locationManager != null && bestProvider != null) {
            final Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastKnownLocation != null) {
                try {
                    // The address lookup (at most 1 result) only gates the return: the coordinates
                    // come from the raw fix, and an IOException or no address gives null.
                    List<Address> addresses = geocoder.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
