/*
 * Shows a vertical list of popular places from the server, with pull-to-refresh to fetch again and
 * a button that opens the add-place screen. onCreateView binds the views and builds the Retrofit
 * service. It then calls startadaptermethod, which wires both listeners and sends a first fetch,
 * and listudatemethode, which sends a second fetch straight away. Both callbacks build the same
 * layout manager and adapter, so the last successful non-empty answer decides the list shown.
 * Tapping a row opens PlaceDetailActivity with the tapped Place as the "place" extra.
 */
package com.quabefen.wetravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.activity.PlaceDetailActivity;
import com.quabefen.wetravel.adapter.newhomeadapter;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewHomeFragment extends Fragment {

    ServerCallInterface serverCallInterface;
    /**
     * Overwritten by every successful response body, including a null or empty one, even when the
     * adapter is left unchanged.
     */
    List<Place> popularPlaceslist;
    SwipeRefreshLayout refreshLayout;
    RecyclerView myrecycler;
    newhomeadapter newhomeadapterob;
    CircleImageView ADBTN;

    public NewHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_new_home,container,false);
        refreshLayout = root.findViewById(R.id.refreshrcview_id);
        myrecycler = root.findViewById(R.id.recyclerview_id);
        ADBTN = root.findViewById(R.id.addplace_id);
        // Must come before the two calls below, because both dereference serverCallInterface at
        // once to enqueue their fetches.
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);


        // Registers the refresh and add-place listeners and sends the first fetch; the next line
        // sends a second fetch without waiting for this one.
        startadaptermethod();
        listudatemethode();


        return root;
    }

    /**
     * Home is the stage again once shown: the screen it replaced clears OPEN_STAGE in its onPause,
     * after MainActivity had set "home".
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.OPEN_STAGE = "home";
    }

    /**
     * Fetches popular places and builds a new adapter on each success. A non-2xx response, a null
     * body or an empty list leaves the current list as it is. Only a network failure shows the
     * toast. Any answer stops the pull-to-refresh spinner.
     */
    private void listudatemethode() {

        Call<List<Place>> itemcall = serverCallInterface.fetchPopularPlaces();
        itemcall.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // Assigned before the null and size check, so the field can become null or
                    // empty while the adapter still shows the earlier list.
                    popularPlaceslist = response.body();
                    if (popularPlaceslist != null && popularPlaceslist.size() > 0) {
                        // A new layout manager and a new adapter replace the old ones on each
                        // non-empty answer; the old adapter is not updated.
                        myrecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        myrecycler.setHasFixedSize(true);
                        newhomeadapterob = new newhomeadapter(popularPlaceslist, new newhomeadapter.PlacesClickListner() {
                            @Override
                            public void onPlaceClick(Place selectedPlace) {
                                Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                                // Passing a Place through putExtra requires Place to be
                                // Serializable or Parcelable.
                                intent.putExtra("place", selectedPlace);
                                startActivity(intent);
                            }
                        });
                        myrecycler.setAdapter(newhomeadapterob);

                    }

                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                // A detached fragment has no context for the Toast, so the callback returns early
                // and leaves the spinner untouched.
                if (getContext() == null) return;
                refreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), "ERROR WHILE LOADING DATA", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Unlike listudatemethode, its fetch callbacks never touch the refresh spinner, which is not
     * spinning during this first load.
     */
    private void startadaptermethod() {

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner stops when listudatemethode's answer arrives.
                        listudatemethode();
                    }
                }
        );

        ADBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) Objects.requireNonNull(getActivity())).gotoAddPlaceActivity();
            }
        });

        // First load; its success handling matches listudatemethode except that it does not stop
        // the spinner.
        Call<List<Place>> itemcall = serverCallInterface.fetchPopularPlaces();
        itemcall.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                if (response.isSuccessful()) {
                    popularPlaceslist = response.body();
                    if (popularPlaceslist != null && popularPlaceslist.size() > 0) {
                        myrecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        myrecycler.setHasFixedSize(true);
                        newhomeadapterob = new newhomeadapter(popularPlaceslist, new newhomeadapter.PlacesClickListner() {
                            @Override
                            public void onPlaceClick(Place selectedPlace) {
                                Intent intent = new Intent(getContext(), PlaceDetailActivity.class);
                                intent.putExtra("place", selectedPlace);
                                startActivity(intent);
                            }
                        });
                        myrecycler.setAdapter(newhomeadapterob);

                    }

                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "ERROR WHILE LOADING DATA", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
