/*
 * Shows server search results for the text passed in the fragment arguments under "searchText". A
 * non-empty text shows a shimmer placeholder and starts an asynchronous search; an empty text
 * shows the empty layout instead. When results arrive, the callback hides the shimmer and tries to
 * read a last known device location. If it gets one, it computes each place's distance, sorts the
 * list, and binds it to a vertical RecyclerView whose clicks open the place detail screen. The
 * location lookup may register a listener, which onDestroy removes through the shared
 * locationManager and locationListener fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPlacesFragment extends Fragment {

    ServerCallInterface serverCallInterface;
    String searchText;

    TextView tvSearchTitle;
    ShimmerFrameLayout shimmeSearchResult;
    RecyclerView rcvSearchResult;

    PlacesListAdapter placesListAdapter;
    List<Place> searchPlaces;

    /**
     * Filled only when getCurrentLocation returns a position; otherwise they keep their earlier
     * values, 0 on first use.
     */
    double currentLat, currentLong;
    LocationManager locationManager;
    Geocoder geocoder;
    /**
     * Rebuilt on every getCurrentLocation call, but registered for updates only when no last known
     * fix exists.
     */
    LocationListener locationListener;

    RelativeLayout layoutSearchEmpty;

    public SearchPlacesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_places, container, false);

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

        tvSearchTitle = view.findViewById(R.id.tvSearchTitle);
        shimmeSearchResult = view.findViewById(R.id.shimmeSearchResult);
        rcvSearchResult = view.findViewById(R.id.rcvSearchResult);
        layoutSearchEmpty = view.findViewById(R.id.layoutSearchEmpty);
        layoutSearchEmpty.setVisibility(View.GONE);

        // The fragment must be created with an arguments bundle, since getArguments() returns null
        // otherwise; a missing key gives "" and so takes the empty-layout branch.
        searchText = getArguments().getString("searchText", "");
        if(!searchText.equals("")) {
            tvSearchTitle.setText(searchText);
            // The list is hidden and the shimmer started before the request, so that offShimmer in
            // either callback can reverse it.
            onShimmer(shimmeSearchResult, rcvSearchResult);
            searchPlaces();
        }else{
            layoutSearchEmpty.setVisibility(View.VISIBLE);
        }


        return view;
    }

    private void searchPlaces() {
        Call<List<Place>> call = serverCallInterface.searchPlaces(searchText);
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // A response that lands after the fragment has detached is dropped, because the
                // adapter, the location lookup and the intents below all need a Context.
                if (getContext() == null) return;
                offShimmer(shimmeSearchResult, rcvSearchResult);
                if (response.isSuccessful()) {
                    // A null body and an empty list both end in the empty layout below.
                    searchPlaces = response.body();

                    if (searchPlaces != null && searchPlaces.size()>0) {

                        layoutSearchEmpty.setVisibility(View.GONE);
                        // Runs on each successful non-empty response; a null result leaves the
                        // places in the server's order with no distances set.
                        LatLng currentLatLng = getCurrentLocation();
                        if (currentLatLng != null) {
                            currentLat = currentLatLng.latitude;
                            currentLong = currentLatLng.longitude;
                            for (Place place : searchPlaces) {
                                // A place whose longitude is exactly 0 gets no computed distance
                                // and keeps whatever distance it already carries.
                                if (place.getLongitude() != 0) {
                                    place.setDistanceInMetter(
                                            WeTravelConfig.distance(currentLat, currentLong, place.getLatitude(), place.getLongitude())
                                    );
                                }
                            }
                            // Orders the list by Place's own compareTo, which the list must
                            // support for Collections.sort to compile.
                            Collections.sort(searchPlaces);
                        }


                        // A new adapter replaces any earlier one; the clicked Place goes to
                        // PlaceDetailActivity as the "place" extra.
                        placesListAdapter = new PlacesListAdapter(getContext(), searchPlaces, new PlacesListAdapter.PlacesClickListner() {
                            @Override
                            public void onPlaceClick(Place selectedPlace) {
                                Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                                intent.putExtra("place", selectedPlace);
                                startActivity(intent);
                            }
                        }, false);

                        rcvSearchResult.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        rcvSearchResult.setAdapter(placesListAdapter);
                    }else{
                        layoutSearchEmpty.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A non-2xx reply is shown the same way as a search with no results.
                    layoutSearchEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                offShimmer(shimmeSearchResult, rcvSearchResult);
                layoutSearchEmpty.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Returns the last known fix of the first listed provider, and only when location permission
     * is held and the geocoder finds at least one address for that fix; in every other case it
     * returns null. Missing permission also opens the permission screen, but this call still
     * returns null.
     */
    private LatLng getCurrentLocation() {

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(locationManager!=null) {
                    // The delivered Location is not read; the callback only unregisters the
                    // listener so that updates stop after one fix.
                    locationManager.removeUpdates(this);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        String[] LOCATION_PERMS={ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

        // The permission screen starts on top without waiting for a result, so this call continues
        // to the check below and returns null.
        if(!WeTravelConfig.hasPermissions(getContext(), LOCATION_PERMS)){
            gotoLocationPermission();
        }

        // Either fine or coarse permission is enough; null is returned only when both are denied.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // The application context is used for the service and the geocoder so they do not hold on
        // to the fragment's context.
        locationManager = (LocationManager) getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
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
                    // The reverse lookup asks for at most 1 address and serves only as a gate: the
                    // returned LatLng is the raw fix, and an IOException or an empty result gives
                    // null.
                    List<Address> addresses = geocoder.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // With no last known fix, updates are requested with 0 ms and 0 m limits. The
                // listener unregisters itself on the first fix, or onDestroy does. This call still
                // returns null, so the current results stay unsorted. A later search may then find
                // a last known location.
                locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
            }
        }
        return null;
    }

    /**
     * INVISIBLE keeps the shimmer's layout space, so the list appears in place without shifting
     * the screen.
     */
    private void offShimmer(ShimmerFrameLayout shimmerF, RecyclerView rcv) {
        shimmerF.stopShimmerAnimation();
        shimmerF.setVisibility(View.INVISIBLE);
        rcv.setVisibility(View.VISIBLE);
    }

    private void onShimmer(ShimmerFrameLayout shimmerF, RecyclerView rcv) {
        rcv.setVisibility(View.INVISIBLE);
        shimmerF.setVisibility(View.VISIBLE);
        shimmerF.startShimmerAnimation();
    }

    private void gotoLocationPermission() {
        startActivity(new Intent(getContext(), LocationPermissionActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a listener that was registered but never received a fix; if one did arrive, the
        // listener has already removed itself.
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
    }
}
