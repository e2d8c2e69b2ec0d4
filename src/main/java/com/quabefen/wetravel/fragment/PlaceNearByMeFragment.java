/*
 * Lists all places from the server, ordered by Place's own ordering after distances from the
 * device's last known location are filled in. A shimmer placeholder shows while loading, and an
 * empty-state layout shows when nothing comes back. Each onResume fetches again.
 * setAdapterOFResultPlaces asks getCurrentLocation for a position, which may open
 * LocationPermissionActivity, and then builds a PlacesListAdapter whose taps open
 * PlaceDetailActivity. A location listener registered when no last fix exists is removed on its
 * first update, before the next lookup, or in onDestroy.
 */
package com.quabefen.wetravel.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaceNearByMeFragment extends Fragment {
    RelativeLayout layoutEmptyPlacesMearBye;
    RecyclerView rcvNearVyResultByMe;
    PlacesListAdapter placesListAdapter;
    ServerCallInterface serverCallInterface;
    /**
     * Replaced by each response body; setAdapterOFResultPlaces writes distances into its Place
     * objects and sorts the list in place.
     */
    List<Place> allPlaces;
    /**
     * Set only when a location is found; otherwise the values from an earlier load stay.
     */
    double  currentLat, currentLong;
    /**
     * Replaced on every getCurrentLocation call, after the previous one is unregistered.
     */
    LocationListener locationListener;
    LocationManager locationManager;
    ShimmerFrameLayout shimmerNEarByMe;
    Geocoder geocoder;

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView reloads the list and rereads the location each
        // time the screen returns.
        fetchAllPlaces();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears the stage marker that MainActivity sets, so no stage is recorded while this
        // screen is not shown.
        MainActivity.OPEN_STAGE="";
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any pending location request so its listener does not outlive the fragment.
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
    }

    public PlaceNearByMeFragment() {  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root =inflater.inflate(R.layout.fragment_place_near_by_me, container, false);
        layoutEmptyPlacesMearBye =root.findViewById(R.id.layoutEmptyPlacesMearBye);
        shimmerNEarByMe =root.findViewById(R.id.shimmerNEarByMe);
        rcvNearVyResultByMe =root.findViewById(R.id.rcvNearVyResultByMe);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);


        // The placeholder shows until the first answer; the list is INVISIBLE rather than GONE, so
        // it keeps its place in the layout.
        shimmerNEarByMe.setVisibility(View.VISIBLE);
        shimmerNEarByMe.startShimmerAnimation();
        rcvNearVyResultByMe.setVisibility(View.INVISIBLE);

        return root;
    }

    private void fetchAllPlaces(){

        Call<List<Place>> placeListCall= serverCallInterface.getAllPlaces();
        placeListCall.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // A detached fragment has no context, so the views are left as they are.
                if (getContext() == null) return;
                shimmerNEarByMe.stopShimmerAnimation();
                shimmerNEarByMe.setVisibility(View.INVISIBLE);
                // The list is made visible before the success check; each failing branch below
                // hides it again.
                rcvNearVyResultByMe.setVisibility(View.VISIBLE);
                if(response.isSuccessful()){
                    allPlaces=response.body();
                    // An empty but non-null list still goes to setAdapterOFResultPlaces, which
                    // shows the empty state for it.
                    if(allPlaces!=null){
                        setAdapterOFResultPlaces();
                    }else{
                        layoutEmptyPlacesMearBye.setVisibility(View.VISIBLE);
                        rcvNearVyResultByMe.setVisibility(View.INVISIBLE);
                    }
                }else{
                    layoutEmptyPlacesMearBye.setVisibility(View.VISIBLE);
                    rcvNearVyResultByMe.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                shimmerNEarByMe.stopShimmerAnimation();
                shimmerNEarByMe.setVisibility(View.INVISIBLE);
                layoutEmptyPlacesMearBye.setVisibility(View.VISIBLE);
                rcvNearVyResultByMe.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setAdapterOFResultPlaces(){
        // Hidden first and shown again in the else branch when there is nothing to list.
        layoutEmptyPlacesMearBye.setVisibility(View.GONE);
        if (allPlaces!=null && allPlaces.size()>0){
            // Null when permission is missing, there is no last fix, the geocoder finds no address
            // or throws; then places keep the server order and their distances are not set.
            LatLng latLng=getCurrentLocation();
            if(latLng!=null){
                currentLat=latLng.latitude;
                currentLong=latLng.longitude;

                //calculate each place's distance from the current location, then sort the places
                for (Place place: allPlaces) {
                    // A longitude of exactly 0.0 counts as "no coordinates"; for example, a place
                    // at (23.8, 0.0) keeps whatever distance it already had.
                    if(place.getLongitude()!=0.0){
                        place.setDistanceInMetter(WeTravelConfig.distance( currentLat,  currentLong,  place.getLatitude(),  place.getLongitude()));
                    }
                }
                // Uses Place's compareTo and reorders allPlaces itself, the same list the adapter
                // then receives.
                Collections.sort(allPlaces);
            }

            rcvNearVyResultByMe.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            placesListAdapter =new PlacesListAdapter(getContext(), allPlaces, new PlacesListAdapter.PlacesClickListner() {
                @Override
                public void onPlaceClick(Place selectedPlace) {
                    Intent intent=new Intent(getContext(), PlaceDetailActivity.class);
                    intent.putExtra("place", selectedPlace);
                    startActivity(intent);
                }
            },false);
            rcvNearVyResultByMe.setAdapter(placesListAdapter);
        }else{
            layoutEmptyPlacesMearBye.setVisibility(View.VISIBLE);
            rcvNearVyResultByMe.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Returns the last known fix of the first provider, but only when the geocoder finds at least
     * one address for it; every other path returns null. When there is no last fix it requests
     * updates, but the listener only unregisters itself and stores nothing, so this call still
     * returns null.
     */
    private LatLng getCurrentLocation() {
        // A request left by an earlier call (an earlier resume) ends before its listener is replaced.
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(locationManager!=null) locationManager.removeUpdates(locationListener);
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
        // getContext() is assumed non-null here; this runs from onResponse only after its
        // null-context check.
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        String[] PERMISSIONS=new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // Starting the permission screen does not stop this method; the check below then returns
        // null while neither permission is granted, so this load shows the unsorted list.
        if (!WeTravelConfig.hasPermissions(getContext(), PERMISSIONS)) {
           gotoLocationPermission();
        }
        // Either fine or coarse location is enough to go on.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        geocoder = new Geocoder(getContext().getApplicationContext());
        // getAllProviders lists providers whether they are enabled or not.
        List<String> providersList=locationManager.getAllProviders();
        Iterator<String> iterator = providersList.iterator();
        // only the first provider is checked
        if (iterator.hasNext()) {
            String provider = iterator.next();
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                try {
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    Log.e("NearBPFcurrentLat",""+location.getLatitude());
                    Log.e("currentLong",""+location.getLongitude());
                    // The address result only gates the return; the coordinates come from the
                    // Location, not from the address.
                    if (addressList!=null && addressList.size()>0 ) {
                        return new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    else {
                        return null;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else {
                // A minimum time of 0 and a minimum distance of 0 ask for every update, but the
                // listener removes itself after the first one.
                locationManager.requestLocationUpdates(provider, 0, 0.0f, locationListener);
            }
        }
        return null;
    }
    private void gotoLocationPermission() {
        Intent intent=new Intent(getContext(), LocationPermissionActivity.class);
        startActivity(intent);
    }
}
