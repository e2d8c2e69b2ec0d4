/*
 * Step of a multi-page place-adding form in which the user picks a best time to visit from a
 * searchable spinner filled from a string-array resource. The fragment registers its error text
 * and its spinner in static arrays of PlaceAdditingFragment at index fragPosition. A selection
 * writes the chosen text into PlaceAdditingFragment.PLACEBestTime and marks that index valid. The
 * Next button reads that flag and the local bestTime, then either asks PlaceAdditingFragment to
 * show the invalid-field message or hides the keyboard and moves to the next page.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.BestTimeTOVositListAdapter;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class PlaceVisitTimeFragment extends Fragment {
    SearchableSpinner spPlaceVisitTime;
    Button btnbestTimeNext;
    /**
     * Index of this page in PlaceAdditingFragment's static arrays; every read and write of shared
     * state here goes through it, so it must match the slot the parent uses for this step.
     */
    int fragPosition = 4;
    String[] visitTimes ;
    BestTimeTOVositListAdapter bestTimeTOVositListAdapter;
    /**
     * Starts empty, so the Next button refuses to advance until a selection or a dialog click has
     * set it.
     */
    String bestTime="";
    public PlaceVisitTimeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_visit_time, container, false);
        spPlaceVisitTime = view.findViewById(R.id.spPlaceVisitTime);
        btnbestTimeNext = view.findViewById(R.id.btnbestTimeNext);
        // Both registrations run on each view creation, so the parent can look up this page's
        // message and view by index when validation fails.
        PlaceAdditingFragment.invalidMessage[fragPosition]="Select Best Time To Visit";
        PlaceAdditingFragment.validatedViews[fragPosition] = spPlaceVisitTime;
        visitTimes=getContext().getResources().getStringArray(R.array.bestTimes);
        ArrayAdapter arrayAdapter=new ArrayAdapter(getContext(),R.layout.best_time_hint_textview,visitTimes);
        spPlaceVisitTime.setTitle("Best time to visit");
        spPlaceVisitTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes visitTimes, the same array given to the adapter, so the stored
                // text is the row the user sees.
                bestTime=visitTimes[position];
                PlaceAdditingFragment.PLACEBestTime=visitTimes[position];
                PlaceAdditingFragment.swipeValide[fragPosition]=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is attached before the adapter, so the selection Android spinners report
        // after layout, position 0 at first, also sets bestTime and the flag.
        spPlaceVisitTime.setAdapter(arrayAdapter);
        btnbestTimeNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass: the shared flag for this index and a non-empty local
                // bestTime.
                if(!PlaceAdditingFragment.swipeValide[fragPosition] || bestTime.equals("")){
                    PlaceAdditingFragment.showFieldIsInValid(fragPosition);
                }
                else {
                    WeTravelConfig.hideKeyboard(getActivity());
                    PlaceAdditingFragment.swipeTONextPositon(fragPosition);
                }
            }
        });


        return view;
    }

    /**
     * Shows a dialog listing best times in a vertical RecyclerView. A click stores the text in the
     * same three places as the spinner listener, then closes the dialog.
     */
    private void openDialogForBestTimeToVisit() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.select_best_time_dialog);
        RecyclerView rcvBestTime = dialog.findViewById(R.id.rcvBestTimeVisit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rcvBestTime.setLayoutManager(layoutManager);
        bestTimeTOVositListAdapter = new BestTimeTOVositListAdapter(getContext(), new BestTimeTOVositListAdapter.BestTimeClickListner() {
            @Override
            public void OnBestTimeClick(String bestTimeToVisit) {
                bestTime = bestTimeToVisit;
                PlaceAdditingFragment.PLACEBestTime=bestTimeToVisit;
                PlaceAdditingFragment.swipeValide[fragPosition]=true;
                // The isShowing check means a click arriving after the dialog has closed only
                // updates the stored values.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        rcvBestTime.setAdapter(bestTimeTOVositListAdapter);
        dialog.show();
    }
}
