package com.quabefen.wetravel.homeSubFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.PlacesListAdapter;
import com.quabefen.wetravel.fragment.ProfileFragment;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's own places, shown on the profile in editable mode (edit and delete icons).
 * It also keeps the stored total of own posts and the profile's "Your Post" counter current.
 */
public class SelfPostEditableFragment extends Fragment {

    RecyclerView rcvSelfPosts;
    PlacesListAdapter placesListAdapter;
    List<Place> selfPlaces;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;

    public SelfPostEditableFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_post_editable, container, false);

        rcvSelfPosts = view.findViewById(R.id.rcvSelfPosts);

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());

        fetchSelfPlaces();

        return view;
    }

    private void fetchSelfPlaces() {
        serverCallInterface.fetchUserPlaces(storedPreferenceManager.getUSER_EMAIL()).enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // A non-successful response or a null body changes nothing: the stored count and
                // the list stay as they were.
                if (response.isSuccessful() && response.body() != null) {
                    selfPlaces = response.body();

                    storedPreferenceManager.setMYTOTALPOST(selfPlaces.size());
                    ProfileFragment.tvSelfPost.setText("Your Post\n" + storedPreferenceManager.getMYTOTALPOST());

                    // ProfileFragment replaces this fragment on every resume and on the "Your
                    // Post" tap, so an answer can arrive after this instance was removed.
                    if (!isAdded()) {
                        return;
                    }
                    rcvSelfPosts.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    // Editable mode: the adapter shows the edit and delete icons, and a delete
                    // updates the stored count and the profile counter itself.
                    placesListAdapter = new PlacesListAdapter(getContext(), selfPlaces, new PlacesListAdapter.PlacesClickListner() {
                        @Override
                        public void onPlaceClick(Place selectedPlace) {
                            Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                            intent.putExtra("place", selectedPlace);
                            startActivity(intent);
                        }
                    }, true);
                    rcvSelfPosts.setAdapter(placesListAdapter);
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {

            }
        });
    }
}
