/*
 * Builds a horizontally scrolling list of places whose source depends on one boolean argument read
 * in onCreateView. Both sources end in setAdapterOfPlaces, which wraps the places field in a new
 * RecentlyViewPlaceAdapter and attaches it. The local path does this right away, while the server
 * path does it only from the Retrofit callback. A tap on any row opens PlaceDetailActivity with
 * the tapped Place as the "place" extra.
 */
package com.quabefen.wetravel.homeSubFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.RecentlyViewPlaceAdapter;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.DBHelper;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Horizontal strip on the home screen. With the argument "openYourPlaces" true it shows the
 * user's own places from the server; otherwise the recently opened places kept in the local
 * database, which hold only their id until the adapter loads them.
 */
public class HomeYourPlacesFragment extends Fragment {

    /**
     * Starts as false but is overwritten from the arguments before it is read.
     */
    boolean openYourPlaces = false;
    TextView tvHomeYourPlacesTitle;
    RecyclerView rcvHomeYourPlaces;
    RecentlyViewPlaceAdapter recentlyViewPlaceAdapter;
    /**
     * Replaced as a whole by each loader; setAdapterOfPlaces hands this exact list to the adapter.
     */
    List<Place> places;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;

    public HomeYourPlacesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_your_places, container, false);

        tvHomeYourPlacesTitle = view.findViewById(R.id.tvHomeYourPlacesTitle);
        rcvHomeYourPlaces = view.findViewById(R.id.rcvHomeYourPlaces);
        // Horizontal and not reversed, so the first item in the list is the leftmost card.
        rcvHomeYourPlaces.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());

        // HomeFragment always sets the arguments.
        openYourPlaces = getArguments().getBoolean("openYourPlaces");
        if (openYourPlaces) {
            tvHomeYourPlacesTitle.setText("Your Places");
            fetchYourPlaces();
        } else {
            tvHomeYourPlacesTitle.setText("Recently Viewed");
            setRecentlyViewedPlaces();
        }

        return view;
    }

    /**
     * Newest first, as the database returns them. Each Place holds only its postID.
     */
    private void setRecentlyViewedPlaces() {
        places = new ArrayList<>();
        // For each id the database returns, a bare Place is made with only postID set. Every other
        // field stays null, 0.0 or false.
        for (String postID : DBHelper.getInstance(getContext()).getViewedPlaceIDs()) {
            Place place = new Place();
            place.setPostID(postID);
            places.add(place);
        }
        setAdapterOfPlaces();
    }

    private void fetchYourPlaces() {
        // Keyed by the stored user email. SelfPostEditableFragment uses the same call for the
        // profile list.
        serverCallInterface.fetchUserPlaces(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // A non-successful response or a null body leaves the strip empty.
                if (response.isSuccessful() && response.body() != null) {
                    // The body list is used as returned, without copying or sorting.
                    places = response.body();
                    setAdapterOfPlaces();
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {

            }
        });
    }

    private void setAdapterOfPlaces() {
        // A new adapter on every call, which replaces any earlier one on the RecyclerView.
        recentlyViewPlaceAdapter = new RecentlyViewPlaceAdapter(getContext(), places, new RecentlyViewPlaceAdapter.OnRecentPlaceClickListner() {
            @Override
            public void OnRecentPlaceClick(Place place, ImageView imgView) {
                Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                // The Place sent is the list object itself, so the extra carries whatever fields
                // it holds at the moment of the tap.
                intent.putExtra("place", place);
                startActivity(intent);
            }
        });
        rcvHomeYourPlaces.setAdapter(recentlyViewPlaceAdapter);
    }
}
